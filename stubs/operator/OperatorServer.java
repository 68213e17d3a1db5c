/*
 * Stand-in for the operator's servers and the geo-IP service (neither can be had here), all on
 * 127.0.0.1. See the README.
 * - SIP (UDP and TCP, JAIN-SIP): a registrar with digest auth against accounts.txt (user password
 *   balance; an unknown user gets 404); an INVITE to a number in numbers.txt rings, then answers;
 *   other numbers get 404, a caller whose balance is 0 gets 402, one not registered 403. It answers re-INVITEs (hold), takes DTMF sent as INFO
 *   (Signal=digit), ends calls by BYE either way, and ring() calls a registered user.
 * - HTTP: /ad_p/ad_pEx.php?ap=CODE gives the Base64 of operators/CODE.xml (its %SIP% and %HTTP%
 *   replaced by this server's addresses), or "99" for an unknown code; /balance?user=U gives U's
 *   balance; /json/ answers as ip-api does (status, countryCode, org) for the caller's address from
 *   ranges.txt; /ring?user=U&from=F rings U.
 * What happened is added to events, for tests to wait on.
 * Run: java operator.OperatorServer DATA_DIR SIP_PORT HTTP_PORT
 */
package operator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.Dialog;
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
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class OperatorServer implements SipListener {
    private static final String REALM = "operator";
    private static final String HOST = "127.0.0.1";
    /** How long the server takes to route a call, and a listed number rings before it answers. */
    public static final long ROUTE_MS = 1500;
    public final int sipPort;
    public final int httpPort;
    /** What happened, in order: "registered U", "call U>N", "hold N", "unhold N", "dtmf N d", "bye N", ... */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final File dataDir;
    private final Map<String, Address> contacts = new ConcurrentHashMap<>();
    private final Map<String, ServerTransaction> ringing = new ConcurrentHashMap<>();
    private final Map<String, ScheduledFuture<?>> answers = new ConcurrentHashMap<>();
    private final Map<String, Dialog> dialogs = new ConcurrentHashMap<>();
    private final List<String> nonces = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final SipStack stack;
    private final SipProvider provider;
    private final AddressFactory addressFactory;
    private final HeaderFactory headerFactory;
    private final MessageFactory messageFactory;
    private final HttpServer http;

    public OperatorServer(File dataDir, int sipPort, int httpPort) throws Exception {
        this.dataDir = dataDir;
        this.sipPort = sipPort != 0 ? sipPort : freePort();
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        addressFactory = factory.createAddressFactory();
        headerFactory = factory.createHeaderFactory();
        messageFactory = factory.createMessageFactory();
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "operator-" + System.nanoTime());
        properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
        stack = factory.createSipStack(properties);
        provider = stack.createSipProvider(stack.createListeningPoint(HOST, this.sipPort, "udp"));
        provider.addListeningPoint(stack.createListeningPoint(HOST, this.sipPort, "tcp"));
        provider.addSipListener(this);
        stack.start();
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        http.createContext("/", this::serve);
        http.start();
        this.httpPort = http.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        OperatorServer server = new OperatorServer(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("SIP " + HOST + ":" + server.sipPort + ", HTTP " + HOST + ":" + server.httpPort);
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
        timer.shutdownNow();
        stack.stop();
    }

    private static int freePort() throws Exception {
        // The SIP port serves UDP and TCP, so it has to be free for both.
        while (true) {
            try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(tcp.getLocalPort())) {
                return tcp.getLocalPort();
            } catch (java.net.BindException e) {
                // taken for UDP: try another
            }
        }
    }

    /** Lines of a data file, without comments, split at spaces. */
    private List<String[]> read(String name) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath())) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.trim().split("\\s+", 4));
            }
        }
        return rows;
    }

    private String[] account(String user) throws Exception {
        for (String[] row : read("accounts.txt")) {
            if (row[0].equals(user)) {
                return row;
            }
        }
        return null;
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static long ipNumber(String address) throws Exception {
        long n = 0;
        for (byte b : InetAddress.getByName(address).getAddress()) {
            n = (n << 8) | (b & 0xff);
        }
        return n;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) {
        try {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String path = exchange.getRequestURI().getPath();
            String body;
            int status = 200;
            if (path.equals("/ad_p/ad_pEx.php")) {
                File config = new File(dataDir, "operators/" + query.get("ap") + ".xml");
                body = !config.isFile() ? "99" : Base64.getEncoder().encodeToString(new String(Files.readAllBytes(config.toPath()),
                        StandardCharsets.UTF_8).replace("%SIP%", HOST + ":" + sipPort).replace("%HTTP%", HOST + ":" + httpPort)
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/balance")) {
                String[] account = account(query.get("user"));
                body = account == null ? "" : account[2];
                status = account == null ? 404 : 200;
            } else if (path.startsWith("/json")) {
                long caller = ipNumber(exchange.getRemoteAddress().getAddress().getHostAddress());
                body = "{\"status\":\"fail\",\"message\":\"reserved range\"}";
                for (String[] range : read("ranges.txt")) {
                    if (ipNumber(range[0]) <= caller && caller <= ipNumber(range[1])) {
                        body = "{\"status\":\"success\",\"countryCode\":\"" + range[2] + "\",\"org\":\"" + range[3] + "\"}";
                        break;
                    }
                }
            } else if (path.equals("/ring")) {
                ring(query.get("user"), query.get("from"));
                body = "ringing";
            } else {
                body = "not found";
                status = 404;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    // ---- SIP ----

    private static String callId(Message message) {
        return ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
    }

    private static String user(Address address) {
        return ((SipURI) address.getURI()).getUser();
    }

    private void setSdp(Message message, String direction) throws Exception {
        message.setContent("v=0\r\no=- 1 1 IN IP4 " + HOST + "\r\ns=operator\r\nc=IN IP4 " + HOST
                + "\r\nt=0 0\r\nm=audio 5000 RTP/AVP 0\r\na=" + direction + "\r\n",
                headerFactory.createContentTypeHeader("application", "sdp"));
    }

    private Response response(int code, Request request, String tag) throws Exception {
        Response response = messageFactory.createResponse(code, request);
        if (tag != null) {
            ((ToHeader) response.getHeader(ToHeader.NAME)).setTag(tag);
            response.addHeader(headerFactory.createContactHeader(addressFactory.createAddress(
                    "sip:" + ((SipURI) request.getRequestURI()).getUser() + "@" + HOST + ":" + sipPort)));
        }
        return response;
    }

    /** Calls a registered user from the given number; its answer shows in events. */
    public void ring(String user, String from) throws Exception {
        Address contact = contacts.get(user);
        String transport = ((SipURI) contact.getURI()).getTransportParam();
        List<ViaHeader> via = new ArrayList<>();
        via.add(headerFactory.createViaHeader(HOST, sipPort, transport == null ? "udp" : transport, null));
        Request invite = messageFactory.createRequest(contact.getURI(), Request.INVITE, provider.getNewCallId(),
                headerFactory.createCSeqHeader(1L, Request.INVITE),
                headerFactory.createFromHeader(addressFactory.createAddress("sip:" + from + "@" + HOST + ":" + sipPort), UUID.randomUUID().toString()),
                headerFactory.createToHeader(addressFactory.createAddress("sip:" + user + "@" + HOST + ":" + sipPort), null),
                via, headerFactory.createMaxForwardsHeader(70));
        invite.addHeader(headerFactory.createContactHeader(addressFactory.createAddress("sip:" + from + "@" + HOST + ":" + sipPort)));
        setSdp(invite, "sendrecv");
        provider.getNewClientTransaction(invite).sendRequest();
        events.add("ring " + user + " from " + from);
    }

    /** Ends every answered call with a BYE from this side. */
    public void hangUpAll() throws Exception {
        for (String id : dialogs.keySet()) {
            Dialog dialog = dialogs.remove(id);
            dialog.sendRequest(provider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
            events.add("bye sent");
        }
    }

    @Override
    public void processRequest(RequestEvent event) {
        try {
            Request request = event.getRequest();
            String method = request.getMethod();
            if (method.equals(Request.ACK)) {
                return;
            }
            ServerTransaction transaction = event.getServerTransaction() != null ? event.getServerTransaction()
                    : provider.getNewServerTransaction(request);
            String number = ((SipURI) request.getRequestURI()).getUser();
            String caller = user(((FromHeader) request.getHeader(FromHeader.NAME)).getAddress());
            boolean inDialog = ((ToHeader) request.getHeader(ToHeader.NAME)).getTag() != null;
            if (method.equals(Request.REGISTER)) {
                register(transaction, request, caller);
            } else if (method.equals(Request.INVITE) && !inDialog) {
                invite(transaction, request, caller, number);
            } else if (method.equals(Request.INVITE)) {
                boolean hold = new String(request.getRawContent(), StandardCharsets.UTF_8).contains("a=sendonly");
                events.add((hold ? "hold " : "unhold ") + caller);
                Response ok = response(Response.OK, request, null);
                ok.addHeader(headerFactory.createContactHeader(addressFactory.createAddress("sip:" + HOST + ":" + sipPort)));
                setSdp(ok, hold ? "recvonly" : "sendrecv");
                transaction.sendResponse(ok);
            } else if (method.equals(Request.CANCEL)) {
                transaction.sendResponse(response(Response.OK, request, null));
                ServerTransaction invite = ringing.remove(callId(request));
                ScheduledFuture<?> answer = answers.remove(callId(request));
                if (answer != null) {
                    answer.cancel(false);
                }
                if (invite != null) {
                    invite.sendResponse(response(Response.REQUEST_TERMINATED, invite.getRequest(), null));
                    events.add("cancel " + caller);
                }
            } else {
                if (method.equals(Request.INFO)) {
                    String body = new String(request.getRawContent(), StandardCharsets.UTF_8);
                    events.add("dtmf " + caller + " " + body.replaceAll("(?s).*Signal=(\\S).*", "$1"));
                } else if (method.equals(Request.BYE)) {
                    dialogs.remove(callId(request));
                    events.add("bye " + caller);
                }
                transaction.sendResponse(response(Response.OK, request, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void register(ServerTransaction transaction, Request request, String user) throws Exception {
        String[] account = account(user);
        if (account == null) {
            transaction.sendResponse(response(Response.NOT_FOUND, request, null));
            events.add("unknown " + user);
            return;
        }
        AuthorizationHeader authorization = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
        if (authorization == null || !nonces.contains(authorization.getNonce())
                || !md5(md5(user + ":" + REALM + ":" + account[1]) + ":" + authorization.getNonce() + ":"
                + md5(Request.REGISTER + ":" + authorization.getURI())).equals(authorization.getResponse())) {
            String nonce = UUID.randomUUID().toString();
            nonces.add(nonce);
            Response challenge = response(Response.UNAUTHORIZED, request, null);
            challenge.addHeader(headerFactory.createWWWAuthenticateHeader(
                    "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5"));
            transaction.sendResponse(challenge);
            if (authorization != null) {
                events.add("wrong password " + user);
            }
            return;
        }
        ExpiresHeader expires = (ExpiresHeader) request.getHeader(ExpiresHeader.NAME);
        ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
        Response ok = response(Response.OK, request, null);
        if (expires != null && expires.getExpires() == 0) {
            contacts.remove(user);
            events.add("unregistered " + user);
        } else {
            // Bindings here last until a REGISTER with Expires 0 removes them: the granted time is
            // never enforced and an expires parameter on the Contact is ignored, whereas a
            // standard SIP registrar drops a binding when its time runs out and lets the Contact's
            // own expires parameter override the Expires header.
            contacts.put(user, contact.getAddress());
            ok.addHeader(contact);
            ok.addHeader(headerFactory.createExpiresHeader(expires == null ? 300 : expires.getExpires()));
            events.add("registered " + user);
        }
        transaction.sendResponse(ok);
    }

    /** Routes a call after ROUTE_MS: refused, or ringing and answered after ROUTE_MS more. */
    private void invite(final ServerTransaction transaction, final Request request, String caller, String number) throws Exception {
        String[] account = account(caller);
        boolean listed = false;
        for (String[] row : read("numbers.txt")) {
            listed |= row[0].equals(number);
        }
        events.add("call " + caller + ">" + number);
        final int refusal = account == null || !contacts.containsKey(caller) ? Response.FORBIDDEN
                : Double.parseDouble(account[2]) <= 0 ? Response.PAYMENT_REQUIRED : !listed ? Response.NOT_FOUND : 0;
        final String tag = UUID.randomUUID().toString();
        final String id = callId(request);
        transaction.sendResponse(response(Response.TRYING, request, null));
        ringing.put(id, transaction);
        answers.put(id, timer.schedule(() -> {
            try {
                if (refusal != 0) {
                    ringing.remove(id);
                    transaction.sendResponse(response(refusal, request, null));
                    return;
                }
                transaction.sendResponse(response(Response.RINGING, request, tag));
                answers.put(id, timer.schedule(() -> {
                    try {
                        if (ringing.remove(id) != null) {
                            Response ok = response(Response.OK, request, tag);
                            setSdp(ok, "sendrecv");
                            transaction.sendResponse(ok);
                            dialogs.put(id, transaction.getDialog());
                            events.add("answered " + number);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, ROUTE_MS, TimeUnit.MILLISECONDS));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, ROUTE_MS, TimeUnit.MILLISECONDS));
    }

    @Override
    public void processResponse(ResponseEvent event) {
        try {
            Response response = event.getResponse();
            int code = response.getStatusCode();
            CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
            if (!cseq.getMethod().equals(Request.INVITE) || code < 180) {
                return;
            }
            String user = user(((ToHeader) response.getHeader(ToHeader.NAME)).getAddress());
            if (code < 200) {
                events.add("ringing " + user);
            } else if (code < 300) {
                Dialog dialog = event.getDialog() != null ? event.getDialog() : event.getClientTransaction().getDialog();
                dialog.sendAck(dialog.createAck(cseq.getSeqNumber()));
                dialogs.put(callId(response), dialog);
                events.add("answered by " + user);
            } else {
                events.add("rejected " + code + " by " + user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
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
