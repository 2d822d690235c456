/*
 * Looks up each view by id in the given source and assigns it to LoginActivity's fields. It routes
 * both buttons to the activity's single onViewClicked(View), which receives the clicked view and
 * so must tell them apart. unbind reverses this by clearing the fields and detaching the listeners
 * from the two views it kept.
 */
package com.ixdavan.getebooks.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ixdavan.getebooks.R;

/**
 * Binds LoginActivity's views and click handlers; ButterKnife.bind(this) loads this class by name.
 * The one-argument constructor binds against the decor view, so the content view must be set first.
 * Every lookup is required: a missing id, or a view of another type, throws while binding.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Kept only so that unbind can detach this view's click listener.
   */
  private View view2131230917;

  private View view2131230918;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.userMail = Utils.findRequiredViewAsType(source, R.id.user_mail, "field 'userMail'", EditText.class);
    target.userPassword = Utils.findRequiredViewAsType(source, R.id.user_password, "field 'userPassword'", EditText.class);
    // A single lookup serves both the field and the listener, and the error message names both
    // uses.
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onViewClicked'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
    view2131230917 = view;
    // DebouncingOnClickListener lets one click through per frame, so a quick double tap calls
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.recover_button, "field 'recoverButton' and method 'onViewClicked'");
    target.recoverButton = Utils.castView(view, R.id.recover_button, "field 'recoverButton'", Button.class);
    view2131230918 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.spinKit = Utils.findRequiredViewAsType(source, R.id.spin_kit, "field 'spinKit'", SpinKitView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // target is nulled before anything else, so a second call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userMail = null;
    target.userPassword = null;
    target.loginButton = null;
    target.recoverButton = null;
    target.spinKit = null;

    // Removing the listeners drops their captured reference to the activity, so later taps cannot
    // reach a destroyed screen.
    view2131230917.setOnClickListener(null);
    view2131230917 = null;
    view2131230918.setOnClickListener(null);
    view2131230918 = null;
  }
}
