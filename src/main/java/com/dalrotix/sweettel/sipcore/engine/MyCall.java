/*
 * Wraps one pjsua2 call and handles its callbacks: a state change goes to MyApp.observer, and a
 * disconnected call then frees its native object. A media change links each live audio stream to
 * the sound devices, keeps any incoming video window and preview, then tells the observer. Both
 * callbacks read MyApp statics, so MyApp.observer and MyApp.ep must be set before any call event
 * arrives.
 */
package com.dalrotix.sweettel.sipcore.engine;

import android.util.Log;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua2;
import org.pjsip.pjsua2.pjsua_call_media_status;

//This class is used to do call activity...
public class MyCall extends Call
{
    public VideoWindow vidWin = null;
    public VideoPreview vidPrev;

    public MyCall(MyAccount acc, int call_id)
    {
        super(acc, call_id);
    }

    /**
     * Notification that call's state has been changed.
     */
    @Override
    public void onCallState(OnCallStateParam prm)
    {
        // The observer hears every state, including the final disconnected one, before the call is
        // deleted below; any failure reading the info is swallowed.
        MyApp.observer.notifyCallState(this);
        try {
            CallInfo ci = getInfo();
            if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)
            {
                /* Delete the call */
                delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Notification when call's media state has changed.
     */
    @Override
    public void onCallMediaState(OnCallMediaStateParam prm)
    {
        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception e) {
            // Without call info no media is connected and the observer is not told.
            return;
        }
        CallMediaInfoVector cmiv = ci.getMedia();

        // Index i of the info vector matches getMedia(i) below, so each stream is linked to its
        // own port.
        for (int i = 0; i < cmiv.size(); i++) {
            CallMediaInfo cmi = cmiv.get(i);
            // Audio under remote hold is connected just like active audio.
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                    (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                            cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD))
            {
                // connect ports
                AudioMedia aud_med = AudioMedia.typecastFromMedia(getMedia(i));
                try {
                    // Two links make a two-way path: microphone into the call, then call audio out
                    // to the speaker.
                    MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(aud_med);
                    aud_med.startTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());
                    Log.e("comes here","-----------------------------------------------");
                    // pjsua2 treats 1.0 as no change, so 2 doubles both sent and received levels;
                    // a failure here skips only this stream.
                    aud_med.adjustTxLevel(2);
                    aud_med.adjustRxLevel(2);
                } catch (Exception e) {}
            }
            else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO &&
                    cmi.getStatus() ==
                            pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE &&
                    cmi.getVideoIncomingWindowId() != pjsua2.INVALID_ID)
            {
                vidWin = new VideoWindow(cmi.getVideoIncomingWindowId());
                vidPrev = new VideoPreview(cmi.getVideoCapDev());
            }
        }
        // Sent after the loop so the observer sees vidWin and vidPrev already set.
        MyApp.observer.notifyCallMediaState(this);
    }
}
