/*
 * Shows the splash layout for SPLASH_TIME_OUT milliseconds, then opens MainActivity if the saved
 * account-created flag is set, or SignInActivity if it is not. That flag is set by
 * SignInActivity.startMainActivity. The splash finishes itself either way, so Back never returns
 * to it.
 */
package com.dalrotix.sweettel.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.main.utils.ZemSettings;

public class SplashScreen extends Activity {
    /**
     * The delay in milliseconds before moving on from the splash screen.
     */
    private static int SPLASH_TIME_OUT = 1000;
    ZemSettings settings;
    /**
     * Holds the delayed move on, so that leaving the splash early cancels it.
     */
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        settings = new ZemSettings(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i;
                if (settings.isAccountCreated()) {
                    i = new Intent(getApplicationContext(), MainActivity.class);
                    // REORDER_TO_FRONT brings back an existing MainActivity instance instead of
                    // starting a second one.
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                } else {
                    i = new Intent(SplashScreen.this, SignInActivity.class);
                    startActivity(i);
                }
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
