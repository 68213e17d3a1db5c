/*
 * Binds the call screen's views to the activity's fields by id, then clears those fields again.
 * bind looks up each required view in the source, casts it to the field's type and assigns it.
 * unbind sets the same twelve fields back to null. bind has to run after the layout is inflated,
 * or the lookups fail.
 */
package com.dalrotix.sweettel.dialpad;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalrotix.sweettel.R;
import com.skyfishjy.library.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The binder is generic on T extends CallActivity, so it also binds subclasses. It writes the
 * package-private fields directly, so it must stay in the activity's package.
 */
public class CallActivity$$ViewBinder<T extends CallActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes two steps: findRequiredView locates the view by id, then castView converts it
   * to the field's declared type. The quoted strings are used only in the error raised when a view
   * is missing or has the wrong type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.callview_callerName, "field 'calleName'");
    target.callerName = finder.castView(view, R.id.callview_callerName, "field 'calleName'");
    view = finder.findRequiredView(source, R.id.callview_callDuration, "field 'callStatusView'");
    target.callStatusView = finder.castView(view, R.id.callview_callDuration, "field 'callStatusView'");
    view = finder.findRequiredView(source, R.id.icon, "field 'calle_photo'");
    target.calleePhoto = finder.castView(view, R.id.icon, "field 'calle_photo'");
    view = finder.findRequiredView(source, R.id.callview_hangup_button, "field 'declineBtn'");
    target.hangupButton = finder.castView(view, R.id.callview_hangup_button, "field 'declineBtn'");
    view = finder.findRequiredView(source, R.id.call_loudSpeaker_button, "field 'loudspeaker'");
    target.loudSpeakerButton = finder.castView(view, R.id.call_loudSpeaker_button, "field 'loudspeaker'");
    view = finder.findRequiredView(source, R.id.call_mute_button, "field 'muteButton'");
    target.muteButton = finder.castView(view, R.id.call_mute_button, "field 'muteButton'");
    view = finder.findRequiredView(source, R.id.call_dtmf_button, "field 'dtmfButton'");
    target.dtmfButton = finder.castView(view, R.id.call_dtmf_button, "field 'dtmfButton'");
    view = finder.findRequiredView(source, R.id.container_accept, "field 'containerAccept'");
    target.containerAccept = finder.castView(view, R.id.container_accept, "field 'containerAccept'");
    view = finder.findRequiredView(source, R.id.image_accept, "field 'imageAccept'");
    // imageAccept is declared as a plain View, so it is assigned without a cast.
    target.imageAccept = view;
    view = finder.findRequiredView(source, R.id.content, "field 'rippleBackground'");
    target.rippleBackground = finder.castView(view, R.id.content, "field 'rippleBackground'");
    view = finder.findRequiredView(source, R.id.container_call_control, "field 'containerCallControl'");
    target.containerCallControl = finder.castView(view, R.id.container_call_control, "field 'containerCallControl'");
    view = finder.findRequiredView(source, R.id.call_hold_button, "field 'callHoldButton'");
    target.callHoldButton = finder.castView(view, R.id.call_hold_button, "field 'callHoldButton'");
  }

  /**
   * unbind clears each field that bind sets. A field added to bind needs a matching null
   * assignment here, or the activity keeps holding that view.
   */
  @Override public void unbind(T target) {
    target.callerName = null;
    target.callStatusView = null;
    target.calleePhoto = null;
    target.hangupButton = null;
    target.loudSpeakerButton = null;
    target.muteButton = null;
    target.dtmfButton = null;
    target.containerAccept = null;
    target.imageAccept = null;
    target.rippleBackground = null;
    target.containerCallControl = null;
    target.callHoldButton = null;
  }
}
