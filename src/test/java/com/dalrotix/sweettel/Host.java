package com.dalrotix.sweettel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalrotix.sweettel.main.activity.MainActivity;
import com.dalrotix.sweettel.main.activity.SignInActivity;
import com.dalrotix.sweettel.main.activity.SplashScreen;
import com.dalrotix.sweettel.main.fragment.SigninFragment;
import com.dalrotix.sweettel.main.utils.ZemSettings;
import com.dalrotix.sweettel.sipcore.engine.SipProfile;
import com.dalrotix.sweettel.sipcore.service.PjSipService;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import operator.OperatorServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the host's part for the tests: Robolectric records the activities and services the app
 * starts, and this starts them, as Android would; it also runs the stand-in servers of stubs/.
 */
public class Host {
    public static OperatorServer server;
    public static ServiceController<PjSipService> service;
    /** The activity that next() started last, for a test that closes it. */
    public static ActivityController<?> controller;

    public static void startServer() throws Exception {
        server = new OperatorServer(new File("stubs/data"), 0, 0);
        System.setProperty("sweettel.geoip.url", "http://127.0.0.1:" + server.httpPort + "/json/");
        System.setProperty("sweettel.provisioning.url", "http://127.0.0.1:" + server.httpPort + "/ad_p/ad_pEx.php?ap=71202");
        DeviceContacts.install();
        // The device's sound can't play here: the ringtone is known to the player as one second long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dalrotix.sweettel/2131165184"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public static void stop() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        SipProfile.getInstance().setCall(null);
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            // Other intents, such as permission requests, are passed over.
            Intent intent = shadowOf(from).getNextStartedActivity();
            while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName()))) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            found[0] = intent;
            return intent != null;
        });
        ActivityController<T> started = Robolectric.buildActivity(type, found[0]).setup();
        controller = started;
        return started;
    }

    /** Starts the SIP service once the app asked for it. */
    public static void startService(Activity from) {
        Intent intent = shadowOf(from.getApplication()).getNextStartedService();
        assertEquals(PjSipService.class.getName(), intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(PjSipService.class, intent).create().startCommand(0, 1);
        }
    }

    /** From the app's start: the splash, then the sign-in screen with these credentials entered and sent. */
    public static SignInActivity login(String user, String password) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignInActivity signIn = next(splash, SignInActivity.class).get();
        ((EditText) signIn.findViewById(R.id.et_pin)).setText(user);
        ((EditText) signIn.findViewById(R.id.et_password_pin)).setText(password);
        signIn.findViewById(R.id.btn_login_pin).performClick();
        return signIn;
    }

    /** Signs in, then opens the main screen and the SIP service the sign-in started. */
    public static MainActivity signIn(String user, String password) {
        SignInActivity signIn = login(user, password);
        waitFor("the main screen", signIn::isFinishing);
        startService(signIn);
        MainActivity main = next(signIn, MainActivity.class).get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** From the app's start, once an account was created: the splash, then the main screen. */
    public static MainActivity mainScreen() {
        ZemSettings settings = new ZemSettings(RuntimeEnvironment.getApplication());
        settings.setIsAccountCreated(true);
        settings.save();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity main = next(splash, MainActivity.class).get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Opens the settings tab and returns its view. */
    public static View settingsTab(MainActivity main) {
        main.bottomNavigationView.setSelectedItemId(R.id.action_settings);
        shadowOf(getMainLooper()).idle();
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SigninFragment).findFirst().get().getView();
    }
}
