/*
 * Binds and releases the three view fields of CallLogDetailsAdapter.ViewHolder. bind finds each
 * required view by id through the ButterKnife finder and casts it into timeText, callTypeText or
 * photoView, and unbind nulls them. The ids must match the holder's @Bind annotations.
 */
package com.dalrotix.sweettel.calllog.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalrotix.sweettel.R;

public class CallLogDetailsAdapter$ViewHolder$$ViewBinder<T extends CallLogDetailsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.timeText = (TextView) finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.callType, "field 'callType'");
    target.callTypeText = (TextView) finder.castView(view, R.id.callType, "field 'callType'");
    // 'photo' is only the label reported if R.id.image is missing.
    view = finder.findRequiredView(source, R.id.image, "field 'photo'");
    target.photoView = (ImageView) finder.castView(view, R.id.image, "field 'photo'");
  }

  @Override public void unbind(T target) {
    target.timeText = null;
    target.callTypeText = null;
    target.photoView = null;
  }
}
