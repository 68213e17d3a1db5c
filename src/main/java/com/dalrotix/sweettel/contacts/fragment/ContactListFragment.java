/*
 * Shows the device's contacts in a searchable ListView and hands a tapped contact's number to
 * MainActivity. Contacts load on an io thread through RxJava, and each successful load rebuilds
 * the adapter and its add-contact header row on the main thread. A load starts when the view is
 * created with READ_CONTACTS already granted, when a permission grant is reported, or on a
 * reported contact change. Typing runs the adapter's filter, and row taps skip the header. The
 * fragment also listens for SIP registration state, which tints a toolbar icon.
 */
package com.dalrotix.sweettel.contacts.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.contacts.adapter.ContactListAdapter;
import com.dalrotix.sweettel.contacts.utils.ContactUtils;
import com.dalrotix.sweettel.contacts.utils.StoreContacts;
import com.dalrotix.sweettel.main.Application;
import com.dalrotix.sweettel.main.activity.MainActivity;
import com.dalrotix.sweettel.main.listener.OnContactChangedListener;
import com.dalrotix.sweettel.main.listener.OnContactPermissionListener;
import com.dalrotix.sweettel.main.utils.KeyboardControl;
import com.dalrotix.sweettel.main.utils.StaticVars;
import com.dalrotix.sweettel.main.utils.UserPermission;
import com.dalrotix.sweettel.sipcore.engine.SipProfile;
import com.dalrotix.sweettel.sipcore.listener.OnSipAccountRegisterListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Stack;

import org.pjsip.pjsua2.pjsip_status_code;

