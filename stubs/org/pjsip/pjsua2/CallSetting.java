/*
 * Stand-in for the pjsua2 binding (the native pjsip library cannot load here): only the members
 * the app calls, with SIP done by JAIN-SIP on this machine. See the README.
 */
package org.pjsip.pjsua2;

public class CallSetting {
    long flag;

    public void setFlag(long flag) {
        this.flag = flag;
    }
}
