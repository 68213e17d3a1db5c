/*
 * Runs the screen for a single SIP call, either outgoing or incoming. onCreate binds the views and
 * records the start time. For an outgoing call it places the call; for an incoming call it shows a
 * drag-to-answer control and a ringtone. It then registers with PjSipService as the call listener.
 * State changes arrive through notifyCallState, which posts updateCallState to the UI thread and
 * starts or stops the one-second duration timer. On disconnect, updateCallState restores audio,
 * writes a call-log entry, clears the shared call and finishes. The SipProfile singleton's current
 * call and the static lastCallInfo are shared state; lastCallInfo also decides whether the
 * proximity sensor drives the screen-off wake lock.
 */
package com.dalrotix.sweettel.dialpad;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.calllog.db.DBHandlerCallLog;
import com.dalrotix.sweettel.calllog.utils.StoreCallLog;
import com.dalrotix.sweettel.contacts.utils.ContactUtils;
import com.dalrotix.sweettel.contacts.utils.StoredContacts;
import com.dalrotix.sweettel.main.utils.Connectivity;
import com.dalrotix.sweettel.main.utils.UserPermission;
import com.dalrotix.sweettel.main.utils.ZemSettings;
import com.dalrotix.sweettel.sipcore.engine.SipProfile;
import com.dalrotix.sweettel.sipcore.service.PjSipService;
import com.skyfishjy.library.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

public class CallActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, PjSipService.CallListener {

    @Bind(R.id.callview_callerName)
    TextView callerName;
    @Bind(R.id.callview_callDuration)
    TextView callStatusView;
    @Bind(R.id.icon)
    CircleImageView calleePhoto;
    @Bind(R.id.callview_hangup_button)
    ImageButton hangupButton;
    @Bind(R.id.call_loudSpeaker_button)
    Button loudSpeakerButton;
    @Bind(R.id.call_mute_button)
    Button muteButton;
    @Bind(R.id.call_dtmf_button)
    Button dtmfButton;
    @Bind(R.id.container_accept)
    ConstrainedDragAndDropView containerAccept;
    @Bind(R.id.image_accept)
    View imageAccept;
    @Bind(R.id.content)
    RippleBackground rippleBackground;
    @Bind(R.id.container_call_control)
    LinearLayout containerCallControl;
    @Bind(R.id.call_hold_button)
    Button callHoldButton;
    /**
     * These three flags track the toggle buttons. Each toggle method flips its flag and swaps the
     * button's top drawable together, so the flag and the icon must change in the same place.
     */
    boolean speakerOn = false;
    boolean muted = false;
    boolean onHold = false;

    /**
     * Holds the last formatted duration and is updated on each timer tick. updateCallLog reads it
     * and resets it, so an incoming call that never ticked is logged as missed.
     */
    private String CallDuration = "00:00:00";
    /**
     * Counts seconds since the first tick. It is never reset while the activity lives.
     */
    private int time_counter = 0;
    private AudioManager audio;
    /**
     * These fields are static, so all instances share them. Each onCreate overwrites them through
     * setupSensorAndWakeLock.
     */
    private static Sensor mSensor;
    private static SensorManager mSensorManager;
    private static PowerManager powerManager;
    /**
     * This is the default wake-lock type. setupSensorAndWakeLock replaces it with the value read
     * by reflection when that lookup succeeds.
     */
    private int wakeLockType = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
    private String CallInitiatedTime = "";
    /**
     * Within this class, handler_ is only ever set to null, in onDestroy.
     */
    public static Handler handler_;
    /**
     * Created only for incoming calls, in startRingtone. It stays null for outgoing calls, which
     * is why onDestroy checks for null.
     */
    MediaPlayer ringtonePlayer;
    private static PowerManager.WakeLock wakeLock;
    /**
     * Static, so it outlives a single activity instance. Null means no call is known:
     * registerSensor then does nothing and onSensorChanged unregisters the sensor.
     */
    private static CallInfo lastCallInfo;
    /**
     * Fallback status text. updateCallState shows it whenever a state produces no text of its own,
     * for example an early state whose status code is neither 180 nor 183.
     */
    String callStatusText = "Calling..";
    Animation shakeAnimation;
    AdView adView;

