/*
 * Wires a click on the freeCall view of a ContactDetailsFragment to its freeCallPressed method,
 * and DebouncingOnClickListener drops clicks that arrive in quick succession. unbind has nothing
 * to clear because no fields are kept.
 */
package com.dalrotix.sweettel.contacts.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalrotix.sweettel.R;

public class ContactDetailsFragment$$ViewBinder<T extends ContactDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.freeCall, "method 'freeCallPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.freeCallPressed();
      }
    });
  }

  @Override
  public void unbind(T target) {
  }
}
