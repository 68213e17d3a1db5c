/*
 * Lists stored call log entries and tints a toolbar icon to match the SIP registration state. Each
 * onResume reloads rows from DBHandlerCallLog on an io thread, builds the adapter there and
 * attaches it on the main thread. It then tints the icon and registers for registration callbacks,
 * which onStop and onDestroy remove. A delete request from the adapter stores the entry and opens
 * a confirm dialog, and pressing OK deletes that row and reloads the list.
 */
package com.dalrotix.sweettel.calllog.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.calllog.CallLogListener;
import com.dalrotix.sweettel.calllog.adapter.CallLogAdapter;
import com.dalrotix.sweettel.calllog.db.DBHandlerCallLog;
import com.dalrotix.sweettel.calllog.utils.StoreCallLog;
import com.dalrotix.sweettel.main.Application;
import com.dalrotix.sweettel.main.listener.AlertDialogueCallback;
import com.dalrotix.sweettel.main.utils.CustomDialouge;
import com.dalrotix.sweettel.sipcore.engine.SipProfile;
import com.dalrotix.sweettel.sipcore.listener.OnSipAccountRegisterListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.pjsip.pjsua2.pjsip_status_code;

public class CallLogListFragment extends Fragment implements CallLogListener, AlertDialogueCallback, OnSipAccountRegisterListener {

    private CallLogAdapter adapter;
    private RecyclerView mRecyclerView;
    private ArrayList<StoreCallLog> data;
    DBHandlerCallLog dbHandler;
    ImageView regStatusIcon;
    CallLogListener listener;
    /**
     * Both hold this fragment: listener is set in onCreateView and handed to each new adapter, and
     * dialogueCallback is set in onCreate and handed to the delete dialog.
     */
    AlertDialogueCallback dialogueCallback;
    /**
     * The entry whose delete dialog is showing.
     */
    StoreCallLog callLogToDelete;

    Observable<String> getCallLogObservable() {

        // defer delays loadCallLog until subscription, so the query runs on the io scheduler
        // chosen in loadCallLogUsingRx rather than at once on the calling thread; the empty string
        // only gives the stream one item.
        return Observable.defer(() -> Observable.just(loadCallLog()));
    }

    private void updateRegStatus() {
        // Any exception is printed and the icon keeps its current tint.
        try {
            regStatusIcon.setColorFilter(SipProfile.getInstance().getStatusColor(getActivity()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteSingleCallLog(Object data) {
        callLogToDelete = (StoreCallLog) data;

        CustomDialouge.AlertDialogWithCallBack(getActivity(), true, "Delete Item", "Do you really want to delete this item", "Cancel", "Yes", dialogueCallback);
    }

    @Override
    public void updateCallLogs() {
        loadCallLogUsingRx();
    }

    @Override
    public void notifyRegState(pjsip_status_code code, final String statusText, int statusCode, String serverLastRegistrationDate) {
        // The icon update is posted to the main thread because view calls must run there.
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
        dialogueCallback = this;

        dbHandler = new DBHandlerCallLog(getActivity());

    }

    /**
     * Runs on the io thread and touches no view; a database failure is printed and the previous
     * adapter stays, so onComplete re-attaches the old list. listener must already be set by
     * onCreateView, which holds when called from onResume.
     */
    public String loadCallLog() {
        try {

            data = dbHandler.getAllData();
            adapter = new CallLogAdapter(getActivity(), listener, data);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return "";
    }


    public void loadCallLogUsingRx() {

        // onNext and onError ignore their input; only onComplete, reached after loadCallLog
        // returns, attaches the adapter built off-thread.
        getCallLogObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<String>() {
            @Override
            public void onNext(String t) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                mRecyclerView.setAdapter(adapter);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_calllogs, null);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        regStatusIcon = (ImageView) toolbar.findViewById(R.id.regStatus);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity().getApplicationContext());

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setClipToPadding(true);
        listener = this;
        // On first creation adapter is still null, so the list stays empty until the load started
        // in onResume completes.
        mRecyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with addUIListener in onResume so registration callbacks stop while the fragment
        // is not started.
        Application.getInstance().removeUIListener(OnSipAccountRegisterListener.class, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Application.getInstance().removeUIListener(OnSipAccountRegisterListener.class, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void AlertDialogueOkPressed(String message) {
        // The message argument is ignored; the entry stored by deleteSingleCallLog is removed and
        // the list is reloaded through the same Rx path as onResume.
        dbHandler.deleteSingleData(callLogToDelete);
        updateCallLogs();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCallLogUsingRx();
        updateRegStatus();
        Application.getInstance().addUIListener(OnSipAccountRegisterListener.class, this);
    }
}
