package com.dalrotix.sweettel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotix.sweettel.calllog.db.DBHandlerCallLog;
import com.dalrotix.sweettel.calllog.utils.StoreCallLog;
import com.dalrotix.sweettel.contacts.fragment.ContactParentFragment;
import com.dalrotix.sweettel.dialpad.CallActivity;
import com.dalrotix.sweettel.main.activity.MainActivity;
import com.dalrotix.sweettel.sipcore.engine.SipProfile;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SipEngineTest {

    @Before
    public void setUp() throws Exception {
        Host.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.acc_status_text)).getText().toString();
    }

    private static int iconColor(View tab) {
        return ((PorterDuffColorFilter) ((ImageView) tab.findViewById(R.id.regStatus)).getColorFilter()).getColor();
    }

    @Test
    public void rightPasswordRegistersAndTintsTheTabsGreen() {
        MainActivity main = Host.signIn("8801700000001", "secret1");
        Host.waitFor("registered", () -> status(main).equals("Registered"));
        int green = main.getResources().getColor(R.color.green_400);
        assertEquals(green, iconColor(ContactParentFragment.homeFragmentStack.get(0).getView()));
    }

    @Test
    public void dialedCallRingsConnectsAndIsLogged() {
        MainActivity main = Host.signIn("8801700000001", "secret1");
        Host.waitFor("registered", () -> status(main).equals("Registered"));
        for (int key : new int[]{R.id.button8, R.id.button8, R.id.button0, R.id.button1, R.id.button9}) {
            main.findViewById(key).performClick();
        }
        ((TextView) main.findViewById(R.id.phonedialpad)).setText("8801900000000");
        main.findViewById(R.id.make_call_button).performClick();
        ActivityController<CallActivity> call = Host.next(main, CallActivity.class);
        TextView state = call.get().findViewById(R.id.callview_callDuration);
        Host.waitFor("ringing", () -> state.getText().toString().equals("Ringing.."));
        Host.waitFor("connected", () -> Host.server.events.contains("answered 8801900000000"));
        Host.waitFor("timer", () -> state.getText().toString().startsWith("00:00:0"));
        call.get().findViewById(R.id.call_hold_button).performClick();
        Host.waitFor("hold", () -> Host.server.events.contains("hold 8801700000001"));
        call.get().findViewById(R.id.call_hold_button).performClick();
        Host.waitFor("unhold", () -> Host.server.events.contains("unhold 8801700000001"));
        call.get().findViewById(R.id.callview_hangup_button).performClick();
        Host.waitFor("bye", () -> Host.server.events.contains("bye 8801700000001"));
        assertTrue(call.get().isFinishing());
        ArrayList<StoreCallLog> log = new DBHandlerCallLog(main).getLogByNumber("8801900000000");
        assertEquals(1, log.size());
        assertEquals("Dialed call", log.get(0).getCallType());
        assertTrue(log.get(0).getDuration(), log.get(0).getDuration().compareTo("00:00:00") > 0);
    }
}
