package com.dalrotix.sweettel.dialpad;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.dalrotix.sweettel.main.utils.ZemSettings;

/**
 * Plays a key's DTMF tone and a short vibration as the user dials, each as ZemSettings allows.
 * Both settings are read at resume; the tone generator exists between resume and pause. Keys are
 * 0-9 for the digits, 10 for pound and 11 for star.
 */
public class DialingFeedback {

    private static final int TONE_LENGTH_MS = 150;
    private static final int VIBRATE_LENGTH_MS = 30;
    private final Context context;
    private final int toneStream;
    private ToneGenerator toneGenerator;
    private boolean vibrationOn;

    public DialingFeedback(Context context, boolean inCall) {
        this.context = context;
        // In a call the tone goes with the call's audio; on the dial pad it uses the DTMF stream.
        this.toneStream = inCall ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_DTMF;
    }

    public void resume() {
        ZemSettings settings = new ZemSettings(context);
        vibrationOn = settings.getIsVibrationOn();
        if (toneGenerator == null && settings.getIsSoundOn()) {
            toneGenerator = new ToneGenerator(toneStream, 80);
        }
    }

    public void pause() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    public void giveFeedback(int key) {
        if (toneGenerator != null) {
            int tone = key;
            if (key == 10) {
                tone = ToneGenerator.TONE_DTMF_P;
            } else if (key == 11) {
                tone = ToneGenerator.TONE_DTMF_S;
            }
            toneGenerator.startTone(tone, TONE_LENGTH_MS);
        }
        hapticFeedback();
    }

    public void hapticFeedback() {
        if (vibrationOn) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_LENGTH_MS);
        }
    }
}