    private Handler timerHandler = new Handler();
    /**
     * Each run adds one second, reformats the duration, updates the view, and schedules itself one
     * second later. After 3725 runs the view shows 01:02:05. The null check stops the reschedule
     * once onDestroy has cleared timerHandler.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            time_counter++;
            CallDuration = ConvertSecondToHHMMString(time_counter);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callStatusView.setVisibility(View.VISIBLE);
                    callStatusView.setText("" + ConvertSecondToHHMMString(time_counter));
                }
            });
            if (timerHandler != null) {
                timerHandler.postDelayed(this, 1000);
            }

        }
    };


    /**
     * The seconds are treated as an offset from the epoch and formatted in UTC, so HH:mm:ss reads
     * as elapsed time: 3725 gives "01:02:05". Counts of 86400 or more wrap back to 00:00:00,
     * because days are not shown.
     */
    private String ConvertSecondToHHMMString(int seconds) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(seconds * 1000L));
    }


    /**
     * Reduces a SIP URI to its user part, then shows the matching contact's name and large photo
     * when READ_CONTACTS is granted; otherwise it shows the number. Any exception is printed and
     * swallowed, leaving the views as they were.
     */
    private void UpdateUI(String callerNumber) {

        try {
            String CallerNumber = formatPhoneNumber(callerNumber);
            String permission[] = {Manifest.permission.READ_CONTACTS};
            ContactUtils contactUtils = new ContactUtils(this);

            if (hasPermissions(this, permission)) {

                String contactName = contactUtils.getName(CallerNumber);
                // An empty name is treated the same as a missing one, so the number is shown
                // instead.
                if (contactName != null && !contactName.equals("")) {

                    callerName.setText(contactName);
                } else {
                    callerName.setText(CallerNumber);
                }
                Bitmap image = contactUtils.getLargeContactsPhoto(CallerNumber);
                // Without a stored photo, the image view keeps whatever the layout set.
                if (image != null) {
                    calleePhoto.setImageBitmap(image);
                }
            } else {
                callerName.setText(CallerNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * enables/disables the mute button for a call
     */
    private void enableMuteButton() {
        if (muted == false) {
            audio.setMicrophoneMute(true);
            Drawable muteOn = getResources().getDrawable(R.mipmap.ic_mute_on);
            muteButton.setCompoundDrawablesWithIntrinsicBounds(null, muteOn, null, null);
            muted = true;

        } else {
            audio.setMicrophoneMute(false);
            muted = false;
            Drawable mute = getResources().getDrawable(R.mipmap.ic_mute);
            muteButton.setCompoundDrawablesWithIntrinsicBounds(null, mute, null, null);
        }
    }

    /**
     * enables/disables the loudspeaker for a call
     */
    private void enableSpeakerPhone() {
        if (speakerOn == false) {

            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            Drawable speakerOff = getResources().getDrawable(R.mipmap.ic_speaker_off);
            loudSpeakerButton.setCompoundDrawablesWithIntrinsicBounds(null, speakerOff, null, null);
            audio.setSpeakerphoneOn(true);
            speakerOn = true;

        } else {
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            Drawable speakerOff = getResources().getDrawable(R.mipmap.ic_speaker);
            loudSpeakerButton.setCompoundDrawablesWithIntrinsicBounds(null, speakerOff, null, null);
            audio.setSpeakerphoneOn(false);
            speakerOn = false;

        }

    }

    private String formatPhoneNumber(String dialNumber) {

        // The pattern accepts an optional quoted display name, an optional angle bracket, the sip:
        // or sips: scheme, a user part and a host. matches() requires the whole string to fit.
        Pattern pattern = Pattern
                .compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
        Matcher matcher = pattern.matcher(dialNumber);

        // The non-empty user part wins; next comes the display name; otherwise the input is
        // returned unchanged. `"Desk" <sip:1234@host>` gives 1234, and a plain 1234 does not
        // match, so it is returned as-is.
        if (matcher.matches()) {

            if (!TextUtils.isEmpty(matcher.group(2))) {
                dialNumber = matcher.group(2);
            } else if (!TextUtils.isEmpty(matcher.group(1))) {
                dialNumber = matcher.group(1);
            }
        }

        return dialNumber;
    }

    /**
     * Below API 23, or with a null context or array, this returns true without checking. Otherwise
     * it returns false at the first permission not granted. An empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void showDialpad(int id) {
        // The call id is passed so that tones typed in the dialog go to this call.
        DialogFragment newFragment = DtmfDialogFragment.newInstance(id);
        newFragment.show(getSupportFragmentManager(), "dialog");
    }


    /**
     * Builds one log entry. The name comes from the stored contact or falls back to the number.
     * The type is "Dialed call" for every outgoing call; an incoming call is "Missed call" when
     * its duration is still 00:00:00 and "Incoming call" otherwise.
     */
    private void updateCallLog(CallInfo ci) {
        Log.e("inserted number--", ci.getRemoteUri() + "-duration-" + CallDuration);

        String Number = formatPhoneNumber(ci.getRemoteUri());
        String currentCallDuration = CallDuration;
        // The duration is copied before the reset, so this entry keeps its value while the shared
        // field starts from zero again.
        CallDuration = "00:00:00";
        StoreCallLog callLog = new StoreCallLog();
        StoredContacts storedContacts = ContactUtils.getContactNameAndPhotoUri(Number);
        DBHandlerCallLog dbHandlerCallLog = new DBHandlerCallLog(getApplicationContext());
        if(storedContacts.name!=null && !storedContacts.name.equalsIgnoreCase(""))
        {
            callLog.setName(storedContacts.name);
        }
        else {
            callLog.setName(Number);
        }


        // Only the stored number loses the prefix; the name fallback set above keeps it. For
        // "0001234" without a contact, the name stays "0001234" and the number becomes "1234".
        if (Number.startsWith("000")) {
            Number = Number.substring(3);
        }
        callLog.setNumber(Number);
        callLog.setImageUri(storedContacts.photoUri);
        callLog.setDatetime(CallInitiatedTime);
        Log.e("CallInitiatedTime-", CallInitiatedTime);
        callLog.setDuration(currentCallDuration);

        if (SipProfile.getInstance().isInComingCall()) {

            if (currentCallDuration.equalsIgnoreCase("00:00:00")) {
                callLog.setCallType("Missed call");
            } else {
                callLog.setCallType("Incoming call");
            }

        } else {
            callLog.setCallType("Dialed call");
        }
        dbHandlerCallLog.add(callLog);


    }

    /**
     * Maps the call's invite state and last status code to status text and UI changes. A confirmed
     * call shows the call controls and hides the drag control. A disconnected call goes through
     * teardown. Exceptions are printed, and the fallback step after the try still runs.
     */
    private void updateCallState(CallInfo ci) {
        String StateText = "";
        try {

            if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                StateText = getString(R.string.call_in_calling_state);
                callStatusView.setText("" + StateText);
            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                // A 183 progress code shows the calling text and 180 shows ringing. Any other code
                // leaves StateText empty, so the previous status is shown again.
                if (ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_PROGRESS) {
                    StateText = getString(R.string.call_in_calling_state);
                } else if (ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_RINGING) {
                    StateText = getString(R.string.call_ringing_state);
                }
                callStatusView.setText("" + StateText);
            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                StateText = getString(R.string.call_in_connecting_state);
                callStatusView.setText("" + StateText);
            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
                StateText = getString(R.string.call_in_confirmed_state);
                callStatusView.setText("" + StateText);
                containerCallControl.setVisibility(View.VISIBLE);
                hangupButton.setVisibility(View.VISIBLE);
                containerAccept.setVisibility(View.GONE);
            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                // Mute, speaker and mode are reset first so that the device's audio is back to
                // normal before the activity ends.
                audio.setMicrophoneMute(false);
                audio.setSpeakerphoneOn(false);
                audio.setMode(AudioManager.MODE_NORMAL);
                // For 603 and 200 only StateText is set here. The view keeps its current text, and
                // the value ends up only in callStatusText.
                if (ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_DECLINE) {
                    StateText = getString(R.string.call_disconnected_by_caller);
                } else if (ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_OK) {
                    StateText = getString(R.string.call_disconnected_by_other_side);
                } else if (ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_NOT_FOUND) {
                    StateText = getString(R.string.not_found);
                    callStatusView.setText("" + StateText);
                } else if (ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_INTERNAL_SERVER_ERROR) {
                    StateText = "internal server error";
                    callStatusView.setText("" + StateText);
                } else if (ci.getLastStatusCode() == pjsip_status_code.PJSIP_SC_PAYMENT_REQUIRED) {
                    StateText = "Payment Required";
                    callStatusView.setText("" + StateText);
                    Thread.sleep(1000);
                } else {
                    StateText = "call disconnected..Please Wait";
                    callStatusView.setText("" + StateText);
                }


                // The service is told through its handler, with the same message that declineCall
                // sends.
                Message.obtain(PjSipService.handler, 6).sendToTarget();
                // Removing the listener means further taps on hang-up no longer reach onClick
                // while the activity finishes.
                hangupButton.setOnClickListener(null);
                // The log is written before the shared call is cleared. updateCallLog reads
                // SipProfile's incoming flag to choose the call type.
                updateCallLog(ci);

                // Clearing the shared call lets refreshCallState and the DTMF button see that no
                // call remains.
                SipProfile.getInstance().setCall(null);

                finish();


            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Non-empty text becomes the new fallback; empty text redisplays the fallback.
        if (StateText.length() > 0) {
            callStatusText = StateText;

        } else {
            callStatusView.setText("" + callStatusText);
        }
    }

    /**
     * When SipProfile holds a call, this snapshots its info into lastCallInfo and registers the
     * sensor now that a call is known, then updates the view. With no call and no earlier info,
     * the null is caught inside updateCallState and only the fallback text is shown.
     */
    void refreshCallState() {

        if (SipProfile.getInstance().getCall() != null) {
            try {
                lastCallInfo = SipProfile.getInstance().getCall().getInfo();
                registerSensor();
                updateCallState(lastCallInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateCallState(lastCallInfo);
        }

    }

    /**
     * Shows the drag control with ripple and shake animations, registers three drop targets in the
     * order middle, right, left, and starts the ringtone. In the listener, index 0 resets the
     * handle image, 1 answers and 2 hangs up.
     */
    void showIncomingCallView() {
        containerAccept.setVisibility(View.VISIBLE);
        containerCallControl.setVisibility(View.GONE);
        hangupButton.setVisibility(View.INVISIBLE);
        rippleBackground.startRippleAnimation();
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shakeanim);
        imageAccept.startAnimation(shakeAnimation);

        containerAccept.setDragHandle(findViewById(R.id.image_accept));
        containerAccept.addDropTarget(findViewById(R.id.container_middle));
        containerAccept.addDropTarget(findViewById(R.id.container_right));
        containerAccept.addDropTarget(findViewById(R.id.container_left));

        containerAccept.setDropListener(new ConstrainedDragAndDropView.DropListener() {
            @Override
            public void onDrop(int index, View receivingView) {
                if (index == 0) {
                    imageAccept.setBackgroundResource(R.mipmap.btn_normal);
                } else if (index == 1) {
                    imageAccept.clearAnimation();
                    answerCall();
                } else if (index == 2) {
                    imageAccept.clearAnimation();
                    hangupCall();

                }

            }
        });
        startRingtone();
    }

    /**
     * For an outgoing call this only switches to communication mode on the earpiece. For an
     * incoming call it prepares a looping player on the ring stream.
     */
    void startRingtone() {

        if (!SipProfile.getInstance().isInComingCall()) {
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);

            audio.setSpeakerphoneOn(false);
        } else {

            ringtonePlayer = new MediaPlayer();
            // The system default ringtone is used only when this permission is granted. Otherwise a
            // packaged sound resource is used.
            if (hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                try {
                    ringtonePlayer.setDataSource(this, ringtone);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Uri soundFile = Uri.parse("android.resource://com.dalrotix.sweettel/" + R.raw.ringtone);
                    ringtonePlayer.setDataSource(this, soundFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // When the ring volume is zero, the player is created but never prepared or started.
            // onDestroy still releases it, because the field is not null.
            if (audio.getStreamVolume(AudioManager.STREAM_RING) == 0) return;

            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
            ringtonePlayer.setLooping(true);
            try {
                ringtonePlayer.prepare();
                ringtonePlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the proximity wake-lock constant by reflection at runtime; if the lookup fails, the
     * default type is kept. Both registerSensor here and the sensor callbacks depend on the
     * managers set in this method.
     */
    void setupSensorAndWakeLock() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_PROXIMITY);

        try {
            Field f = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            wakeLockType = f.getInt(null /*static field*/);
        } catch (Throwable ignored) {
        }

        // the proximity wake lock is held or released in onSensorChanged
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(wakeLockType, this.getLocalClassName());

        registerSensor();
    }

    /**
     * Answers with 200 OK. The ringtone stops only if answer does not throw. The controls switch
     * to the in-call layout either way.
     */
    void answerCall() {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
        try {
            SipProfile.getInstance().getCall().answer(prm);
            if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        containerAccept.setVisibility(View.GONE);
        containerCallControl.setVisibility(View.VISIBLE);
        hangupButton.setVisibility(View.VISIBLE);
    }

    /**
     * When RECORD_AUDIO is not granted, this shows a toast if a rationale is due, then requests
     * the permission in every case.
     */
    public void getAudioPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {

                Toast.makeText(getApplicationContext(), "Please let me permission", Toast.LENGTH_SHORT).show();

            }

            // The request code identifies this request in any permission result callback.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    UserPermission.MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        }


    }

    public String getTimeDate() {

        // The pattern gives day/month/year in local time on a 12-hour clock with an AM/PM marker.
        // This is the string stored as the log entry's datetime.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());

    }

    /**
     * Resets audio and hangs up with 486 Busy Here. Unlike declineCall, it does not delete the
     * call object, notify the service or finish. The drop listener is its only caller.
     */
    void hangupCall() {

        audio.setMicrophoneMute(false);
        audio.setSpeakerphoneOn(false);
        audio.setMode(AudioManager.MODE_NORMAL);
        if (SipProfile.getInstance().getCall() == null) {

        } else {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);

            try {
                SipProfile.getInstance().getCall().hangup(prm);
                SipProfile.getInstance().setCall(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hangs up with 603 Decline; the disconnect this causes logs the call in updateCallState, so it
     * is not logged here too. The service is still notified and the activity finishes.
     */
    void declineCall() {

        audio.setMicrophoneMute(false);
        audio.setSpeakerphoneOn(false);
        audio.setMode(AudioManager.MODE_NORMAL);


        if (SipProfile.getInstance().getCall() == null) {

        } else {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);

            // If hangup throws, delete and the reference reset are skipped. The service is still
            // notified and the activity still finishes.
            try {
                SipProfile.getInstance().getCall().hangup(prm);
                SipProfile.getInstance().getCall().delete();
                SipProfile.getInstance().setCall(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message.obtain(PjSipService.handler, 6).sendToTarget();
        }
        finish();
    }

    /**
     * Hold and resume are delegated to SipProfile. The flag and icon flip whatever that call does.
     */
    void toggleHold() {
        if (!onHold) {
            SipProfile.getInstance().holdCall();
            Drawable hold = getResources().getDrawable(R.mipmap.ic_hold_off);
            callHoldButton.setCompoundDrawablesWithIntrinsicBounds(null, hold, null, null);
            onHold = true;
        } else {
            SipProfile.getInstance().unHoldCall();
            Drawable unhold = getResources().getDrawable(R.mipmap.ic_hold);
            callHoldButton.setCompoundDrawablesWithIntrinsicBounds(null, unhold, null, null);
            onHold = false;
        }
    }

    /**
     * Called by PjSipService. This stores the info in the static lastCallInfo and posts the UI
     * update to the main thread. A null ci is still posted, but timer handling is skipped for it.
     */
    @Override
    public void notifyCallState(final CallInfo ci) {
        try {
            lastCallInfo = ci;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCallState(ci);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (ci != null) {

            if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {

                Log.e(getClass().getName(), "PJSIP_INV_STATE_CONFIRMED");

                // The first tick comes one second after confirmation, so the display starts at
                // 00:00:01.
                timerHandler.postDelayed(runnable, 1000);

            } else if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {

                Log.e(getClass().getName(), "PJSIP_INV_STATE_DISCONNECTED");

                timerHandler.removeCallbacks(runnable);
            }
        }
    }

    @Override
    public void notifyCallMediaState(CallInfo ci) {
    }

    /**
     * Holds the wake lock while the proximity reading is exactly 0 and releases it for any other
     * reading. When no call is known, it stops listening instead.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        System.out.println("Distance of face" + event.values[0]);
        if (lastCallInfo == null) {
            unregisterSensor();
        } else {
            // if the sensor is covered, and the wakelock is not on, turn it on
            if (event.values[0] == 0F) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
            } else {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Routes button taps by view id. The hang-up button uses declineCall (603) rather than
     * hangupCall. DTMF opens only while SipProfile holds a call.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.callview_hangup_button:
                declineCall();
                break;

            case R.id.call_loudSpeaker_button:
                enableSpeakerPhone();
                break;

            case R.id.call_dtmf_button:

                if (SipProfile.getInstance().getCall() != null) {
                    showDialpad(SipProfile.getInstance().getCall().getId());
                }
                break;

            case R.id.call_mute_button:
                enableMuteButton();
                break;

            case R.id.call_hold_button:
                toggleHold();
                break;


        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        // Views are bound before anything touches them; every listener and UI call below depends
        // on these fields.
        ButterKnife.bind(this);


        getAudioPermission();
        CallInitiatedTime = getTimeDate();

        // audio has to be set before showIncomingCallView, because startRingtone and the
        // call-state handlers use it.
        audio = ((AudioManager) getSystemService(AUDIO_SERVICE));

        hangupButton.setOnClickListener(this);
        loudSpeakerButton.setOnClickListener(this);
        dtmfButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        callHoldButton.setOnClickListener(this);
        String CallNumber = getIntent().getStringExtra("DialedNumber");
        // Creates the sensor manager before refreshCallState, which calls registerSensor.
        setupSensorAndWakeLock();

        if (SipProfile.getInstance().isInComingCall()) {
            showIncomingCallView();
            if (CallNumber != null) {
                UpdateUI(CallNumber);
            }


        } else {
            // Without a "DialedNumber" extra, no call is placed and the caller name keeps the
            // layout's default.
            if (CallNumber != null) {
                SipProfile.getInstance().makeCallWithOptions(CallNumber);
                UpdateUI(CallNumber);
            }

        }

        refreshCallState();


        ZemSettings zemSettings = new ZemSettings(this);
        adView = (AdView) findViewById(R.id.adView);
        // Ads load only when the device is connected and the setting equals 1; otherwise the view
        // is hidden.
        if (Connectivity.isConnected(this) && zemSettings.getIsShowAds()==1) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
        // The listener is registered last. Earlier state changes are seen only through the
        // snapshot taken by refreshCallState.
        PjSipService.setCallListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSensor();
        handler_ = null;
        PjSipService.removeCallListener();
        // Clearing the handler stops the pending tick from rescheduling itself after it runs once
        // more.
        timerHandler = null;
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.stop();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
        }
        // The wake lock is released here so it is not left held after the screen closes.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        audio.setMode(AudioManager.MODE_NORMAL);

        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Volume keys adjust the voice-call stream, show the system volume UI and are consumed. Every
     * other key returns false, reporting it unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean reported = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                reported = false;
        }
        return reported;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ad playback follows the activity lifecycle: paused here and resumed in onResume.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Registers the sensor only while a call is known; refreshCallState calls it again once the
     * call on screen is known.
     */
    public void registerSensor() {
        if (lastCallInfo != null) {
            mSensorManager.registerListener(this,
                    mSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Removes this listener from every sensor. Calling it when nothing is registered has no
     * effect.
     */
    public void unregisterSensor() {
        mSensorManager.unregisterListener(this);
    }
}
