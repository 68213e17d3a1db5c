package com.dalrotix.sweettel.main.listener;

import com.dalrotix.sweettel.sipcore.service.OnBaseListener;

public interface OnContactChangedListener extends OnBaseListener {

    /**
     * call when contact list changes
     */
    public void onContactChange();

}
