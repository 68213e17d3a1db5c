/*
 * Shows one contact's photo, name and number along with every stored call for that number. The
 * entry comes from the argument under calllogDetailKey. onCreateView fills the header, then loads
 * rows by number on an io thread and attaches the new adapter on the main thread. The back button
 * removes the top fragment from the stack shared by CallLogParentFragment and shows the one below,
 * running its onResume so that screen reloads.
 */
package com.dalrotix.sweettel.calllog.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.calllog.adapter.CallLogDetailsAdapter;
import com.dalrotix.sweettel.calllog.db.DBHandlerCallLog;
import com.dalrotix.sweettel.calllog.utils.StoreCallLog;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class CalllogDetailsFragment extends Fragment implements View.OnClickListener {

    private ArrayList<StoreCallLog> data;
    DBHandlerCallLog dbHandler;
    ImageView backButton, userPhoto;
    StoreCallLog callLog;
    RecyclerView listView;
    TextView userName, userNumber;
    CallLogDetailsAdapter detailsAdapter;
    LinearLayout callLay;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHandler = new DBHandlerCallLog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_calllog_details, null);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        backButton = (ImageView) toolbar.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        userPhoto = (ImageView) rootView.findViewById(R.id.user_photo);
        userName = (TextView) rootView.findViewById(R.id.user_name);
        userNumber = (TextView) rootView.findViewById(R.id.user_number);
        callLay = (LinearLayout) rootView.findViewById(R.id.callLay);
        listView = (RecyclerView) rootView.findViewById(R.id.listView);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity().getApplicationContext());

        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        listView.setClipToPadding(true);
        // detailsAdapter is still null here, so the list stays empty until loadCallLogUsingRx
        // completes.
        listView.setAdapter(detailsAdapter);

        userNumber.setOnClickListener(this);

        Bundle bundle = this.getArguments();
        // The arguments must be set and hold a StoreCallLog under this key; otherwise this line or
        // the calls on callLog below throw.
        callLog = (StoreCallLog) bundle.get("calllogDetailKey");
        // A null or empty URI shows the placeholder instead of a Picasso load.
        if (!TextUtils.isEmpty(callLog.getImageUri())) {
            Picasso.with(getActivity()).load(callLog.getImageUri()).into(userPhoto);
        } else {
            userPhoto.setImageResource(R.drawable.ic_empty_image);
        }
        userName.setText(callLog.getName());
        userNumber.setText(callLog.getNumber());


        // The same number shown in the header selects the history rows.
        loadCallLogUsingRx(callLog.getNumber());

        return rootView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                backPressed();
                break;
        }
    }


    private void backPressed() {

        // Needs at least two entries on the stack: the top one is paused, popped and removed, and
        // lastElement then reads the one beneath it.
        FragmentTransaction finalTransaction = CallLogParentFragment.homeFragmentManager.beginTransaction();
        finalTransaction.setCustomAnimations(R.anim.slide_enter, R.anim.slide_exit);
        CallLogParentFragment.homeFragmentStack.lastElement().onPause();
        finalTransaction.remove(CallLogParentFragment.homeFragmentStack.pop());
        // Called directly so the screen beneath, such as CallLogListFragment, reloads its data
        // before it is shown again.
        CallLogParentFragment.homeFragmentStack.lastElement().onResume();
        // show reverses any earlier hide of that fragment, and the slide_enter and slide_exit
        // animations play over the change.
        finalTransaction.show(CallLogParentFragment.homeFragmentStack.lastElement());
        finalTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    Observable<String> getDetailsObservable(String number) {

        // defer runs the database query at subscription, on the io thread chosen in
        // loadCallLogUsingRx.
        return Observable.defer(() -> Observable.just(loadCallLog(number)));
    }


    /**
     * Runs off the main thread and touches no view; a failure is printed and the previous adapter
     * is kept.
     */
    public String loadCallLog(String number) {
        try {

            data = dbHandler.getLogByNumber(number);
            detailsAdapter = new CallLogDetailsAdapter(data);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return "";
    }


    public void loadCallLogUsingRx(String number) {

        getDetailsObservable(number)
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
                listView.setAdapter(detailsAdapter);
            }
        });
    }
}
