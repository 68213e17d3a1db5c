/*
 * Runs the sign-in and provisioning flow against the local OperatorServer that Host.startServer
 * starts before each test and points the app at through the sweettel.* system properties. Each
 * test changes one input: the operator code in the provisioning URL, the network state, the geo-IP
 * URL or the password. It then checks what the sign-in or main screen shows and what ZemSettings
 * holds. tearDown resets RxJava's plugin hooks, which one test replaces, then stops the SIP
 * service and the server through Host.stop.
 */
package com.dalrotix.sweettel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrotix.sweettel.main.activity.MainActivity;
import com.dalrotix.sweettel.main.activity.SignInActivity;
import com.dalrotix.sweettel.main.utils.ZemSettings;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {

    @Before
    public void setUp() throws Exception {
        // The app reads the URL properties and needs the server's ports, so they are set before
        // any screen starts.
        Host.startServer();
    }

    @After
    public void tearDown() {
        // One test installs its own RxJava error handler; without the reset it would stay for
        // later tests in the same JVM.
        RxJavaPlugins.reset();
        Host.stop();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in on the sign-in screen and returns the text of the snackbar that the load ends in. */
    private static String snackbarAfterLogin() {
        // Host.login stops once the credentials are sent; the outcome shows as a snackbar on the
        // sign-in screen, found by its text view id.
        SignInActivity signIn = Host.login("8801700000001", "secret1");
        Host.waitFor("snackbar", () -> signIn.findViewById(R.id.snackbar_text) != null);
        return text(signIn, R.id.snackbar_text);
    }

    @Test
    public void signInSavesTheConfigAndShowsHeaderAndBalance() {
        MainActivity main = Host.signIn("8801700000001", "secret1");
        ZemSettings settings = new ZemSettings(main);
        // The saved SIP address comes from the server's config and so carries that server's SIP
        // port.
        assertEquals("127.0.0.1:" + Host.server.sipPort, settings.get_SipIp());
        assertEquals("udp", settings.get_sip_transport());
        assertEquals("Sweettel Dialer", text(main, R.id.header));
        // The balance arrives after the main screen opens, so it is waited for.
        Host.waitFor("balance", () -> text(main, R.id.balance_text).equals("Balance: 12.50"));
    }

    @Test
    public void unknownOperatorCodeIsReported() {
        // An operator code the server does not know must be reported, and the account must stay
        // uncreated.
        System.setProperty("sweettel.provisioning.url", "http://127.0.0.1:" + Host.server.httpPort + "/ad_p/ad_pEx.php?ap=1");
        assertEquals("Incorrect Operator Code", snackbarAfterLogin());
        assertFalse(new ZemSettings(RuntimeEnvironment.getApplication()).isAccountCreated());
    }

    @Test
    public void noNetworkIsReported() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the error is shown without the server being asked.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("No Internet Connection", snackbarAfterLogin());
    }

    @Test
    public void aLoadThatFailsIsReported() {
        // The geo-IP URL gets a path with a space; the failed load is reported as "not_success".
        System.setProperty("sweettel.geoip.url", "http://127.0.0.1:" + Host.server.httpPort + "/json/ bad");
        assertEquals("not_success", snackbarAfterLogin());
    }

    /** Leaves the screen that started a config load, before the load ends. */
    private static void leave(List<Throwable> errors) throws Exception {
        // The dialog is taken before the screen is destroyed, and whether it still shows is read
        // at once. Sleeping and idling then let any late result or RxJava error arrive before the
        // checks.
        Dialog loading = ShadowDialog.getLatestDialog();
        Host.controller.pause().stop().destroy();
        boolean stillLoading = loading.isShowing();
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.emptyList(), errors);
        assertFalse(stillLoading);
    }

    @Test
    public void leavingWhileTheConfigLoadsEndsTheLoad() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava cannot deliver go to this list instead of being thrown, so leave() can
        // assert that none came.
        RxJavaPlugins.setErrorHandler(errors::add);
        Host.login("8801700000001", "secret1");
        leave(errors);
        assertFalse(new ZemSettings(RuntimeEnvironment.getApplication()).isAccountCreated());
        // Second half: on the main screen, the settings tab's login button starts the same load,
        // which is left the same way.
        MainActivity main = Host.mainScreen();
        Host.settingsTab(main).findViewById(R.id.btn_login_pin).performClick();
        leave(errors);
    }

    @Test
    public void settingsTabLogsInAgainAndReRegisters() {
        // With the wrong password the main screen still opens; the SIP registration then reports
        // it.
        MainActivity main = Host.signIn("8801700000001", "wrong");
        Host.waitFor("wrong password", () -> text(main, R.id.acc_status_text).equals("Wrong password"));
        View settingsTab = Host.settingsTab(main);
        ((EditText) settingsTab.findViewById(R.id.et_password_pin)).setText("secret1");
        settingsTab.findViewById(R.id.btn_login_pin).performClick();
        Host.waitFor("registered", () -> text(main, R.id.acc_status_text).equals("Registered"));
        // After a successful login the app switches to the dial pad tab.
        assertTrue(main.bottomNavigationView.getMenu().findItem(R.id.action_dialpad).isChecked());
    }
}
