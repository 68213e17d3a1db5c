/*
 * Stand-in for the pjsua2 binding (the native pjsip library cannot load here): only the members
 * the app calls, with SIP done by JAIN-SIP on this machine. See the README.
 */
package org.pjsip.pjsua2;

import javax.sip.ClientTransaction;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/** A SIP account: REGISTER with digest authentication, and the calls that reach it. */
public class Account {
    private AccountConfig cfg;
    private final AccountInfo info = new AccountInfo();
    private CallIdHeader callId;
    private long cseq;
    private boolean challenged;

    public void create(AccountConfig cfg) throws Exception {
        this.cfg = cfg;
        Endpoint.instance.accounts.add(this);
        // Registers even when the registrar URI is empty, while pjsua2 registers on add only when
        // a registrar URI is configured.
        setRegistration(true);
    }

    public void modify(AccountConfig cfg) throws Exception {
        this.cfg = cfg;
        setRegistration(true);
    }

    public void setRegistration(boolean renew) throws Exception {
        challenged = false;
        // The interval is always 300 seconds and is never refreshed, while pjsua2 takes the
        // interval from the registration config and re-registers before it expires.
        register(renew ? 300 : 0, null);
    }

    public AccountInfo getInfo() {
        return info;
    }

    public void delete() {
        if (Endpoint.instance != null) {
            Endpoint.instance.accounts.remove(this);
        }
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    String idUri() {
        return cfg.getIdUri();
    }

    private void register(int expires, AuthorizationHeader authorization) throws Exception {
        Endpoint ep = Endpoint.instance;
        if (callId == null) {
            callId = ep.provider.getNewCallId();
        }
        Request request = ep.newRequest(Request.REGISTER, cfg.getRegConfig().getRegistrarUri(), cfg.getIdUri(),
                cfg.getIdUri(), callId, ++cseq);
        request.addHeader(ep.headerFactory.createExpiresHeader(expires));
        if (authorization != null) {
            request.addHeader(authorization);
        }
        ClientTransaction transaction = ep.provider.getNewClientTransaction(request);
        transaction.setApplicationData(this);
        transaction.sendRequest();
    }

    void onResponse(Request request, Response response) throws Exception {
        int code = response.getStatusCode();
        int expires = ((ExpiresHeader) request.getHeader(ExpiresHeader.NAME)).getExpires();
        if (code < 200) {
            return;
        }
        if (code == Response.UNAUTHORIZED && !challenged && !cfg.getSipConfig().getAuthCreds().isEmpty()) {
            // Answers the challenge once; a second 401 means the password is wrong.
            challenged = true;
            Endpoint ep = Endpoint.instance;
            WWWAuthenticateHeader challenge = (WWWAuthenticateHeader) response.getHeader(WWWAuthenticateHeader.NAME);
            AuthCredInfo cred = cfg.getSipConfig().getAuthCreds().get(0);
            String uri = request.getRequestURI().toString();
            AuthorizationHeader authorization = ep.headerFactory.createAuthorizationHeader("Digest");
            authorization.setUsername(cred.username);
            authorization.setRealm(challenge.getRealm());
            authorization.setNonce(challenge.getNonce());
            authorization.setURI(request.getRequestURI());
            authorization.setAlgorithm("MD5");
            // Sends no qop, cnonce or nc, and uses the first credential whatever its realm; pjsip
            // matches the credential to the realm and supports qop=auth.
            authorization.setResponse(Endpoint.md5(Endpoint.md5(cred.username + ":" + challenge.getRealm() + ":" + cred.data)
                    + ":" + challenge.getNonce() + ":" + Endpoint.md5(Request.REGISTER + ":" + uri)));
            register(expires, authorization);
            return;
        }
        registered(code, response.getReasonPhrase(), code == Response.OK ? expires : 0);
    }

    void registered(int code, String reason, int expiration) {
        info.regStatus = pjsip_status_code.swigToEnum(code);
        info.regStatusText = reason;
        onRegState(new OnRegStateParam(info.regStatus, reason, expiration));
    }
}
