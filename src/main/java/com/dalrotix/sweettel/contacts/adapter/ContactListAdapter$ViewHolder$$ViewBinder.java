/*
 * Fills a ContactListAdapter.ViewHolder's seven view fields from a row layout and clears them
 * again. bind looks each id up in source through the finder, then casts the view to the field's
 * type. unbind sets every field back to null so the holder stops referencing the row's views.
 */
package com.dalrotix.sweettel.contacts.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalrotix.sweettel.R;

public class ContactListAdapter$ViewHolder$$ViewBinder<T extends ContactListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The quoted text passed with each id only describes the field in the error findRequiredView
    // raises when the view is missing. For makeCall it reads 'phone', though the field is
    // makeCallView.
    target.nameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
    target.numberView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.number, "field 'number'"), R.id.number, "field 'number'");
    target.imageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'");
    target.makeCallView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.makeCall, "field 'phone'"), R.id.makeCall, "field 'phone'");
    target.linearLayoutView = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.linearLayout, "field 'linearLayout'"), R.id.linearLayout, "field 'linearLayout'");
    target.headerView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.section, "field 'header'"), R.id.section, "field 'header'");
    // lineView needs no cast because the field is a plain View.
    target.lineView = (View) finder.findRequiredView(source, R.id.lineView, "field 'lineView'");
  }

  @Override public void unbind(T target) {
    target.nameView = null;
    target.numberView = null;
    target.imageView = null;
    target.makeCallView = null;
    target.linearLayoutView = null;
    target.headerView = null;
    target.lineView = null;
  }
}
