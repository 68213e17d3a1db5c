/*
 * Shows the stored call logs as a RecyclerView list and turns row gestures into navigation or
 * deletion. onBindViewHolder fills each row from the StoreCallLog at its position and attaches
 * three handlers. A row tap stores the number in StaticVars and switches MainActivity's bottom
 * navigation. A long press hands the entry to the CallLogListener, and the details icon opens
 * CalllogDetailsFragment. The list passed to the constructor is held, not copied, so changes to it
 * show only after the adapter is notified.
 */
package com.dalrotix.sweettel.calllog.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.calllog.CallLogListener;
import com.dalrotix.sweettel.calllog.fragment.CallLogParentFragment;
import com.dalrotix.sweettel.calllog.fragment.CalllogDetailsFragment;
import com.dalrotix.sweettel.calllog.utils.StoreCallLog;
import com.dalrotix.sweettel.main.activity.MainActivity;
import com.dalrotix.sweettel.main.utils.StaticVars;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.ViewHolder> {

    CallLogListener listener;
    ArrayList<StoreCallLog> callLogs;
    /**
     * Cast to MainActivity on row taps, so it must be that activity.
     */
    Activity activity;

    public CallLogAdapter(Activity activity, CallLogListener listener, ArrayList<StoreCallLog> callLogs) {
        this.listener = listener;
        this.callLogs = callLogs;
        this.activity = activity;
    }




    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.name) TextView nameText;
        @Bind(R.id.time) TextView timeText;
        @Bind(R.id.callType) TextView callTypeText;
        @Bind(R.id.image) ImageView photoView;
        @Bind(R.id.details) ImageView detailsButton;
        @Bind(R.id.linearLayout) RelativeLayout linearLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Inflates item_calls without attaching it, since RecyclerView adds the view itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contactView = inflater.inflate(R.layout.item_calls, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final StoreCallLog callLog = callLogs.get(position);
        holder.nameText.setText(callLog.getName());
        // getDatetime must split into at least three space-separated tokens. For "a b c d" the row
        // shows "b c", dropping the first token and any after the third.
        String str[] = callLog.getDatetime().split(" ");
        holder.timeText.setText(str[1]+ " " + str[2]);
        // Joined with a comma and no space, unlike the details list, which adds a space after the
        // comma.
        holder.callTypeText.setText(callLog.getCallType()+","+callLog.getDuration());
        // Rows whose image URI is null or empty get the placeholder. Setting it here also replaces
        // a picture left over from a recycled row.
        if (!TextUtils.isEmpty(callLog.getImageUri())) {
            Picasso.with(holder.photoView.getContext()).load(callLog.getImageUri()).into(holder.photoView);
        }
        else {
            holder.photoView.setImageResource(R.drawable.ic_empty_image);
        }

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity callLogActivity= (MainActivity) activity;
                // Set before switching to bottom-navigation position 1, so it already holds this
                // row's number during the switch.
                StaticVars.carryNum=callLog.getNumber();
                callLogActivity.setBottomNavigationPosition(1);

            }
        });

        holder.linearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click follows it.
                listener.deleteSingleCallLog(callLog);
                return true;
            }
        });

        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound to pick the entry.
                showCallDetails(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return callLogs.size();
    }
    /**
     * Stacks CalllogDetailsFragment over the current call-log screen through
     * CallLogParentFragment's static manager and stack. The stack must be non-empty, since
     * lastElement throws on an empty stack. The current top is paused and hidden, not removed, and
     * the new fragment is pushed so the stack's top matches the visible fragment.
     */
    void showCallDetails(int position){
        Fragment detailsFragment=new CalllogDetailsFragment();

        FragmentTransaction ft = CallLogParentFragment.homeFragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
        ft.add(R.id.parent_container_call_log, detailsFragment);
        CallLogParentFragment.homeFragmentStack.lastElement().onPause();
        ft.hide(CallLogParentFragment.homeFragmentStack.lastElement());
        CallLogParentFragment.homeFragmentStack.push(detailsFragment);

        //passing data
        Bundle bundle=new Bundle();
        // The entry travels as a Serializable under "calllogDetailKey", and the reading fragment
        // must use the same key. Arguments are set before commit.
        bundle.putSerializable("calllogDetailKey",callLogs.get(position));
        detailsFragment.setArguments(bundle);
        ft.commit();
    }
}
