/*
 * Drives the app's screens under Robolectric against a server that Host starts before each test
 * and stops after it, checking the sign-in status text, the tint of the registration icons,
 * outgoing and incoming calls, in-call controls and the call log. Most tests sign in through
 * registered(), then call with dial(), which types a number and clicks the call button, and take
 * the CallActivity that Host.next hands back. Checks on the server side wait with Host.waitFor for
 * exact strings in Host.server.events, so the event wording the server writes is part of each
 * test's contract.
 */
package com.dalrotix.sweettel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotix.sweettel.calllog.db.DBHandlerCallLog;
import com.dalrotix.sweettel.calllog.utils.StoreCallLog;
import com.dalrotix.sweettel.calllog.fragment.CallLogParentFragment;
import com.dalrotix.sweettel.contacts.fragment.ContactParentFragment;
import com.dalrotix.sweettel.dialpad.CallActivity;
import com.dalrotix.sweettel.main.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SipEngineTest {

    /**
     * The RECORD_AUDIO grant is made on the application shadow before any activity starts, so
     * every sign-in and call below runs with the permission already held.
     */
    @Before
    public void setUp() throws Exception {
        Host.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so the next test's setUp starts its own
        // server.
        Host.stop();
    }

    /**
     * Tests compare this text with exact strings such as "Registered", "Wrong password" and "User
     * not found".
     */
    private static String status(MainActivity main) {
        return ((TextView) main.findViewById(R.id.acc_status_text)).getText().toString();
    }

    /** Signs in and waits until the dial pad shows the account registered. */
    private static MainActivity registered(String user, String password) {
        MainActivity main = Host.signIn(user, password);
        Host.waitFor("registered", () -> status(main).equals("Registered"));
        return main;
    }

    /**
     * Reads the colour of the PorterDuffColorFilter set on the tab's regStatus image; a tab with
     * no filter set fails here with a NullPointerException rather than an assertion.
     */
    private static int iconColor(View tab) {
        return ((PorterDuffColorFilter) ((ImageView) tab.findViewById(R.id.regStatus)).getColorFilter()).getColor();
    }

    @Test
    public void rightPasswordRegistersAndTintsTheTabsGreen() {
        MainActivity main = registered("8801700000001", "secret1");
        int green = main.getResources().getColor(R.color.green_400);
        // Each tab is checked through the first fragment in its static homeFragmentStack, so these
        // lines rely on that fragment's view having been created by the time registration is
        // shown.
        assertEquals(green, iconColor(ContactParentFragment.homeFragmentStack.get(0).getView()));
        assertEquals(green, iconColor(CallLogParentFragment.homeFragmentStack.get(0).getView()));
        assertEquals(green, iconColor(Host.settingsTab(main)));
    }

    @Test
    public void dialedCallRingsConnectsAndIsLogged() throws Exception {
        MainActivity main = registered("8801700000001", "secret1");
        // dial() later replaces the dial pad text with setText, so the number actually called is
        // the one passed to dial, not these key presses.
        for (int key : new int[]{R.id.button8, R.id.button8, R.id.button0, R.id.button1, R.id.button9}) {
            main.findViewById(key).performClick();
        }
        // The first call since the app started: the proximity sensor turns the screen off near the face.
        Field last = CallActivity.class.getDeclaredField("lastCallInfo");
        last.setAccessible(true);
        last.set(null, null);
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the call starts so the activity has a proximity sensor to
        // register with, which the next assertion checks.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        ActivityController<CallActivity> call = dial(main, "8801900000000");
        assertTrue(shadowOf(sensors).hasListener(call.get(), proximity));
        // A reading of 0 puts an object right at the sensor; the activity is then expected to hold
        // the newest wake lock, which must be released again once the activity is destroyed.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        TextView state = call.get().findViewById(R.id.callview_callDuration);
        Host.waitFor("ringing", () -> state.getText().toString().equals("Ringing.."));
        // The server rings and answers on its own timer, so the answer is only awaited here, never
        // triggered.
        Host.waitFor("connected", () -> Host.server.events.contains("answered 8801900000000"));
        // A prefix of "00:00:0" accepts any of the first ten seconds the timer shows, e.g.
        // "00:00:03".
        Host.waitFor("timer", () -> state.getText().toString().startsWith("00:00:0"));
        // The same button toggles: the first click must produce the server's hold event for the
        // caller, the second its unhold event.
        call.get().findViewById(R.id.call_hold_button).performClick();
        Host.waitFor("hold", () -> Host.server.events.contains("hold 8801700000001"));
        call.get().findViewById(R.id.call_hold_button).performClick();
        Host.waitFor("unhold", () -> Host.server.events.contains("unhold 8801700000001"));
        call.get().findViewById(R.id.callview_hangup_button).performClick();
        Host.waitFor("bye", () -> Host.server.events.contains("bye 8801700000001"));
        assertTrue(call.get().isFinishing());
        // The lifecycle is driven to destroy by hand so the wake lock release can be checked on
        // the next line.
        call.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        ArrayList<StoreCallLog> log = new DBHandlerCallLog(main).getLogByNumber("8801900000000");
        assertEquals(1, log.size());
        assertEquals("Dialed call", log.get(0).getCallType());
        // The duration is compared as a string, which orders correctly because it is fixed-width
        // and zero-padded: "00:00:03" compares greater than "00:00:00". The duration itself is the
        // failure message.
        assertTrue(log.get(0).getDuration(), log.get(0).getDuration().compareTo("00:00:00") > 0);
    }

    private static ActivityController<CallActivity> dial(MainActivity main, String number) {
        ((TextView) main.findViewById(R.id.phonedialpad)).setText(number);
        main.findViewById(R.id.make_call_button).performClick();
        // Host.next picks up the CallActivity that the click asked to start.
        return Host.next(main, CallActivity.class);
    }

    @Test
    public void wrongPasswordShowsItsText() {
        MainActivity main = Host.signIn("8801700000001", "wrong");
        Host.waitFor("wrong password", () -> status(main).equals("Wrong password"));
        // Only the call log tab's tint is checked for the failed sign-in, against red_400.
        assertEquals(main.getResources().getColor(R.color.red_400), iconColor(CallLogParentFragment.homeFragmentStack.get(0).getView()));
    }

    @Test
    public void unknownUserShowsItsText() {
        MainActivity main = Host.signIn("8801799999999", "secret1");
        Host.waitFor("user not found", () -> status(main).equals("User not found"));
    }

    @Test
    public void unlistedNumberEndsTheCallAsNotFound() {
        MainActivity main = registered("8801700000001", "secret1");
        // "123" is not a number the server routes, so it ends the call itself and the activity has
        // to finish on its own.
        CallActivity call = dial(main, "123").get();
        Host.waitFor("not found", () -> call.isFinishing());
        assertEquals("Number not found", ((TextView) call.findViewById(R.id.callview_callDuration)).getText().toString());
    }

    @Test
    public void emptyBalanceEndsTheCallAsPaymentRequired() {
        // A second account whose balance makes the server refuse the call.
        MainActivity poor = registered("8801700000002", "secret2");
        CallActivity unpaid = dial(poor, "8801900000000").get();
        Host.waitFor("payment required", () -> unpaid.isFinishing());
        assertEquals("Payment Required", ((TextView) unpaid.findViewById(R.id.callview_callDuration)).getText().toString());
    }

    @Test
    public void inCallControlsReachTheAudioAndTheServer() {
        MainActivity main = registered("8801700000001", "secret1");
        CallActivity call = dial(main, "8801900000000").get();
        Host.waitFor("connected", () -> Host.server.events.contains("answered 8801900000000"));
        AudioManager audio = (AudioManager) call.getSystemService(android.content.Context.AUDIO_SERVICE);
        call.findViewById(R.id.call_mute_button).performClick();
        call.findViewById(R.id.call_loudSpeaker_button).performClick();
        // Both states are read back from the AudioManager the activity uses, not from the buttons.
        assertTrue(audio.isMicrophoneMute());
        assertTrue(audio.isSpeakerphoneOn());
        call.findViewById(R.id.call_dtmf_button).performClick();
        // Idling the main looper lets the dialog fragment transaction commit; without it
        // findFragmentByTag would return null.
        shadowOf(getMainLooper()).idle();
        DialogFragment keypad = (DialogFragment) call.getSupportFragmentManager().findFragmentByTag("dialog");
        keypad.getDialog().findViewById(R.id.button5).performClick();
        keypad.getDialog().findViewById(R.id.buttonpound).performClick();
        // Only the later pound key is awaited, and the 5, pressed first, is then expected to be in
        // the event list already.
        Host.waitFor("dtmf", () -> Host.server.events.contains("dtmf 8801700000001 #"));
        assertTrue(Host.server.events.contains("dtmf 8801700000001 5"));
    }

    @Test
    public void ivrButtonCallsTheConfigsIvrNumber() {
        MainActivity main = registered("8801700000001", "secret1");
        main.findViewById(R.id.ivr_button).performClick();
        // The result is not used; the call is made so the started CallActivity is set up and
        // places the call.
        Host.next(main, CallActivity.class);
        Host.waitFor("ivr call", () -> Host.server.events.contains("call 8801700000001>IVR"));
    }

    /** Drags the incoming call's handle onto the answer (right) or reject (left) side. */
    private static void drag(CallActivity call, int target) {
        View container = call.findViewById(R.id.container_accept);
        View handle = call.findViewById(R.id.image_accept);
        View side = call.findViewById(target);
        // Centres of the handle and target, e.g. a handle with left 100 and width 40 gives x =
        // 120; y stays the handle's centre for the whole drag.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = handle.getTop() + handle.getHeight() / 2f;
        float toX = side.getLeft() + side.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down on the handle, then move and up on the target side's centre, 50 ms apart, are all
        // sent to the container that holds the handle.
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static CallActivity ring(MainActivity main) throws Exception {
        Host.server.ring("8801700000001", "8801555000111");
        CallActivity call = Host.next(main, CallActivity.class).get();
        // A visible accept container marks the activity as showing an incoming call.
        assertEquals(View.VISIBLE, call.findViewById(R.id.container_accept).getVisibility());
        return call;
    }

    @Test
    public void incomingCallIsAnsweredByDragRightAndRejectedByDragLeft() throws Exception {
        MainActivity main = registered("8801700000001", "secret1");
        CallActivity call = ring(main);
        drag(call, R.id.container_right);
        Host.waitFor("answered", () -> Host.server.events.contains("answered by 8801700000001"));
        TextView state = call.findViewById(R.id.callview_callDuration);
        // Waiting for "00:00:01" proves the timer counted at least one second after the drag
        // answered the call.
        Host.waitFor("timer", () -> state.getText().toString().startsWith("00:00:01"));
        // The server ends the answered call with a BYE, so the activity must finish without a
        // local hang-up.
        Host.server.hangUpAll();
        Host.waitFor("ended", call::isFinishing);
        CallActivity second = ring(main);
        drag(second, R.id.container_left);
        // Dragging left must make the app reject with 486.
        Host.waitFor("rejected", () -> Host.server.events.contains("rejected 486 by 8801700000001"));
        Host.waitFor("ended", second::isFinishing);
        ArrayList<StoreCallLog> log = new DBHandlerCallLog(main).getLogByNumber("8801555000111");
        // The assertions expect getLogByNumber to list the later, rejected call first, logged as
        // missed, and the answered one after it.
        assertEquals("Missed call", log.get(0).getCallType());
        assertEquals("Incoming call", log.get(1).getCallType());
    }
}
