package org.pjsip.pjsua2;

/** What the SIP stack would report, set directly for the rules tests. */
public class Fixtures {

    public static void registration(Account account, int code, String reason) {
        account.getInfo().regStatus = pjsip_status_code.swigToEnum(code);
        account.getInfo().regStatusText = reason;
    }

    public static CallInfo call(pjsip_inv_state state, String remoteUri) {
        return new CallInfo(0, state, pjsip_status_code.PJSIP_SC_OK, remoteUri, null);
    }
}
