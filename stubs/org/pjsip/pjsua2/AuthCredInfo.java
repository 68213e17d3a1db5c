/*
 * Stand-in for the pjsua2 binding (the native pjsip library cannot load here): only the members
 * the app calls, with SIP done by JAIN-SIP on this machine. See the README.
 */
package org.pjsip.pjsua2;

public class AuthCredInfo {
    final String username;
    final String data;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.username = username;
        this.data = data;
    }
}