public class ContactListFragment extends Fragment implements AdapterView.OnItemClickListener, OnContactChangedListener,
        OnContactPermissionListener, OnSipAccountRegisterListener {

    public static Stack<Fragment> dashBoardFragmentStack;
    public static FragmentManager fragmentManagerDashBoard;

    private ListView listView;
    public ContactListAdapter mAdapter;
    ArrayList<StoreContacts> contacts;
    TextView titleView;
    ImageView regStatusIcon;
    View headerView;
    public ProgressDialog progress;
    EditText searchEditText;
    /**
     * The contact loads still running, disposed in onDestroy.
     */
    final CompositeDisposable loads = new CompositeDisposable();

    /**
     * Tints the toolbar icon with the colour SipProfile gives for the current registration. Any
     * exception is printed and the icon keeps its last tint.
     */
    private void updateRegStatus() {
        try {
            regStatusIcon.setColorFilter(SipProfile.getInstance().getStatusColor(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the io thread through getContactsObservable and fills the contacts field that onNext
     * reads afterwards. It returns "success" when contacts were read and null otherwise. A null
     * makes Observable.just throw inside defer, so the subscriber's onError shows the toast.
     */
    public String loadContacts() {
        String message = null;
        ContactUtils contactUtils = new ContactUtils(getActivity());
        contacts = contactUtils.getAllContacts();

        if (contacts != null) {
            // The contacts are read off the main thread; the adapter is built and attached to the
            // list only in onNext on the main thread.
            message = "success";
        }
        return message;
    }

    public void loadContactsUsingRx() {
        // The callbacks close the local copy, because any later load overwrites progress.
        final ProgressDialog dialog = progress = ProgressDialog.show(getActivity(), "Load Contacts", "Please wait...", true);
        // Making the dialog cancelable does not stop the background load; onNext still runs and
        // replaces the adapter. Each load closes its own dialog, also when it is disposed.
        progress.setCancelable(true);
        // subscribeOn puts loadContacts on an io thread, and observeOn brings every callback back
        // to the main thread, where the views can be touched.
        loads.add(getContactsObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(dialog::dismiss)
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onComplete() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "Contacts could not be loaded", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(final String fetched) {
                        if (fetched.equals("success")) {
                            try {
                                // The previous header row is removed first, so repeated loads
                                // leave exactly one header above the contacts.
                                if (headerView != null)
                                    listView.removeHeaderView(headerView);
                                // A new adapter replaces any old one, which also drops any search
                                // filter. Text already in searchEditText is not applied again
                                // until it changes.
                                mAdapter = new ContactListAdapter(getActivity(), R.layout.item_contact, contacts);
                                listView.setAdapter(mAdapter);
                                headerView = ((LayoutInflater) getActivity()
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.item_contact_header, null, false);
                                // The header becomes ListView position 0, which is why onItemClick
                                // ignores position 0 and shifts the others down by one.
                                listView.addHeaderView(headerView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (headerView != null)
                            headerView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The header opens the system screen for inserting a new
                                    // contact. The extra asks that screen to finish after saving,
                                    // and the result reaches the activity under request code 10.
                                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                                    intent.putExtra("finishActivityOnSaveCompleted", true);
                                    getActivity().startActivityForResult(intent, 10);
                                }
                            });
                        }
                    }
                }));
    }

    Observable<String> getContactsObservable() {
        // defer delays loadContacts until subscription, so it runs on the io scheduler rather than
        // on the thread that builds the observable.
        return Observable.defer(() -> Observable.just(loadContacts()));
    }

    @Override
    public void notifyRegState(pjsip_status_code statusCode, String reason, int expiration, String info) {
        // The icon is a view, so its update is posted to the UI thread whatever thread reports the
        // state.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateRegStatus();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("ON STOP", "--------");

        // These two listeners live from onResume to onStop. The contact-change listener stays
        // registered until onDestroy, so changes made while the fragment is stopped still reload
        // the list.
        Application.getInstance().removeUIListener(OnContactPermissionListener.class, this);
        Application.getInstance().removeUIListener(OnSipAccountRegisterListener.class, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes the running loads, which dismisses their dialogs through doOnDispose.
        loads.clear();
        Application.getInstance().removeUIListener(OnContactChangedListener.class, this);
        Application.getInstance().removeUIListener(OnSipAccountRegisterListener.class, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* listener for update contact changed */
        Application.getInstance().addUIListener(OnContactChangedListener.class, this);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // Becoming the visible page asks for the contacts permission. permissionAllowPressed,
            // called when a grant is reported, then starts the load.
            UserPermission.getContactPermission(getActivity());
        }
    }

    @Override
    public void permissionAllowPressed() {
        loadContactsUsingRx();
    }

    @Override
    public void onContactChange() {
        Log.e("contact changed", "----------");
        // Reloads only with READ_CONTACTS granted, since the contacts cannot be read without it.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            loadContactsUsingRx();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contacts, null);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        regStatusIcon = (ImageView) toolbar.findViewById(R.id.regStatus);
        listView = (ListView) rootView.findViewById(R.id.rv);
        searchEditText = (EditText) rootView.findViewById(R.id.search);
        listView.setOnItemClickListener(this);

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContactsUsingRx();
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mAdapter stays null until the first load succeeds, so text typed before then
                // filters nothing. Each change builds a new filter through getFilter.
                if (mAdapter != null)
                    mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fragmentManagerDashBoard = getActivity().getSupportFragmentManager();
        dashBoardFragmentStack = new Stack<>();

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the add-contact header. Example: tapping position 3 reads filteredList
        // index 2 after the decrement.
        if (position != 0) {
            KeyboardControl.hideKeyboard(getActivity(),view);

            // The number is stripped of the same separators as in ContactDetailsFragment before it
            // goes to StaticVars.carryNum.
            String phoneNumber = mAdapter.filteredList.get(--position).getContactNumber().replaceAll("[\" \"\\-\\+\\.\\^:,]","").trim();
            MainActivity activity = (MainActivity) getActivity();
            StaticVars.carryNum = phoneNumber;
            activity.setBottomNavigationPosition(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ON onResume", "--------");
        updateRegStatus();
        // Registering here and removing in onStop means SIP state and permission grants reach only
        // a started fragment. updateRegStatus first catches up on any state missed while stopped.
        Application.getInstance().addUIListener(OnSipAccountRegisterListener.class, this);
        Application.getInstance().addUIListener(OnContactPermissionListener.class, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
