/*
 * Looks up each required view by id in the inflated layout, casts it into the matching
 * SigninFragment field, and attaches click listeners that forward to the fragment's login and menu
 * handlers. The unbind method clears the same five fields so the fragment stops holding views.
 */
package com.dalrotix.sweettel.main.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalrotix.sweettel.R;

public class SigninFragment$$ViewBinder<T extends SigninFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required: a missing id makes the finder fail, and the quoted text names the
    // field in that failure message.
    view = finder.findRequiredView(source, R.id.et_pin, "field 'etPin'");
    target.etPin = finder.castView(view, R.id.et_pin, "field 'etPin'");
    view = finder.findRequiredView(source, R.id.et_password_pin, "field 'etPasswordPin'");
    target.etPasswordPin = finder.castView(view, R.id.et_password_pin, "field 'etPasswordPin'");
    view = finder.findRequiredView(source, R.id.btn_login_pin, "field 'btnLoginPin' and method 'pinLoginPressed'");
    target.loginPinButton = finder.castView(view, R.id.btn_login_pin, "field 'btnLoginPin'");
    // The debouncing listener ignores a repeat click that arrives before the previous one is
    // handled, so a double tap triggers a single login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPinLoginClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.regStatus, "field 'regStatus'");
    target.regStatusIcon = finder.castView(view, R.id.regStatus, "field 'regStatus'");
    view = finder.findRequiredView(source, R.id.btn_menu, "field 'menuBtn' and method 'menuIconPressed'");
    target.menuButton = finder.castView(view, R.id.btn_menu, "field 'menuBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMenuClicked();
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.etPin = null;
    target.etPasswordPin = null;
    target.loginPinButton = null;
    target.regStatusIcon = null;
    target.menuButton = null;
  }
}
