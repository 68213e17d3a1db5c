/*
 * Splits each received SMS broadcast into its PDUs and forwards every message body to one listener
 * held in a static field, so a listener bound once serves every receiver instance the system
 * creates.
 */
package com.dalrotix.sweettel.main.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.dalrotix.sweettel.main.listener.SmsListener;

public class SmsReceiver extends BroadcastReceiver {

    private static SmsListener mListener;
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data  = intent.getExtras();

        Object[] pdus = (Object[]) data.get("pdus");

        for(int i=0;i<pdus.length;i++)
        {
            SmsMessage sms = SmsMessage.createFromPdu((byte[])pdus[i]);

            String body = sms.getMessageBody();
            if (mListener != null)
                mListener.messageReceived(body);

        }
    }
    /**
     * Replaces any earlier listener; binding null stops the forwarding.
     */
    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
