package com.dalrotix.sweettel.sipcore.listener;

import com.dalrotix.sweettel.sipcore.service.OnBaseListener;

/**
 * Told when SipProfile holds a newly fetched balance.
 */
public interface OnBalanceUpdate extends OnBaseListener {

    void onBalanceUpdate();

}
