/*
 * Lists stored calls, one row per entry in the list it is given. Each row shows the full stored
 * date-time, the call type with its duration, and an icon chosen from the call type text. The
 * adapter only reads the list; it holds it without copying and sets no click handlers.
 */
package com.dalrotix.sweettel.calllog.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.calllog.utils.StoreCallLog;

import java.util.ArrayList;

public class CallLogDetailsAdapter extends RecyclerView.Adapter<CallLogDetailsAdapter.ViewHolder> {

    ArrayList<StoreCallLog> callLogs;

    public CallLogDetailsAdapter(ArrayList<StoreCallLog> callLogs) {
        this.callLogs = callLogs;
    }




    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.time) TextView timeText;
        @Bind(R.id.callType) TextView callTypeText;
        @Bind(R.id.image) ImageView photoView;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Rows use item_calls_details, which must contain the time, callType and image ids bound
        // by the holder.
        View contactView = inflater.inflate(R.layout.item_calls_details, parent, false);
        return new ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StoreCallLog callLog = callLogs.get(position);


        String str = callLog.getDatetime();
        Log.e("date",str);
        // Unlike the main list, the date-time is shown whole, not split into tokens.
        holder.timeText.setText(str);
        // A comma and a space separate type and duration here.
        holder.callTypeText.setText(callLog.getCallType()+", "+callLog.getDuration());
        // Matching ignores case and needs one of these three exact phrases. Any other type sets no
        // icon on this row.
        if(callLog.getCallType().equalsIgnoreCase("Dialed call")){
            holder.photoView.setImageResource(R.mipmap.ic_outgoing);
        }
        else if(callLog.getCallType().equalsIgnoreCase("Incoming call")){
            holder.photoView.setImageResource(R.mipmap.ic_incoming);
        }
        else if(callLog.getCallType().equalsIgnoreCase("Missed call")){
            holder.photoView.setImageResource(R.mipmap.ic_missed);
        }
    }


    @Override
    public int getItemCount() {
        return callLogs.size();
    }
}
