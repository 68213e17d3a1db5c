/*
 * Stand-in for the pjsua2 binding (the native pjsip library cannot load here): only the members
 * the app calls, with SIP done by JAIN-SIP on this machine. See the README.
 */
package org.pjsip.pjsua2;

/** A snapshot of a call, taken when its state changed. */
public class CallInfo {
    final int id;
    final pjsip_inv_state state;
    final pjsip_status_code lastStatusCode;
    final String remoteUri;
    final CallMediaInfoVector media = new CallMediaInfoVector();

    CallInfo(int id, pjsip_inv_state state, pjsip_status_code lastStatusCode, String remoteUri,
             pjsua_call_media_status mediaStatus) {
        this.id = id;
        this.state = state;
        this.lastStatusCode = lastStatusCode;
        this.remoteUri = remoteUri;
        if (mediaStatus != null) {
            media.add(new CallMediaInfo(mediaStatus));
        }
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
