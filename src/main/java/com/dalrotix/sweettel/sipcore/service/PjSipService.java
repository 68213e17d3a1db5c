/*
 * Runs the SIP engine: it registers the account that ZemSettings holds with the saved SIP server,
 * hands registration state and the fetched balance to the UI listeners held by Application, opens
 * the call screen for an incoming call and passes call state to the CallListener that CallActivity
 * sets. Its static handler takes 0 (exit), 6 (call ended), 101 (reconnect) and 102 (new account).
 */
package com.dalrotix.sweettel.sipcore.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dalrotix.sweettel.main.Application;
import com.dalrotix.sweettel.main.utils.ZemSettings;
import com.dalrotix.sweettel.sipcore.engine.MyApp;
import com.dalrotix.sweettel.sipcore.engine.MyAppObserver;
import com.dalrotix.sweettel.sipcore.engine.MyAccount;
import com.dalrotix.sweettel.sipcore.engine.MyBuddy;
import com.dalrotix.sweettel.sipcore.engine.MyCall;
import com.dalrotix.sweettel.sipcore.engine.PjsipVars;
import com.dalrotix.sweettel.sipcore.engine.SipProfile;
import com.dalrotix.sweettel.sipcore.listener.OnBalanceUpdate;
import com.dalrotix.sweettel.sipcore.listener.OnSipAccountRegisterListener;

import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;

public class PjSipService extends Service implements MyAppObserver, Handler.Callback {

    public static Handler handler;
    private static CallListener callListener;
    private MyApp app;
    private MyAccount account;

    /**
     * Told of the state and media of the call on screen.
     */
    public interface CallListener {
        void notifyCallState(CallInfo ci);

        void notifyCallMediaState(CallInfo ci);
    }

    public static void setCallListener(CallListener listener) {
        callListener = listener;
    }

    public static void removeCallListener() {
        callListener = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (app == null) {
            startEngine();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopEngine();
    }

    /**
     * Registers the saved user with the saved SIP server, over the transport the config gave.
     */
    private void startEngine() {
        ZemSettings settings = new ZemSettings(this);
        String transport = settings.get_sip_transport();
        AccountConfig cfg = new AccountConfig();
        cfg.setIdUri("sip:" + settings.getSipUser() + "@" + settings.get_SipIp());
        cfg.getRegConfig().setRegistrarUri("sip:" + settings.get_SipIp());
        cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", settings.getSipUser(), 0, settings.getSipPass()));
        try {
            app = new MyApp();
            app.init(this, transport.equals("tcp") ? pjsip_transport_type_e.PJSIP_TRANSPORT_TCP
                    : transport.equals("tls") ? pjsip_transport_type_e.PJSIP_TRANSPORT_TLS : pjsip_transport_type_e.PJSIP_TRANSPORT_UDP);
            account = new MyAccount(cfg);
            SipProfile.getInstance().setAccount(account);
            account.create(cfg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopEngine() {
        if (app != null) {
            SipProfile.getInstance().setAccount(null);
            account.delete();
            app.deinit();
            app = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            stopEngine();
            stopSelf();
        } else if (msg.what == 6) {
            SipProfile.getInstance().setInComingCall(false);
        } else if (msg.what == PjsipVars.PJSIP_RECONNECT || msg.what == PjsipVars.PJSIP_NEW_ACCOUNT) {
            // The settings may name another user, server or transport, so the engine starts anew.
            stopEngine();
            startEngine();
        }
        return true;
    }

    /**
     * Fetches the balance page of the config's balance link for the saved user, off the main
     * thread, and tells each OnBalanceUpdate listener once SipProfile holds it.
     */
    private void loadBalance() {
        final ZemSettings settings = new ZemSettings(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String balance = EntityUtils.toString(new DefaultHttpClient()
                            .execute(new HttpGet(settings.getBalanceLink() + settings.getSipUser())).getEntity());
                    SipProfile.getInstance().setBalance(balance.trim());
                    Application.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (OnBalanceUpdate listener : Application.getInstance().getUIListeners(OnBalanceUpdate.class)) {
                                listener.onBalanceUpdate();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void notifyRegState(final pjsip_status_code code, final String reason, final int expiration) {
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OnSipAccountRegisterListener listener : Application.getInstance().getUIListeners(OnSipAccountRegisterListener.class)) {
                    listener.notifyRegState(code, reason, expiration, "");
                }
            }
        });
        if (code == pjsip_status_code.PJSIP_SC_OK) {
            loadBalance();
        }
    }

    @Override
    public void notifyIncomingCall(MyCall call) {
        SipProfile.getInstance().showIncomingCall(call, this);
    }

    @Override
    public void notifyCallState(MyCall call) {
        if (callListener != null) {
            callListener.notifyCallState(call.getInfo());
        }
    }

    @Override
    public void notifyCallMediaState(MyCall call) {
        if (callListener != null) {
            callListener.notifyCallMediaState(call.getInfo());
        }
    }

    @Override
    public void notifyBuddyState(MyBuddy buddy) {
    }
}
