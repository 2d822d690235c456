/*
 * Binds ChangePasswordFragment's three password inputs and its submit button into the fragment's
 * fields, and routes a click on the button to the fragment's no-argument onViewClicked. unbind
 * nulls those fields and detaches the listener, and it throws if it runs a second time.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

/**
 * Binds ChangePasswordFragment's views and click handlers under the view passed to
 * ButterKnife.bind(this, view). Every lookup is required: a missing id, or a view of another type,
 * throws while binding.
 */
public class ChangePasswordFragment_ViewBinding implements Unbinder {
  private ChangePasswordFragment target;

  /**
   * The button, kept so that unbind can take its listener off.
   */
  private View view2131231076;

  @UiThread
  public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
    this.target = target;

    View view;
    // The three inputs are plain field bindings; reading and comparing their text is left to the
    // fragment's onViewClicked.
    target.currentPassword = Utils.findRequiredViewAsType(source, R.id.current_password, "field 'currentPassword'", EditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPassword'", EditText.class);
    target.newPasswordRepeat = Utils.findRequiredViewAsType(source, R.id.new_password_repeat, "field 'newPasswordRepeat'", EditText.class);
    view = Utils.findRequiredView(source, R.id.change_password_button, "field 'changePasswordButton' and method 'onViewClicked'");
    target.changePasswordButton = Utils.castView(view, R.id.change_password_button, "field 'changePasswordButton'", Button.class);
    view2131231076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not passed on, since the button is the only view routed here.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first makes any repeated unbind hit the guard above before touching the
    // fields.
    this.target = null;

    target.currentPassword = null;
    target.newPassword = null;
    target.newPasswordRepeat = null;
    target.changePasswordButton = null;

    view2131231076.setOnClickListener(null);
    view2131231076 = null;
  }
}
