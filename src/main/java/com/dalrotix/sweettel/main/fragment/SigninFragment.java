/*
 * A sign-in screen that prefills the pin and password fields from ZemSettings, and enables the
 * login button only while both fields hold at least two characters. Login saves the trimmed values
 * and then runs OppCodeClass.loadData on an IO thread behind a progress dialog. A "Success" result
 * moves the host activity's bottom navigation and asks the dialer to reconnect SIP; any other
 * result is shown in a snackbar. The fragment listens for registration changes between onResume
 * and onStop, and recolours the status icon from SipProfile when one arrives. The popup menu
 * forwards its items to the host activity.
 */
package com.dalrotix.sweettel.main.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.dialpad.DialerFragment;
import com.dalrotix.sweettel.main.Application;
import com.dalrotix.sweettel.main.activity.MainActivity;
import com.dalrotix.sweettel.main.listener.OnMainMenuClickListener;
import com.dalrotix.sweettel.main.utils.KeyboardControl;
import com.dalrotix.sweettel.main.utils.OppCodeClass;
import com.dalrotix.sweettel.main.utils.ZemSettings;
import com.dalrotix.sweettel.sipcore.engine.SipProfile;
import com.dalrotix.sweettel.sipcore.listener.OnSipAccountRegisterListener;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Registered with Application as an OnSipAccountRegisterListener in onResume and removed in onStop
 * and onDestroy, so registration callbacks only arrive while it is visible.
 */
public class SigninFragment extends Fragment implements OnSipAccountRegisterListener {

    /**
     * This is kept for showSnackbar, which does nothing until onCreateView has set it.
     */
    View rootView;
    /**
     * Created in onCreateView; onPinLoginClicked writes the entered credentials to it before
     * loading.
     */
    ZemSettings settings;

    @Bind(R.id.et_pin)
    EditText etPin;

    @Bind(R.id.et_password_pin)
    EditText etPasswordPin;

    @Bind(R.id.btn_login_pin)
    Button loginPinButton;

    @Bind(R.id.regStatus)
    ImageView regStatusIcon;

    @Bind(R.id.btn_menu)
    ImageView menuButton;

    /**
     * Created lazily by Progressdialog and reused for every later load.
     */
    private ProgressDialog pDialog;
    /**
     * The running configuration load, disposed in onDestroy so that no result reaches a detached
     * fragment.
     */
    private DisposableObserver<String> configLoad;

    /* Update the SIP registration state. */
    private void updateRegStatus() {
        // Any failure while reading the colour is printed and swallowed, so the icon keeps its
        // previous tint.
        try {
            int color = SipProfile.getInstance().getStatusColor(getActivity());
            regStatusIcon.setColorFilter(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog only on the first call; later calls keep the existing instance and the
     * message it currently has.
     */
    public void Progressdialog() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
        }
    }

    public void ValidateFormForPin() {

        // skip(1) drops the text each stream emits on subscription. The first values therefore
        // come from the setText calls that onCreateView makes after subscribing, or from user
        // edits.
        Flowable<CharSequence> pinObservable = RxJavaInterop
                .toV2Flowable(RxTextView.textChanges(etPin).skip(1));
        Flowable<CharSequence> passwordObservable = RxJavaInterop
                .toV2Flowable(RxTextView.textChanges(etPasswordPin).skip(1));

        DisposableSubscriber<Boolean> pinsubscriber = new DisposableSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean formValid) {
                // A valid form enables the button with white text; an invalid one disables it and
                // greys the text.
                if (formValid) {
                    Log.e("---", "button enabled");
                    loginPinButton.setTextColor(getResources().getColor(R.color.white));
                    loginPinButton.setEnabled(true);
                } else {
                    Log.e("---", "button disabled");
                    loginPinButton.setEnabled(false);
                    loginPinButton.setTextColor(getResources().getColor(R.color.grey_500));
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.e("error", "there was an error");
            }

            @Override
            public void onComplete() {

            }
        };

        // Subscribe to a Observable.combineLatest of item changes

        Flowable.combineLatest(pinObservable, passwordObservable, (pin, password) -> {
            // combineLatest emits only after both fields have produced a value, then again on
            // every change to either field. For example, pin "7" with password "abc" gives false,
            // while "71" with "abc" gives true.
            boolean pinValid = !TextUtils.isEmpty(pin) && pin.length() >= 2;
            boolean passwordValid = !TextUtils.isEmpty(password) && password.length() >= 2;
            return pinValid && passwordValid;
        }).subscribe(pinsubscriber);

    }

