/*
 * Checks, one at a time, rules the app's screens depend on. These are the registration text and
 * colour SipProfile gives per SIP code, how CallActivity logs ended calls, the contact adapter's
 * sections and filter, how OppCodeClass.parseXml stores a config and maps its transport, how
 * loadData reports a failed page, and the Application's listener registry. Tests drive app objects
 * directly, use pjsua2 Fixtures to fake registrations and calls, and idle the main looper where
 * the app posts work.
 */
package com.dalrotix.sweettel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrotix.sweettel.calllog.db.DBHandlerCallLog;
import com.dalrotix.sweettel.calllog.utils.StoreCallLog;
import com.dalrotix.sweettel.contacts.adapter.ContactListAdapter;
import com.dalrotix.sweettel.contacts.utils.StoreContacts;
import com.dalrotix.sweettel.dialpad.CallActivity;
import com.dalrotix.sweettel.main.listener.OnContactChangedListener;
import com.dalrotix.sweettel.main.utils.OppCodeClass;
import com.dalrotix.sweettel.main.utils.ZemSettings;
import com.dalrotix.sweettel.sipcore.engine.MyAccount;
import com.dalrotix.sweettel.sipcore.engine.SipProfile;
import com.dalrotix.sweettel.sipcore.service.PjSipService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Fixtures;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void registrationStatusTextsAndColours() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SipProfile profile = SipProfile.getInstance();
        // With no account, the status text is empty and the colour is red.
        profile.setAccount(null);
        assertEquals("", profile.getStatusText(activity));
        int red = app.getResources().getColor(R.color.red_400);
        assertEquals(red, profile.getStatusColor(activity));
        MyAccount account = new MyAccount(new AccountConfig());
        profile.setAccount(account);
        // Pairs of SIP code and expected text; 403 and 404 share a text, and a code not in the
        // table, 486, shows the code followed by the reason passed to Fixtures, "Busy Here". Only
        // 200 gives green.
        String[][] texts = {{"200", "Registered"}, {"100", "Trying to register..."}, {"401", "Wrong password"},
                {"403", "User not found"}, {"404", "User not found"}, {"408", "Request timed out"},
                {"503", "Server unavailable, check your internet connection"}, {"486", "486 Busy Here"}};
        for (String[] row : texts) {
            Fixtures.registration(account, Integer.parseInt(row[0]), "Busy Here");
            assertEquals(row[1], profile.getStatusText(activity));
            assertEquals(row[0].equals("200") ? app.getResources().getColor(R.color.green_400) : red, profile.getStatusColor(activity));
        }
        profile.setAccount(null);
    }

    @Test
    public void endedCallsAreLoggedByDirectionAndDuration() throws Exception {
        DeviceContacts.install();
        Robolectric.buildService(PjSipService.class).create();
        // The call screen starts with no current call and as an outgoing call.
        SipProfile.getInstance().setCall(null);
        SipProfile.getInstance().setInComingCall(false);
        // With the rationale flag set, the screen must still end up requesting RECORD_AUDIO, as
        // the next assertion checks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, new Intent().putExtra("DialedNumber", "sip:1@h")).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // An outgoing call that ends without being confirmed must be logged as "Dialed call",
        // named by the URI's user part "000555"; the test later finds it by "555".
        screen.notifyCallState(Fixtures.call(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, "<sip:000555@127.0.0.1>"));
        SipProfile.getInstance().setInComingCall(true);
        // An incoming call that ends unanswered must be logged as "Missed call".
        screen.notifyCallState(Fixtures.call(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, "\"Ann\" <sip:777@127.0.0.1>"));
        shadowOf(getMainLooper()).idle();
        SipProfile.getInstance().setInComingCall(true);
        // An incoming call confirmed, then given one second of looper time before it ends, must be
        // logged as "Incoming call" lasting "00:00:01".
        screen.notifyCallState(Fixtures.call(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, "<sip:888@127.0.0.1>"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        screen.notifyCallState(Fixtures.call(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, "<sip:888@127.0.0.1>"));
        // Confirmed and disconnected from the SIP thread, close together: the call is logged once.
        Thread sip = new Thread(() -> {
            // Both states come from another thread in quick succession; after join and idle,
            // exactly one entry for "999" must exist.
            screen.notifyCallState(Fixtures.call(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, "<sip:999@127.0.0.1>"));
            screen.notifyCallState(Fixtures.call(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, "<sip:999@127.0.0.1>"));
        });
        sip.start();
        sip.join();
        shadowOf(getMainLooper()).idle();
        DBHandlerCallLog db = new DBHandlerCallLog(app);
        assertEquals(1, db.getLogByNumber("999").size());
        StoreCallLog dialed = db.getLogByNumber("555").get(0);
        assertEquals("Dialed call", dialed.getCallType());
        assertEquals("000555", dialed.getName());
        assertEquals("Missed call", db.getLogByNumber("777").get(0).getCallType());
        StoreCallLog answered = db.getLogByNumber("888").get(0);
        assertEquals("Incoming call", answered.getCallType());
        assertEquals("00:00:01", answered.getDuration());
        SipProfile.getInstance().setInComingCall(false);
    }

    /**
     * Every contact has the number "1"; only names matter to sections and the filter.
     */
    private static StoreContacts contact(String name) {
        StoreContacts contact = new StoreContacts();
        contact.setContactName(name);
        contact.setContactNumber("1");
        return contact;
    }

    @Test
    public void contactFilterMatchesNamePrefixesAndSectionsFollowFirstLetters() {
        List<StoreContacts> all = new ArrayList<>(Arrays.asList(contact("anna"), contact("Anton"), contact("bob")));
        ContactListAdapter adapter = new ContactListAdapter(app, R.layout.item_contact, all);
        FrameLayout parent = new FrameLayout(app);
        // "anna" opens section A; "Anton" has the same letter regardless of case, so its header is
        // gone; "bob" shows an upper-case "B".
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.section).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.section).getVisibility());
        assertEquals("B", ((TextView) adapter.getView(2, null, parent).findViewById(R.id.section)).getText().toString());
        adapter.getFilter();
        assertEquals(3, adapter.getCount()); // the rows shown stay until a filter publishes
        // Filter text and expected count: "AN" matches both A names regardless of case, "nna"
        // matches none because only prefixes count, "b " matches bob despite the trailing space,
        // and "" restores all 3.
        String[][] cases = {{"AN", "2"}, {"nna", "0"}, {"b ", "1"}, {"", "3"}};
        for (String[] c : cases) {
            adapter.getFilter().filter(c[0]);
            Host.waitFor("filter " + c[0], () -> adapter.getCount() == Integer.parseInt(c[1]));
        }
    }

    private static String config(String transport) {
        // Builds a config page with a distinct value in each tag, so every stored setting can be
        // traced to its tag; the transport code goes in tst.
        return "<config><hhh>H</hhh><fff>F</fff><rrr>10.0.0.1:5060</rrr><ppp>P</ppp><bbb>B</bbb><eee>E</eee><ttt>20</ttt>"
                + "<ddp>D</ddp><ppd>PD</ppd><ccc>C</ccc><ivv>IVR</ivv><kat></kat><tst>" + transport + "</tst>"
                + "<tIP>T</tIP><tPort>3478</tPort><show_add>1</show_add></config>";
    }

    @Test
    public void parseXmlSavesEverySettingAndMapsTheTransport() throws Exception {
        OppCodeClass.loadData(app);
        // Transport codes 1, 2 and 3 map to udp, tcp and tls; any other code, here 9, falls back
        // to udp.
        String[][] transports = {{"1", "udp"}, {"2", "tcp"}, {"3", "tls"}, {"9", "udp"}};
        for (String[] t : transports) {
            OppCodeClass.parseXml(config(t[0]));
            assertEquals(t[1], new ZemSettings(app).get_sip_transport());
        }
        ZemSettings s = new ZemSettings(app);
        // Tag to getter: rrr is the SIP address, hhh the header, ivv the IVR, bbb the balance
        // link, ccc the API address, ttt pTime, ppp the proxy, tIP and tPort the TURN address and
        // port, eee the key, and ddp and ppd their own settings.
        assertEquals(Arrays.asList("10.0.0.1:5060", "H", "IVR", "B", "C", "20", "P", "T", "3478", "E", "D", "PD"),
                Arrays.asList(s.get_SipIp(), s.getHeader(), s.getIvr(), s.getBalanceLink(), s.get_api_ip(), s.get_pTime(),
                        s.get_SipProxy(), s.get_sip_turn_ip(), s.get_sip_proxy_port(), s.getEncryptionKey(), s.getDdp(), s.getPpd()));
        // show_add 1 is stored as the show-ads flag.
        assertEquals(1, s.getIsShowAds());
    }

    @Test
    public void loadDataReportsAFailedConfigPage() throws Exception {
        Host.startServer();
        try {
            // A path the server does not serve, and then a local port where the test expects
            // nothing listening, must each make loadData emit "not_success" first.
            System.setProperty("sweettel.provisioning.url", "http://127.0.0.1:" + Host.server.httpPort + "/missing");
            assertEquals("not_success", OppCodeClass.loadData(app).blockingFirst());
            System.setProperty("sweettel.provisioning.url", "http://127.0.0.1:1/ad_p/ad_pEx.php?ap=71202");
            assertEquals("not_success", OppCodeClass.loadData(app).blockingFirst());
        } finally {
            // The server is stopped even when an assertion fails, so the next test can start its
            // own.
            Host.stop();
        }
    }

    @Test
    public void listenerRegistryKeepsEachTypeApart() {
        com.dalrotix.sweettel.main.Application registry = com.dalrotix.sweettel.main.Application.getInstance();
        List<String> calls = new ArrayList<>();
        OnContactChangedListener first = () -> calls.add("first");
        // The collection is taken before any listener is added, yet reflects later changes. Adding
        // the same listener twice counts twice, and one removal drops only one.
        Collection<OnContactChangedListener> view = registry.getUIListeners(OnContactChangedListener.class);
        registry.addUIListener(OnContactChangedListener.class, first);
        registry.addUIListener(OnContactChangedListener.class, first);
        assertEquals(2, view.size());
        registry.removeUIListener(OnContactChangedListener.class, first);
        assertEquals(1, view.size());
        // Each listener type has its own list, so another type stays empty.
        assertTrue(registry.getUIListeners(com.dalrotix.sweettel.main.listener.OnContactPermissionListener.class).isEmpty());
        List<String> order = new ArrayList<>();
        // A task posted from the main thread still waits for the looper, so it runs after "now".
        registry.runOnUiThread(() -> order.add("later"));
        order.add("now");
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("now", "later"), order);
    }
}
