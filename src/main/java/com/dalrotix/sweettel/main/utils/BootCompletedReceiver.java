/*
 * Starts PjSipService on each broadcast it receives unless ZemSettings' getIsExited() returns
 * true; the intent's action is not checked, so any broadcast delivered here triggers the same
 * start.
 */
package com.dalrotix.sweettel.main.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrotix.sweettel.sipcore.service.PjSipService;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ZemSettings mSettings = new ZemSettings(context);
        if(mSettings.getIsExited() == false) {
            Intent in = new Intent(context, PjSipService.class);
            context.startService(in);
        }
    }
}
