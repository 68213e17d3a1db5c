/*
 * Keeps one shared record of the SIP account, the single current call, whether that call is
 * incoming, and the balance and last online status strings. makeCall, makeCallWithOptions and
 * showIncomingCall each go ahead only while no call is stored, so a new call is refused until
 * setCall clears the old one. Hold, unhold and DTMF act on the stored call and do nothing without
 * one. The status methods turn the account's registration code into a colour or text for the UI.
 */
package com.dalrotix.sweettel.sipcore.engine;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.dialpad.CallActivity;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.CallOpParam;

//get sip account and active call
public class SipProfile {

    private static SipProfile instance = null;
    private MyAccount account = null;
    private MyCall call = null;
    private String lastOnlineStatus="";
    private int lastStatusCode=0;
    private boolean isInComingCall=false;
    private String balance="";

    /**
     * Created lazily on first use; every later call returns the same object.
     */
    public static SipProfile getInstance() {
        if (instance == null) {
            instance = new SipProfile();
        }
        return instance;
    }

    public MyAccount getAccount() {
        return account;
    }

    public String getBalance() {
        return balance;
    }

    public MyCall getCall() {
        return call;
    }

    public String getLastOnlineStatus() {
        return lastOnlineStatus;
    }

    /**
     * Starts from red and turns green only for registration code 200; code 0, no account, any
     * other code or an exception while reading the info all leave red.
     */
    public int getStatusColor(Activity activity) {
        int colorId = activity.getResources().getColor(R.color.red_400);
        Account acc = SipProfile.getInstance().getAccount();

        if (acc != null) {
            try {
                if (acc.getInfo() != null &&
                        acc.getInfo().getRegStatus() != null &&
                        acc.getInfo().getRegStatus().swigValue() != 0) {

                    // Example: a 408 timeout goes through the else branch and still returns
                    // red_400.
                    int statusCode = acc.getInfo().getRegStatus().swigValue();
                    if (statusCode == 200) {
                        colorId = activity.getResources().getColor(R.color.green_400);
                    } else {
                        if (statusCode == 403){
                            colorId = activity.getResources().getColor(R.color.red_400);
                        }
                        else if (statusCode == 408){
                            colorId = activity.getResources().getColor(R.color.red_400);
                        }else if (statusCode == 404){
                            colorId = activity.getResources().getColor(R.color.red_400);
                        }else if (statusCode == 503){
                            colorId = activity.getResources().getColor(R.color.red_400);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return colorId;
    }

    /**
     * Maps the SIP registration code to a message, e.g. 401 gives wrong_password and 486 gives
     * "486 " plus the server's reason text; with no account the first call throws and an empty
     * string is returned.
     */
    public String getStatusText(Activity activity) {
        String status = "";
        Account acc = SipProfile.getInstance().getAccount();
        try {
            int statusCode = acc.getInfo().getRegStatus().swigValue();
            if (statusCode == 200) {
                status += activity.getResources().getString(R.string.acct_registered);
            } else if (statusCode == 100) {
                status += "Trying to register...";
            } else {
                // Both 403 and 404 show user_not_found.
                if (statusCode == 403) {
                    status += activity.getResources().getString(R.string.user_not_found);
                } else if (statusCode == 401) {
                    status += activity.getResources().getString(R.string.wrong_password);
                }
                else if (statusCode==408){
                    status += activity.getResources().getString(R.string.request_time_out);
                }
                else if (statusCode==404){
                    status += activity.getResources().getString(R.string.user_not_found);
                }
                else if (statusCode == 503){
                    status += activity.getResources().getString(R.string.check_internet);
                }
                else {
                    status += statusCode + " " + acc.getInfo().getRegStatusText();
                }
            }
        }catch (Exception e){e.printStackTrace();}
        return status;
    }

    public void holdCall() {
        // true fills the parameter with pjsua2 defaults before setHold uses it.
        CallOpParam prm = new CallOpParam(true);
        if (call != null) {
            try {
                call.setHold(prm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isInComingCall(){
        return isInComingCall;
    }

    /**
     * Does not place the call itself: when no call is stored and the account is registered with
     * code 200, it opens CallActivity with the number under the DialedNumber extra, and otherwise
     * does nothing.
     */
    public void makeCall(String destUri,Activity from) {
        // Only one call at anytime
        try {
            if (call == null) {
                // Make sure we are online
                if (account != null && account.getInfo().getRegStatus().swigValue() == 200) {
                    // Marks the coming call as outgoing for isInComingCall.
                    isInComingCall=false;

                    Intent callActivity = new Intent(from, CallActivity.class);
                    callActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callActivity.putExtra("DialedNumber", destUri);
                    from.startActivity(callActivity);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Places the outgoing call on the stored account; unlike makeCall it does not check
     * registration.
     */
    public void makeCallWithOptions(String dest) {
        // Only one call at anytime
        if (account != null && call == null) {

            // -1 is pjsua2's invalid id, so this is a new call and makeCall assigns its id.
            MyCall myCall = new MyCall(account, -1);
            CallOpParam prm = new CallOpParam(true);
            try {
                myCall.makeCall(dest, prm);
            } catch (Exception e) {
                // On failure the native call object is freed and call stays null, so another
                // attempt is allowed.
                myCall.delete();
                return;
            }
            // Stored only after a successful start.
            call = myCall;
        }
    }

    public void sendDTMF(String number) {
        if (call != null) {
            try {
                call.dialDtmf(number);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setAccount(MyAccount account) {
        this.account = account;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCall(MyCall call) {
        this.call = call;
    }

    public void setInComingCall(boolean incall){
        this.isInComingCall=incall;
    }

    public void setLastOnlineStatus(String lastOnlineStatus) {
        this.lastOnlineStatus = lastOnlineStatus;
    }

    /**
     * Takes the incoming call only when none is stored, marks it as incoming and opens
     * CallActivity with the caller's remote URI under DialedNumber; a second incoming call while
     * one is active is ignored here.
     */
    public void showIncomingCall(MyCall incCall, Service service) {
        try {
            if (call == null) {
                call = incCall;
                isInComingCall = true;

                Intent callActivity = new Intent(service, CallActivity.class);
                callActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callActivity.putExtra("DialedNumber", incCall.getInfo().getRemoteUri());
                service.startActivity(callActivity);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Unlike holdCall, this goes through reinvite with an option flag set on the parameter.
     */
    public void unHoldCall() {
        CallOpParam prm = new CallOpParam(true);
        if (call != null) {
            prm.getOpt().setFlag(1L);
            try {
                call.reinvite(prm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens CallActivity without a number extra.
     */
    private void showCallActivity(Activity from) {
        Intent callActivity = new Intent(from, CallActivity.class);
        callActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(callActivity);
    }
}
