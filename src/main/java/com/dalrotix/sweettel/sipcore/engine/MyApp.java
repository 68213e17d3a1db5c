package com.dalrotix.sweettel.sipcore.engine;

import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_transport_type_e;

//This class starts and stops the SIP library...
public class MyApp {
    /**
     * The one endpoint while the library runs; MyCall reaches the sound device through it.
     */
    public static Endpoint ep;
    /**
     * Receives every account, call and buddy event.
     */
    public static MyAppObserver observer;

    public void init(MyAppObserver obs, pjsip_transport_type_e transport) throws Exception {
        observer = obs;
        ep = new Endpoint();
        ep.libCreate();
        ep.libInit(new EpConfig());
        ep.transportCreate(transport, new TransportConfig());
        ep.libStart();
    }

    public void deinit() {
        ep.libDestroy();
        ep.delete();
        ep = null;
    }
}
