/*
 * Fills the view fields of a CallLogAdapter.ViewHolder from an inflated row and clears them again.
 * bind looks up each required view by id through the ButterKnife finder, casts it to the field's
 * widget type and stores it on the holder. unbind sets the same six fields back to null. The ids
 * and field set must stay in step with the @Bind annotations in CallLogAdapter.ViewHolder.
 */
package com.dalrotix.sweettel.calllog.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalrotix.sweettel.R;

public class CallLogAdapter$ViewHolder$$ViewBinder<T extends CallLogAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The last argument is only the label the finder reports when the id is missing or has the
    // wrong type. It is not a field lookup, so 'date' and 'photo' need not match timeText and
    // photoView.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.nameText = (TextView) finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.time, "field 'date'");
    target.timeText = (TextView) finder.castView(view, R.id.time, "field 'date'");
    view = finder.findRequiredView(source, R.id.callType, "field 'callType'");
    target.callTypeText = (TextView) finder.castView(view, R.id.callType, "field 'callType'");
    view = finder.findRequiredView(source, R.id.image, "field 'photo'");
    target.photoView = (ImageView) finder.castView(view, R.id.image, "field 'photo'");
    view = finder.findRequiredView(source, R.id.details, "field 'details'");
    target.detailsButton = (ImageView) finder.castView(view, R.id.details, "field 'details'");
    view = finder.findRequiredView(source, R.id.linearLayout, "field 'linearLayout'");
    target.linearLayout = (RelativeLayout) finder.castView(view, R.id.linearLayout, "field 'linearLayout'");
  }

  /**
   * Drops every view reference so the holder no longer points at the row's widgets.
   */
  @Override public void unbind(T target) {
    target.nameText = null;
    target.timeText = null;
    target.callTypeText = null;
    target.photoView = null;
    target.detailsButton = null;
    target.linearLayout = null;
  }
}
