package com.dalrotix.sweettel.sipcore.engine;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

//This class is used to do account activity...
public class MyAccount extends Account
{
    public AccountConfig cfg;

    public MyAccount(AccountConfig config)
    {
        cfg = config;
    }

    @Override
    public void onRegState(OnRegStateParam prm)
    {
        MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm)
    {
        // The call is wrapped here, so the observer is handed a call it can answer or hang up.
        MyApp.observer.notifyIncomingCall(new MyCall(this, prm.getCallId()));
    }
}
