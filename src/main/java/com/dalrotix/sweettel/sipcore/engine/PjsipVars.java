/*
 * Process-wide holder for an Android Context and two distinct integer codes.
 */
package com.dalrotix.sweettel.sipcore.engine;

import android.content.Context;

public class PjsipVars {
    public static Context context;
    public static final int PJSIP_RECONNECT=101;
    public static final int PJSIP_NEW_ACCOUNT=102;
}
