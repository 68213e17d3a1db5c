package com.dalrotix.sweettel.sipcore.engine;

import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;

//This class is used to do buddy activity...
public class MyBuddy extends Buddy
{
    public BuddyConfig  cfg;

    @Override
    public void onBuddyState() {
        // Every buddy state change goes to the shared observer, which is handed this buddy.
        MyApp.observer.notifyBuddyState(this);
    }
}
