package com.dalrotix.sweettel;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrotix.sweettel.main.activity.MainActivity;
import com.dalrotix.sweettel.main.activity.SignInActivity;
import com.dalrotix.sweettel.sipcore.service.PjSipService;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the start command's example (see README). It plays the host's part and no more: it
 * launches the app's launcher activity, starts each activity and service the app asks for, and
 * runs the main looper for start.seconds (30 by default), printing each activity that comes to the
 * front. Given start.user and start.password, it enters them on the sign-in screen as a user
 * would, then launches the app once more, which lands on the main screen, and prints the dial
 * pad's status text. At the end it writes a picture of the front screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    private Activity front;
    private ServiceController<PjSipService> service;

    private void bringForward(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        front = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("front: " + type.getSimpleName());
    }

    /** Runs the app until the given time, or until an activity of type stopAt comes to the front. */
    private void run(long until, Class<?> stopAt) throws Exception {
        String status = "";
        while (System.currentTimeMillis() < until && (stopAt == null || !stopAt.isInstance(front))) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                bringForward(started);
            }
            Intent startedService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (startedService != null && service == null) {
                service = Robolectric.buildService(PjSipService.class, startedService).create().startCommand(0, 1);
                System.out.println("service: PjSipService");
            }
            if (front instanceof MainActivity) {
                String text = ((TextView) front.findViewById(R.id.acc_status_text)).getText().toString();
                if (!text.equals(status)) {
                    System.out.println("dial pad status: " + (status = text));
                }
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void start() throws Exception {
        long until = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 30);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        bringForward(launcher);
        String user = System.getProperty("start.user");
        run(until, user == null ? null : SignInActivity.class);
        if (front instanceof SignInActivity && user != null) {
            System.out.println("signing in as " + user);
            ((EditText) front.findViewById(R.id.et_pin)).setText(user);
            ((EditText) front.findViewById(R.id.et_password_pin)).setText(System.getProperty("start.password", ""));
            front.findViewById(R.id.btn_login_pin).performClick();
            run(until, MainActivity.class);
            System.out.println("launching the app again");
            bringForward(launcher);
        }
        run(until, null);
        View screen = front.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png (" + front.getClass().getSimpleName() + ")");
        if (service != null) {
            service.destroy();
        }
    }
}
