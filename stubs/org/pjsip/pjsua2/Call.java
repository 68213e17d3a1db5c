/*
 * Stand-in for the pjsua2 binding (the native pjsip library cannot load here): only the members
 * the app calls, with SIP done by JAIN-SIP on this machine. See the README.
 */
package org.pjsip.pjsua2;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * One call. Its state changes are reported through onCallState and onCallMediaState: at once for
 * what this side does, on the endpoint's event thread for what the network does.
 */
public class Call {
    private final Account account;
    private final int id;
    private final AudioMedia media = new AudioMedia();
    private volatile CallInfo info;
    private String remoteUri = "";
    private boolean held;
    private Dialog dialog;
    String sipCallId;
    ClientTransaction inviteTx;
    private ServerTransaction inviteServerTx;

    public Call(Account acc, int callId) {
        account = acc;
        Endpoint ep = Endpoint.instance;
        pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
        if (callId == pjsua2.INVALID_ID) {
            id = ep.nextCallId.getAndIncrement();
        } else {
            id = callId;
            inviteServerTx = ep.pendingInvites.remove(callId);
            Request invite = inviteServerTx.getRequest();
            remoteUri = ((FromHeader) invite.getHeader(FromHeader.NAME)).getAddress().toString();
            sipCallId = ((CallIdHeader) invite.getHeader(CallIdHeader.NAME)).getCallId();
            dialog = inviteServerTx.getDialog();
            state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        }
        info = new CallInfo(id, state, null, remoteUri, null);
        ep.calls.put(id, this);
    }

    public int getId() {
        return id;
    }

    public CallInfo getInfo() {
        return info;
    }

    /**
     * Every index returns the same AudioMedia, which does nothing, while pjsua2 throws for an
     * index that has no audio media.
     */
    public Media getMedia(long index) {
        return media;
    }

    public void delete() {
        if (Endpoint.instance != null) {
            Endpoint.instance.calls.remove(id);
        }
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        Endpoint ep = Endpoint.instance;
        CallIdHeader callId = ep.provider.getNewCallId();
        sipCallId = callId.getCallId();
        remoteUri = dstUri;
        Request invite = ep.newRequest(Request.INVITE, dstUri, account.idUri(), dstUri, callId, 1);
        ep.setSdp(invite, "sendrecv");
        inviteTx = ep.provider.getNewClientTransaction(invite);
        inviteTx.setApplicationData(this);
        dialog = inviteTx.getDialog();
        inviteTx.sendRequest();
        setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING, null);
    }

    public void answer(CallOpParam prm) throws Exception {
        Endpoint ep = Endpoint.instance;
        int code = prm.statusCode.swigValue();
        Response response = ep.messageFactory.createResponse(code, inviteServerTx.getRequest());
        ((ToHeader) response.getHeader(ToHeader.NAME)).setTag("pj" + id);
        response.addHeader(ep.contact(((javax.sip.address.SipURI) inviteServerTx.getRequest().getRequestURI()).getUser()));
        if (code >= 200 && code < 300) {
            ep.setSdp(response, "sendrecv");
        }
        inviteServerTx.sendResponse(response);
        if (code < 200) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, prm.statusCode);
        } else if (code < 300) {
            inviteServerTx = null;
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, prm.statusCode);
        } else {
            ended(prm.statusCode);
        }
    }

    public void hangup(CallOpParam prm) throws Exception {
        Endpoint ep = Endpoint.instance;
        pjsip_status_code code = prm.statusCode != null ? prm.statusCode : pjsip_status_code.PJSIP_SC_DECLINE;
        pjsip_inv_state state = info.getState();
        if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            return;
        }
        if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            dialog.sendRequest(ep.provider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
        } else if (inviteServerTx != null) {
            int reject = code.swigValue() >= 300 ? code.swigValue() : Response.DECLINE;
            inviteServerTx.sendResponse(ep.messageFactory.createResponse(reject, inviteServerTx.getRequest()));
        } else if (inviteTx != null) {
            ep.provider.getNewClientTransaction(inviteTx.createCancel()).sendRequest();
        }
        ended(code);
    }

    public void setHold(CallOpParam prm) throws Exception {
        held = true;
        reinvite();
    }

    public void reinvite(CallOpParam prm) throws Exception {
        // Flag 1 (PJSUA_CALL_UNHOLD) takes the call off hold.
        if ((prm.getOpt().flag & 1) != 0) {
            held = false;
        }
        reinvite();
    }

    private void reinvite() throws Exception {
        Endpoint ep = Endpoint.instance;
        Request request = dialog.createRequest(Request.INVITE);
        request.addHeader(ep.contact(((javax.sip.address.SipURI) ep.addressFactory.createURI(account.idUri())).getUser()));
        ep.setSdp(request, held ? "sendonly" : "sendrecv");
        ClientTransaction transaction = ep.provider.getNewClientTransaction(request);
        transaction.setApplicationData(this);
        dialog.sendRequest(transaction);
    }

    /**
     * Sends each digit as a SIP INFO request with dtmf-relay content, while pjsua2's dialDtmf
     * sends RFC 2833 telephone events in the RTP stream.
     */
    public void dialDtmf(String digits) throws Exception {
        Endpoint ep = Endpoint.instance;
        for (char digit : digits.toCharArray()) {
            Request info = dialog.createRequest(Request.INFO);
            info.setContent("Signal=" + digit + "\r\nDuration=160\r\n",
                    ep.headerFactory.createContentTypeHeader("application", "dtmf-relay"));
            dialog.sendRequest(ep.provider.getNewClientTransaction(info));
        }
    }

    void onResponse(ClientTransaction transaction, Response response) throws Exception {
        int code = response.getStatusCode();
        boolean invite = transaction.getRequest().getMethod().equals(Request.INVITE);
        if (invite && code >= 200 && code < 300) {
            long cseq = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber();
            transaction.getDialog().sendAck(transaction.getDialog().createAck(cseq));
        }
        if (transaction != inviteTx) {
            if (invite && code >= 200 && code < 300) {
                mediaChanged();
            }
            return;
        }
        pjsip_status_code status = pjsip_status_code.swigToEnum(code);
        // Only 180 and 183 move the call to EARLY here, while pjsip does so for any provisional
        // response above 100.
        if (code == Response.RINGING || code == Response.SESSION_PROGRESS) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY, status);
        } else if (code >= 200 && code < 300 && info.getState() != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, status);
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, status);
            mediaChanged();
        } else if (code >= 300) {
            ended(status);
        }
    }

    void acked() {
        if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
            setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, pjsip_status_code.PJSIP_SC_OK);
            mediaChanged();
        }
    }

    void cancelled() throws Exception {
        if (inviteServerTx != null) {
            Endpoint ep = Endpoint.instance;
            inviteServerTx.sendResponse(ep.messageFactory.createResponse(Response.REQUEST_TERMINATED, inviteServerTx.getRequest()));
            ended(pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED);
        }
    }

    void ended(pjsip_status_code code) {
        if (info.getState() != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
            inviteServerTx = null;
            setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code);
        }
    }

    private synchronized void setState(pjsip_inv_state state, pjsip_status_code code) {
        info = new CallInfo(id, state, code, remoteUri, info.getMedia().isEmpty() ? null : info.getMedia().get(0).getStatus());
        onCallState(new OnCallStateParam());
    }

    private void mediaChanged() {
        info = new CallInfo(id, info.getState(), info.getLastStatusCode(), remoteUri,
                held ? pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD : pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE);
        onCallMediaState(new OnCallMediaStateParam());
    }
}
