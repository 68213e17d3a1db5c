/*
 * Stand-in for the pjsua2 binding (the native pjsip library cannot load here): only the members
 * the app calls, with SIP done by JAIN-SIP on this machine. See the README.
 */
package org.pjsip.pjsua2;

public enum pjsip_status_code {
    PJSIP_SC_TRYING(100), PJSIP_SC_RINGING(180), PJSIP_SC_PROGRESS(183), PJSIP_SC_OK(200),
    PJSIP_SC_UNAUTHORIZED(401), PJSIP_SC_PAYMENT_REQUIRED(402), PJSIP_SC_FORBIDDEN(403),
    PJSIP_SC_NOT_FOUND(404), PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED(407), PJSIP_SC_REQUEST_TIMEOUT(408),
    PJSIP_SC_TEMPORARILY_UNAVAILABLE(480), PJSIP_SC_BUSY_HERE(486), PJSIP_SC_REQUEST_TERMINATED(487),
    PJSIP_SC_INTERNAL_SERVER_ERROR(500), PJSIP_SC_SERVICE_UNAVAILABLE(503), PJSIP_SC_DECLINE(603);

    private final int value;

    pjsip_status_code(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }

    /** The code of a SIP response; one this list lacks is read as 500, or as 603 from 600 on. */
    public static pjsip_status_code swigToEnum(int value) {
        for (pjsip_status_code code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return value >= 600 ? PJSIP_SC_DECLINE : PJSIP_SC_INTERNAL_SERVER_ERROR;
    }
}
