/*
 * Stand-in for the pjsua2 binding (the native pjsip library cannot load here): only the members
 * the app calls, with SIP done by JAIN-SIP on this machine. See the README.
 */
package org.pjsip.pjsua2;

public class CallMediaInfo {
    final pjsua_call_media_status status;

    CallMediaInfo(pjsua_call_media_status status) {
        this.status = status;
    }

    public pjmedia_type getType() {
        return pjmedia_type.PJMEDIA_TYPE_AUDIO;
    }

    public pjsua_call_media_status getStatus() {
        return status;
    }

    public int getVideoIncomingWindowId() {
        return pjsua2.INVALID_ID;
    }

    public int getVideoCapDev() {
        return pjsua2.INVALID_ID;
    }
}
