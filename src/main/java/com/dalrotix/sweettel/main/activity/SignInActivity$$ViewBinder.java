/*
 * Binds SignInActivity's pin field, password field and login button to their layout views, and
 * sends button clicks to onLoginClicked. ButterKnife.bind calls bind, and ButterKnife.unbind calls
 * unbind.
 */
package com.dalrotix.sweettel.main.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalrotix.sweettel.R;

public class SignInActivity$$ViewBinder<T extends SignInActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, and the error uses the given
    // description.
    view = finder.findRequiredView(source, R.id.et_pin, "field 'etPin'");
    target.pinInput = finder.castView(view, R.id.et_pin, "field 'etPin'");
    view = finder.findRequiredView(source, R.id.et_password_pin, "field 'etPasswordPin'");
    target.passwordInput = finder.castView(view, R.id.et_password_pin, "field 'etPasswordPin'");
    view = finder.findRequiredView(source, R.id.btn_login_pin, "field 'btnLoginPin' and method 'pinLoginPressed'");
    target.loginButton = finder.castView(view, R.id.btn_login_pin, "field 'btnLoginPin'");
    // DebouncingOnClickListener suppresses repeated clicks that arrive in quick succession, so one
    // tap starts one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    // Clears the field references so the activity no longer holds its views after unbinding.
    target.pinInput = null;
    target.passwordInput = null;
    target.loginButton = null;
  }
}
