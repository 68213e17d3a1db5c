/*
 * Runs the login screen: the user enters a number and a password, and the login button is enabled
 * only while both fields hold at least two characters. On click, the trimmed values are saved as
 * the SIP user and password. OppCodeClass.loadData then runs on an I/O thread, and its result
 * string arrives on the main thread. "Success" starts the SIP service, marks the account as
 * created and opens MainActivity; any other result is shown in a snackbar. A connectivity receiver
 * is registered in onResume and unregistered in onPause. The back key stops the SIP service and
 * closes the screen.
 */
package com.dalrotix.sweettel.main.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.main.utils.Connectivity;
import com.dalrotix.sweettel.main.utils.OppCodeClass;
import com.dalrotix.sweettel.main.utils.UserPermission;
import com.dalrotix.sweettel.main.utils.ZemSettings;
import com.dalrotix.sweettel.sipcore.service.PjSipService;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

public class SignInActivity extends AppCompatActivity {
    private ProgressDialog pDialog;
    /**
     * The running configuration load, disposed in onDestroy so that no result reaches a dead screen.
     */
    private DisposableObserver<String> configLoad;
    /**
     * Set to the current instance in onCreate. This class never clears it.
     */
    public static Activity activity;
    @Bind(R.id.et_pin)
    EditText pinInput;
    @Bind(R.id.et_password_pin)
    EditText passwordInput;
    @Bind(R.id.btn_login_pin)
    Button loginButton;
    ZemSettings settings;

    /**
     * Ignores broadcasts that carry no extras. It logs a disconnect only when the device is
     * offline and the broadcast sets EXTRA_NO_CONNECTIVITY.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getExtras() == null)
                return;
            if (!Connectivity.isConnected(getApplicationContext())) {
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    System.out.println("--------------------net Disconnected---------------");
                }
            } else {
                if (settings.get_SipIp().equals("")) {

                }
            }
        }

    };

    public static Intent createIntent(Context context) {
        return new Intent(context, SignInActivity.class);
    }

    /**
     * Creates the progress dialog once. Later calls reuse the same instance, so a message set on
     * it persists between loads.
     */
    public void Progressdialog() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(SignInActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
        }
    }

    public void ValidateFormForPin() {
        // textChanges emits the field's current text as soon as it is subscribed. skip(1) drops
        // that first value, so only edits made by the user count.
        Flowable<CharSequence> registerRegNumberChangeObservable = RxJavaInterop.toV2Flowable(RxTextView.textChanges(pinInput).skip(1));
        Flowable<CharSequence> registerPasswordChangeObservable = RxJavaInterop.toV2Flowable(RxTextView.textChanges(passwordInput).skip(1));
        DisposableSubscriber<Boolean> subscriber = new DisposableSubscriber<Boolean>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                Log.e("error", "there was an error");
            }

            @Override
            public void onNext(Boolean notEmpty) {
                if (notEmpty) {
                    Log.e("---", "button enabled");
                    loginButton.setTextColor(getResources().getColor(R.color.white));
                    loginButton.setEnabled(true);

                } else {
                    Log.e("---", "button disabled");
                    loginButton.setEnabled(false);
                    loginButton.setTextColor(getResources().getColor(R.color.grey_500));
                }
            }
        };
        // combineLatest emits only after both streams have emitted once. The button therefore
        // stays disabled, as set in onCreate, until both fields have been edited at least once.
        Flowable.combineLatest(
                registerRegNumberChangeObservable,
                registerPasswordChangeObservable,
                (regNum, password) -> {
                    // Each field needs two characters or more; for example, pin "12" with password
                    // "a" gives false, and with "ab" gives true. The length check alone already
                    // rules out empty text.
                    boolean regNumValid = !TextUtils.isEmpty(regNum) && regNum.length() >= 2;
                    boolean passwordValid = !TextUtils.isEmpty(password) && password.length() >= 2;
                    return regNumValid && passwordValid;
                }
        ).subscribe(subscriber);

    }

    void showSnackbar(String message) {
        // 2000 is passed as a custom duration in milliseconds, not as one of the LENGTH constants.
        Snackbar snack = Snackbar.make(findViewById(R.id.login_page_holder), message, 2000);
        View view = snack.getView();
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        // The text view's layout params are reset to wrap_content so that the centered text sits
        // in the middle of the bar.
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        snack.show();
    }

    @OnClick(R.id.btn_login_pin)
    void onLoginClicked() {
        String reg_number = pinInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // The credentials are saved before loadConfiguration starts the remote load.
        settings.setSipUser(reg_number);
        settings.setSipPass(password);

        settings.save();
        loadConfiguration();
    }

    void loadConfiguration() {
        Log.e("ConfigurationFromServer", "step 1");
        showProgressBar();
        if (pDialog != null) {
            pDialog.setMessage("Loading data..please wait..");
        }
        // The work runs on the I/O scheduler, and results are delivered on the main thread, where
        // the callbacks update the dialog and the views.
        configLoad = OppCodeClass.loadData(SignInActivity.this).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure closes the dialog and shows the failed-load text.
                        hideProgressBar();
                        e.printStackTrace();
                        showSnackbar("not_success");
                    }

                    @Override
                    public void onNext(String message) {
                        hideProgressBar();
                        Log.e(this.getClass().getName(), "getConfigurationFromServer----" + message);
                        // The match ignores case, so "SUCCESS" also opens the main screen. Any
                        // other text appears in the snackbar.
                        if (message.equalsIgnoreCase("Success")){
                            startMainActivity();
                        }else {
                            showSnackbar(message);
                        }
                    }
                });

    }

    /**
     * Stops the SIP service, saves a fresh settings object and sends message 0 to the service's
     * handler if one exists. It then finishes this activity after 300 ms.
     */
    void closeAndExit() {
        stopService(new Intent(this, PjSipService.class));
        ZemSettings settings = new ZemSettings(this);
        settings.save();
        if (PjSipService.handler != null) {
            Message.obtain(PjSipService.handler, 0).sendToTarget();
        }
        showDialog(87);
        // A new main-thread handler runs finish() 300 ms after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SignInActivity.this.finish();
            }
        }, 300);
    }

    public void hideProgressBar() {
        if (pDialog != null)
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        closeAndExit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binding must come before anything below touches loginButton.
        ButterKnife.bind(this);
        activity = SignInActivity.this;
        settings = new ZemSettings(this);
        UserPermission.getPermissions(this);
        // The button starts disabled with grey text until the form check in ValidateFormForPin
        // first reports both fields valid.
        loginButton.setEnabled(false);
        loginButton.setTextColor(getResources().getColor(R.color.grey_500));
        ValidateFormForPin();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (configLoad != null) {
            configLoad.dispose();
        }
        hideProgressBar();
        // Clears the bound view fields once the activity is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume, so the receiver is registered only while this
        // screen is in the foreground.
        unregisterListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void showProgressBar() {
        // Creates the dialog if it does not exist yet, so pDialog is never null when show() is
        // called.
        Progressdialog();
        pDialog.show();
    }

    /**
     * Starts the SIP service and saves isAccountCreated=true, so SplashScreen goes straight to
     * MainActivity on later launches. REORDER_TO_FRONT brings back an existing MainActivity if one
     * exists, and finish() removes the login screen from the back stack.
     */
    public void startMainActivity() {
        Log.e("XML Data load", "--Xml Load Success");
        Intent serviceIntent = new Intent(getBaseContext(), PjSipService.class);
        startService(serviceIntent);
        settings.setIsAccountCreated(true);
        settings.save();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    public void unregisterListeners() {
        unregisterReceiver(receiver);
    }
}
