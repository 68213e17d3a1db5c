/*
 * Drives the app's screens and helpers under Robolectric without a SIP server. Each test builds an
 * activity, receiver or database, acts on it through its views or methods, and checks the services
 * and activities started or stopped, the dialogs, toasts, tones and vibration. All tests share the
 * Robolectric application and its ZemSettings. Where a setting matters, the test writes it before
 * building the screen, and Host.mainScreen() supplies the main activity.
 */
package com.dalrotix.sweettel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrotix.sweettel.calllog.db.DBHandlerCallLog;
import com.dalrotix.sweettel.calllog.utils.StoreCallLog;
import com.dalrotix.sweettel.main.activity.MainActivity;
import com.dalrotix.sweettel.main.activity.SignInActivity;
import com.dalrotix.sweettel.main.activity.SplashScreen;
import com.dalrotix.sweettel.main.utils.BootCompletedReceiver;
import com.dalrotix.sweettel.main.utils.CustomDialouge;
import com.dalrotix.sweettel.main.utils.SmsReceiver;
import com.dalrotix.sweettel.main.utils.StaticVars;
import com.dalrotix.sweettel.main.utils.ZemSettings;
import com.dalrotix.sweettel.sipcore.service.PjSipService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** The jobs that need no server: start, main screen, dial pad, boot, SMS, call-log store, dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * The Robolectric application; its shadow records started and stopped services and granted
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashOpensSignInUntilAnAccountIsCreated() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Runs any main-looper work posted up to one second ahead, which must happen before the
        // splash opens the next screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // With no account saved, the next screen is sign-in, and the splash finishes itself.
        assertEquals(SignInActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Host.mainScreen();
    }

    @Test
    public void signInButtonNeedsTwoCharactersInBothFieldsAndBackCloses() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText number = signIn.findViewById(R.id.et_pin);
        EditText password = signIn.findViewById(R.id.et_password_pin);
        View login = signIn.findViewById(R.id.btn_login_pin);
        // Both fields need at least two characters: "12" with "a" stays disabled, "12" with "ab"
        // enables the button, and "1" disables it again.
        number.setText("12");
        password.setText("a");
        assertFalse(login.isEnabled());
        password.setText("ab");
        assertTrue(login.isEnabled());
        number.setText("1");
        assertFalse(login.isEnabled());
        signIn.onBackPressed();
        // Looper time lets posted work run; back on sign-in both stops PjSipService and finishes
        // the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(PjSipService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void tabsSwitchBackAsksToExitAndExitStops() {
        ZemSettings settings = new ZemSettings(app);
        // Saved before the main screen is built, so the settings it reads hold a server address
        // with a port.
        settings.set_SipIp("127.0.0.1:5070");
        settings.save();
        MainActivity main = Host.mainScreen();
        assertEquals(PjSipService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The pager opens on the dial pad, item 1.
        assertEquals(1, pager.getCurrentItem());
        // Tab order equals pager index: contacts 0, dial pad 1, calls 2, settings 3.
        int[] tabs = {R.id.action_contacts, R.id.action_dialpad, R.id.action_calls, R.id.action_settings};
        for (int i = 0; i < tabs.length; i++) {
            main.bottomNavigationView.setSelectedItemId(tabs[i]);
            assertEquals(i, pager.getCurrentItem());
        }
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Exit Dialer", ((TextView) exit.findViewById(R.id.title)).getText().toString());
        // Confirming exit finishes the activity, saves the exited flag and stops the service; the
        // boot test depends on that same flag.
        exit.findViewById(R.id.ok).performClick();
        assertTrue(main.isFinishing());
        assertTrue(new ZemSettings(app).getIsExited());
        assertEquals(PjSipService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void settingsMenuActions() {
        MainActivity main = Host.mainScreen();
        main.showAboutUs();
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_appversion)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.about_description)).getText().toString().startsWith("Sweettel lets you call"));
        main.showPrivacyPolicy();
        assertEquals("http://www.voipapp.example/privacy_policy", shadowOf(main).getNextStartedActivity().getDataString());
        main.downloadPointers();
        assertEquals("market://details?id=com.kolpolok.pointers", shadowOf(main).getNextStartedActivity().getDataString());
        // After checkActivities(true), starting an activity with no match throws in Robolectric,
        // so the second downloadPointers call must handle that or the test fails.
        shadowOf(app).checkActivities(true); // no store app on this device
        main.downloadPointers();
        main.quitApp();
        assertEquals("Do you really want to exit?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void dialPadKeysDeleteRecallAndEmptyCall() {
        ZemSettings settings = new ZemSettings(app);
        // Set before the screen is built, because DialingFeedback reads the vibration setting at
        // resume.
        settings.setIsVibrationOn(true);
        settings.save();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Host.mainScreen();
        EditText pad = main.findViewById(R.id.phonedialpad);
        // Keys insert at the cursor: with "123" and the cursor after "1", pressing 9, # and *
        // gives "19#*23".
        pad.setText("123");
        pad.setSelection(1);
        main.findViewById(R.id.button9).performClick();
        main.findViewById(R.id.buttonpound).performClick();
        main.findViewById(R.id.buttonstar).performClick();
        assertEquals("19#*23", pad.getText().toString());
        List<Integer> tones = new ArrayList<>();
        for (ShadowToneGenerator.Tone tone : ShadowToneGenerator.getPlayedTones()) {
            tones.add(tone.type());
        }
        // Tones were played although sound was never set, so sound is on by default; # and * give
        // the pound and star DTMF tones, as keys 10 and 11 do in DialingFeedback.
        assertEquals(Arrays.asList(ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_P, ToneGenerator.TONE_DTMF_S), tones);
        // Delete removes the character before the cursor: at position 2 of "19#*23" it drops the
        // 9.
        pad.setSelection(2);
        main.findViewById(R.id.deletePhonepadDigit).performClick();
        assertEquals("1#*23", pad.getText().toString());
        // A long press on delete clears the whole field.
        main.findViewById(R.id.deletePhonepadDigit).performLongClick();
        assertEquals("", pad.getText().toString());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // A long press on 0 types "+".
        main.findViewById(R.id.button0).performLongClick();
        assertEquals("+", pad.getText().toString());
        pad.setText("");
        // With an empty pad and no last number, the call button only shows a toast; once a last
        // dialed number is saved, the same button fills the pad with it.
        main.findViewById(R.id.make_call_button).performClick();
        assertEquals("No number to dial", ShadowToast.getTextOfLatestToast());
        settings.setLastDialedNumber("8801900000000");
        settings.save();
        main.findViewById(R.id.make_call_button).performClick();
        assertEquals("8801900000000", pad.getText().toString());
        // The carried number is trimmed and placed in the pad when the dial-pad tab is selected
        // again.
        StaticVars.carryNum = " 8801700000002 ";
        main.bottomNavigationView.setSelectedItemId(R.id.action_calls);
        main.bottomNavigationView.setSelectedItemId(R.id.action_dialpad);
        assertEquals("8801700000002", pad.getText().toString());
    }

    @Test
    public void bootStartsTheServiceUnlessTheUserExited() {
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(PjSipService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ZemSettings settings = new ZemSettings(app);
        settings.setIsExited(true);
        settings.save();
        // After the exited flag is saved, the same broadcast starts nothing.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Turns hex text into bytes, two digits per byte; an odd trailing digit is dropped.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    @Test
    public void smsBodyReachesTheBoundListener() {
        List<String> bodies = new ArrayList<>();
        // The bound listener gets each decoded body; after binding null, the second broadcast must
        // still not throw.
        SmsReceiver.bindListener(bodies::add);
        Bundle extras = new Bundle();
        // A GSM SMS-DELIVER whose 7-bit text is "hellohello".
        extras.putSerializable("pdus", new Object[]{hex("07917283010010F5040BC87238880900F10000993092516195800AE8329BFD4697D9EC37")});
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras);
        new SmsReceiver().onReceive(app, sms);
        assertEquals(Collections.singletonList("hellohello"), bodies);
        SmsReceiver.bindListener(null);
        new SmsReceiver().onReceive(app, sms);
    }

    /**
     * The name is derived from the number, so "111" gives "N111"; the id is left unset.
     */
    private static StoreCallLog entry(String number, String type) {
        StoreCallLog log = new StoreCallLog();
        log.setName("N" + number);
        log.setNumber(number);
        log.setDatetime("18/12/2026 10:00 AM");
        log.setCallType(type);
        log.setDuration("00:00:03");
        return log;
    }

    @Test
    public void callLogStoreCalls() {
        DBHandlerCallLog db = new DBHandlerCallLog(app);
        // An empty table reports 0 as its last row id.
        assertEquals(0, db.getLastRowID());
        db.add(entry("111", "Dialed call"));
        db.add(entry("222", "Missed call"));
        db.add(entry("111", "Incoming call"));
        assertEquals(3, db.getLastRowID());
        // Three rows are stored, but getAllData gives two, one per distinct number: 111 and 222.
        assertEquals(2, db.getAllData().size());
        List<StoreCallLog> calls = db.getLogByNumber("111");
        // getLogByNumber lists the newest first: the later Incoming call comes before the Dialed
        // call.
        assertEquals("Incoming call", calls.get(0).getCallType());
        assertEquals("00:00:03", calls.get(0).getDuration());
        // An entry with an empty call type still matches 222.
        assertTrue(db.checkDataIfExist(entry("222", "")));
        StoreCallLog changed = calls.get(1);
        changed.setCallType("Missed call");
        // updateData reports one changed row for the record read back from the table.
        assertEquals(1, db.updateData(changed));
        assertEquals("Missed call", db.getLogByNumber("111").get(1).getCallType());
        // Deleting the newest 111 entry leaves one.
        db.deleteSingleData(calls.get(0));
        assertEquals(1, db.getLogByNumber("111").size());
        db.deleteAll();
        assertFalse(db.checkDataIfExist(entry("222", "")));
        db.add(entry("333", "Dialed call"));
        // Upgrading from version 1 to 2 leaves the table empty, so the last row id reads 0 again.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.getLastRowID());
    }

    @Test
    public void customDialogsShowTheirTextsAndOkCallsBack() {
        MainActivity main = Host.mainScreen();
        // With the flag false, the cancel button stays invisible, and ok closes the dialog.
        CustomDialouge.AlertDialog(main, false, "Title", "Message", "No", "Fine");
        Dialog plain = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, plain.findViewById(R.id.cancel).getVisibility());
        assertEquals("Fine", ((TextView) plain.findViewById(R.id.ok)).getText().toString());
        plain.findViewById(R.id.ok).performClick();
        assertFalse(plain.isShowing());
        List<String> okPressed = new ArrayList<>();
        // Cancel dismisses without calling back; only ok adds to okPressed.
        CustomDialouge.AlertDialogWithCallBack(main, true, "T", "M", "Cancel", "Yes", okPressed::add);
        Dialog withCallBack = ShadowDialog.getLatestDialog();
        withCallBack.findViewById(R.id.cancel).performClick();
        assertTrue(okPressed.isEmpty());
        CustomDialouge.AlertDialogWithCallBack(main, true, "T", "M", "Cancel", "Yes", okPressed::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(1, okPressed.size());
    }
}
