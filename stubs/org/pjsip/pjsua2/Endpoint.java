/*
 * Stand-in for the pjsua2 binding (the native pjsip library cannot load here): only the members
 * the app calls, with SIP done by JAIN-SIP on this machine. See the README.
 */
package org.pjsip.pjsua2;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/** The SIP stack: one transport on loopback; network events reach accounts and calls on one thread. */
public class Endpoint implements SipListener {
    static Endpoint instance;
    /**
     * Every transport listens on the loopback address only, while pjsip binds to all interfaces
     * unless a bound address is configured.
     */
    final String host = InetAddress.getLoopbackAddress().getHostAddress();
    String transport = "udp";
    int port;
    SipProvider provider;
    AddressFactory addressFactory;
    HeaderFactory headerFactory;
    MessageFactory messageFactory;
    final List<Account> accounts = new CopyOnWriteArrayList<>();
    final Map<Integer, Call> calls = new ConcurrentHashMap<>();
    final Map<Integer, ServerTransaction> pendingInvites = new ConcurrentHashMap<>();
    final AtomicInteger nextCallId = new AtomicInteger();
    private SipStack stack;
    private final ExecutorService events = Executors.newSingleThreadExecutor();
    private final AudDevManager audDevManager = new AudDevManager();

    public Endpoint() {
        instance = this;
    }

    public void libCreate() throws Exception {
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        addressFactory = factory.createAddressFactory();
        headerFactory = factory.createHeaderFactory();
        messageFactory = factory.createMessageFactory();
    }

    /**
     * The endpoint config is ignored, so its user-agent, logging and media settings have no effect
     * here.
     */
    public void libInit(EpConfig cfg) {
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "pjsua2-" + System.nanoTime());
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        stack = SipFactory.getInstance().createSipStack(properties);
        transport = type == pjsip_transport_type_e.PJSIP_TRANSPORT_TCP ? "tcp"
                : type == pjsip_transport_type_e.PJSIP_TRANSPORT_TLS ? "tls" : "udp";
        port = (int) cfg.getPort();
        if (port == 0) {
            if (transport.equals("udp")) {
                try (DatagramSocket socket = new DatagramSocket(0)) {
                    port = socket.getLocalPort();
                }
            } else {
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
            }
        }
        provider = stack.createSipProvider(stack.createListeningPoint(host, port, transport));
        provider.addSipListener(this);
        // Always returns 0, and a second call replaces the stack and provider; pjsua2 adds the
        // transport and gives each one its own id.
        return 0;
    }

    public void libStart() throws Exception {
        stack.start();
    }

    public void libDestroy() {
        events.shutdownNow();
        if (stack != null) {
            stack.stop();
        }
        if (instance == this) {
            instance = null;
        }
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public void delete() {
    }

    Request newRequest(String method, String requestUri, String fromUri, String toUri, CallIdHeader callId, long cseq)
            throws Exception {
        URI target = addressFactory.createURI(requestUri);
        if (!transport.equals("udp") && target instanceof SipURI && ((SipURI) target).getTransportParam() == null) {
            ((SipURI) target).setTransportParam(transport);
        }
        List<ViaHeader> via = new ArrayList<>();
        via.add(headerFactory.createViaHeader(host, port, transport, null));
        Request request = messageFactory.createRequest(target, method, callId, headerFactory.createCSeqHeader(cseq, method),
                headerFactory.createFromHeader(addressFactory.createAddress(fromUri), Long.toHexString(System.nanoTime())),
                headerFactory.createToHeader(addressFactory.createAddress(toUri), null), via,
                headerFactory.createMaxForwardsHeader(70));
        request.addHeader(contact(((SipURI) addressFactory.createURI(fromUri)).getUser()));
        return request;
    }

    javax.sip.header.ContactHeader contact(String user) throws Exception {
        return headerFactory.createContactHeader(addressFactory.createAddress(
                "sip:" + user + "@" + host + ":" + port + ";transport=" + transport));
    }

    /**
     * The SDP always offers PCMU on port 4000 and no RTP socket is opened, while pjsip negotiates
     * codecs and opens a real media port.
     */
    void setSdp(Message message, String direction) throws Exception {
        String sdp = "v=0\r\no=- 1 1 IN IP4 " + host + "\r\ns=pjsua2\r\nc=IN IP4 " + host
                + "\r\nt=0 0\r\nm=audio 4000 RTP/AVP 0\r\na=" + direction + "\r\n";
        message.setContent(sdp, headerFactory.createContentTypeHeader("application", "sdp"));
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private Call callOf(Message message) {
        String id = ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
        for (Call call : calls.values()) {
            if (id.equals(call.sipCallId)) {
                return call;
            }
        }
        return null;
    }

    private void onRequest(RequestEvent event) throws Exception {
        Request request = event.getRequest();
        String method = request.getMethod();
        Call call = callOf(request);
        if (method.equals(Request.ACK)) {
            if (call != null) {
                call.acked();
            }
            return;
        }
        ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
                : provider.getNewServerTransaction(request);
        boolean newCall = method.equals(Request.INVITE) && ((ToHeader) request.getHeader(ToHeader.NAME)).getTag() == null;
        if (newCall && !accounts.isEmpty()) {
            transaction.sendResponse(messageFactory.createResponse(Response.TRYING, request));
            int id = nextCallId.getAndIncrement();
            pendingInvites.put(id, transaction);
            // The first account takes every incoming call whatever its request URI, while pjsua
            // picks the account that matches the URI.
            accounts.get(0).onIncomingCall(new OnIncomingCallParam(id));
            return;
        }
        Response response = messageFactory.createResponse(newCall ? Response.TEMPORARILY_UNAVAILABLE : Response.OK, request);
        // A re-INVITE is answered sendrecv whatever it offers, and the call is not told, so a
        // remote hold never shows as REMOTE_HOLD media status as it would in pjsua2.
        if (method.equals(Request.INVITE) && !newCall) {
            response.addHeader(contact(((SipURI) request.getRequestURI()).getUser()));
            setSdp(response, "sendrecv");
        }
        transaction.sendResponse(response);
        if (call != null && method.equals(Request.BYE)) {
            call.ended(pjsip_status_code.PJSIP_SC_OK);
        } else if (call != null && method.equals(Request.CANCEL)) {
            call.cancelled();
        }
    }

    @Override
    public void processRequest(final RequestEvent event) {
        events.execute(() -> {
            try {
                onRequest(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void processResponse(final ResponseEvent event) {
        final ClientTransaction transaction = event.getClientTransaction();
        if (transaction == null) {
            return;
        }
        events.execute(() -> {
            try {
                Object owner = transaction.getApplicationData();
                if (owner instanceof Account) {
                    ((Account) owner).onResponse(transaction.getRequest(), event.getResponse());
                } else if (owner instanceof Call) {
                    ((Call) owner).onResponse(transaction, event.getResponse());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void processTimeout(final TimeoutEvent event) {
        final ClientTransaction transaction = event.getClientTransaction();
        if (transaction == null) {
            return;
        }
        events.execute(() -> {
            Object owner = transaction.getApplicationData();
            if (owner instanceof Account) {
                ((Account) owner).registered(Response.REQUEST_TIMEOUT, "Request Timeout", 0);
            } else if (owner instanceof Call && ((Call) owner).inviteTx == transaction) {
                ((Call) owner).ended(pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT);
            }
        });
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