    /**
     * The snackbar is anchored to the login page holder inside rootView and uses a 2000 ms
     * duration.
     */
    void showSnackbar(String msg) {
        if (rootView != null) {
            Snackbar snackbar = Snackbar
                    .make(rootView.findViewById(R.id.login_page_holder), msg, 2000);

            View sbView = snackbar.getView();
            // The centered text view fills only its content width.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            snackbar.show();
        }
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    public void hideProgressBar() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    @Override
    public void notifyRegState(pjsip_status_code code, String statusText, int statusCode, String expirationTimer) {
        // The callback's arguments are ignored; the icon colour is reread from SipProfile, and the
        // view is touched on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRegStatus();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_login, container, false);
        // The fields must be bound before ValidateFormForPin, which reads etPin and etPasswordPin.
        ButterKnife.bind(this, rootView);
        ValidateFormForPin();
        // Settings are read after validation has subscribed, so the prefilled text below passes
        // through the validator and can enable the button right away.
        settings = new ZemSettings(getActivity());
        etPin.setText(settings.getSipUser());
        etPasswordPin.setText(settings.getSipPass());
        // Places the cursor after the prefilled text, using the same saved strings that were
        // passed to setText.
        etPin.setSelection(settings.getSipUser().length());
        etPasswordPin.setSelection(settings.getSipPass().length());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the load keeps onNext and onError from touching views or dialogs after
        // destruction. A load that was never started leaves this null.
        if (configLoad != null) {
            configLoad.dispose();
        }
        hideProgressBar();
        Application.getInstance().removeUIListener(OnSipAccountRegisterListener.class, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        menuButton.setVisibility(View.VISIBLE);
        regStatusIcon.setVisibility(View.VISIBLE);
        // The icon is refreshed on every resume because registration changes that happen while the
        // fragment is not listening are not delivered.
        regStatusIcon.setColorFilter(SipProfile.getInstance().getStatusColor(getActivity()));
        Application.getInstance().addUIListener(OnSipAccountRegisterListener.class, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Application.getInstance().removeUIListener(OnSipAccountRegisterListener.class, this);
    }

    @OnClick(R.id.btn_login_pin)
    void onPinLoginClicked() {
        // The trimmed credentials are saved before loadConfiguration starts the server load.
        String pin = etPin.getText().toString().trim();
        String password = etPasswordPin.getText().toString().trim();
        settings.setSipUser(pin);
        settings.setSipPass(password);
        settings.save();
        loadConfiguration();
    }

    @OnClick(R.id.btn_menu)
    void onMenuClicked() {
        showPopup(menuButton);
    }

    public void showPopup(View anchor) {
        PopupMenu popup = new PopupMenu(getActivity(), anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The host activity must implement OnMainMenuClickListener, or each of these casts
                // throws ClassCastException.
                switch (item.getItemId()) {
                    case R.id.action_about_us:
                        ((OnMainMenuClickListener) getActivity()).showAboutUs();
                        break;
                    case R.id.action_privacy:
                        ((OnMainMenuClickListener) getActivity()).showPrivacyPolicy();
                        break;
                    case R.id.action_quit:
                        ((OnMainMenuClickListener) getActivity()).quitApp();
                        break;
                    case R.id.action_download_pointers:
                        ((OnMainMenuClickListener) getActivity()).downloadPointers();
                        break;
                    default:
                        break;
                }
                // Returning false reports the click as not consumed to PopupMenu, even after an
                // action has run.
                return false;
            }
        });
    }

    void loadConfiguration() {
        Log.e("ConfigurationFromServer", "step 1");
        // showProgressBar creates the dialog if needed, so pDialog is non-null here and its
        // message is replaced for this load.
        showProgressBar();
        if (pDialog != null)
            pDialog.setMessage("Loading data..please wait..");

        // The load runs on the IO scheduler and its results are delivered on the main thread, so
        // the observer can update views directly. The subscription is kept so that onDestroy can
        // dispose it.
        configLoad = OppCodeClass.loadData(getActivity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressBar();
                        e.printStackTrace();
                        // On failure the literal text "not_success" is shown.
                        showSnackbar("not_success");
                    }

                    @Override
                    public void onNext(String result) {
                        hideProgressBar();
                        Log.e(getClass().getName(), "getConfigurationFromServer----" + result);
                        // The comparison ignores case, so "success" or "SUCCESS" also opens the
                        // main screen. Any other text, such as "Invalid", is shown as the snackbar
                        // message.
                        if (result.equalsIgnoreCase("Success")) {
                            openMainScreen();
                        } else {
                            showSnackbar(result);
                        }
                    }
                });

    }

    void openMainScreen() {
        ((MainActivity) getActivity()).setBottomNavigationPosition(1);
        // The reconnect message is sent only when the dialer has published its static handler;
        // otherwise no reconnect is requested.
        if (DialerFragment.handler != null)
            Message.obtain(DialerFragment.handler, DialerFragment.MSG_TYPE.SIP_RECONNECT).sendToTarget();
        KeyboardControl.hideKeyboard(getActivity(), this.getActivity().getCurrentFocus());
    }


    /**
     * The dialog is cancelable, so back dismisses it while the load keeps running and still
     * delivers its result.
     */
    public void showProgressBar() {
        Progressdialog();
        pDialog.show();
    }

}
