package com.dalrotix.sweettel.sipcore.listener;

import com.dalrotix.sweettel.sipcore.service.OnBaseListener;

import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Told of each registration state of the SIP account.
 */
public interface OnSipAccountRegisterListener extends OnBaseListener {

    void notifyRegState(pjsip_status_code code, String reason, int expiration, String info);

}
