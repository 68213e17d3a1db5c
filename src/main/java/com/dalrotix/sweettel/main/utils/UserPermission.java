/*
 * Requests Android runtime permissions, each helper asking for its permission only when
 * hasPermissions reports it missing. The request codes let the activity's
 * onRequestPermissionsResult tell the answers apart, and getPermissions asks for three permissions
 * at once.
 */
package com.dalrotix.sweettel.main.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class UserPermission {

    /**
     * Request codes 1 to 5, one for each single-permission helper, are passed back in the
     * permission result callback.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 2;
    public static final int MY_PERMISSIONS_CALL_PHONE = 3;
    public static final int MY_PERMISSIONS_SMS_SEND= 4;
    public static final int MY_PERMISSIONS_SMS_RECEIVE= 5;
    /**
     * The request is asynchronous: the method returns at once, and the user's answer arrives in
     * the activity's result callback.
     */
    public static void getAudioPermission(Activity context) {
        String[] permission = {Manifest.permission.RECORD_AUDIO};
        if (!hasPermissions(context, permission))
            ActivityCompat.requestPermissions(context,
                    permission,
                    MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
    }
    public static void getCallPermission(Activity context) {
        String[] permission = {Manifest.permission.CALL_PHONE};
        if (!hasPermissions(context, permission))
            ActivityCompat.requestPermissions(context,
                    permission,
                    MY_PERMISSIONS_CALL_PHONE);
    }
    public static void getContactPermission(Activity context) {
        String[] permission = {Manifest.permission.READ_CONTACTS};
        if (!hasPermissions(context, permission))
            ActivityCompat.requestPermissions(context,
                    permission,
                    MY_PERMISSIONS_REQUEST_READ_CONTACTS);
    }
    public static void getSendSmsPermission(Activity context) {
        String[] permission = {Manifest.permission.SEND_SMS};
        if (!hasPermissions(context, permission))
            ActivityCompat.requestPermissions(context,
                    permission,
                    MY_PERMISSIONS_SMS_SEND);
    }
    public static void getReceiveSmsPermission(Activity context) {
        String[] permission = {Manifest.permission.RECEIVE_SMS};
        if (!hasPermissions(context, permission))
            ActivityCompat.requestPermissions(context,
                    permission,
                    MY_PERMISSIONS_SMS_RECEIVE);
    }

    /**
     * Returns false at the first permission that is not granted. It returns true without checking
     * below Android M, where permissions are granted at install time, and also when context or
     * permissions is null; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Uses code 100, outside the 1 to 5 range above; if any of the three is missing, all three are
     * requested together.
     */
    public static void getPermissions(Activity activity) {
        String[] permission = {Manifest.permission.READ_CONTACTS,Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_PHONE_STATE};
        if (!UserPermission.hasPermissions(activity, permission))
            ActivityCompat.requestPermissions(activity,
                    permission,100);
    }
}
