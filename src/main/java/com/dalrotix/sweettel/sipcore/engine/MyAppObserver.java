package com.dalrotix.sweettel.sipcore.engine;

import org.pjsip.pjsua2.pjsip_status_code;

//This interface is used to send notification to UI
public interface MyAppObserver {
    /**
     * Receives the registration status code, its reason text and the expiration value.
     */
    void notifyRegState(pjsip_status_code code, String reason, int expiration);
    void notifyIncomingCall(MyCall call);
    void notifyCallState(MyCall call);
    void notifyCallMediaState(MyCall call);
    void notifyBuddyState(MyBuddy buddy);
}
