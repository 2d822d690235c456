package com.ixdavan.getebooks.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

/**
 * Wires PhoneValidationPin's sms_code field and the continuar button, which calls validarPIN;
 * unbind releases both. The one-argument constructor searches the window's decor view, so it must
 * run after setContentView. The state is single-use: after unbind, the target is null, and a
 * second unbind throws.
 */
public class PhoneValidationPin_ViewBinding implements Unbinder {
  private PhoneValidationPin target;

  private View continuarView;

  @UiThread
  public PhoneValidationPin_ViewBinding(PhoneValidationPin target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhoneValidationPin_ViewBinding(final PhoneValidationPin target, View source) {
    this.target = target;

    View view;
    target.sms_code = Utils.findRequiredViewAsType(source, R.id.sms_code, "field 'sms_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.continuar, "method 'validarPIN'");
    continuarView = view;
    // DebouncingOnClickListener drops clicks that come before the next frame after an accepted
    // one, so a double tap does not post the PIN twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validarPIN();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneValidationPin target = this.target;
    // Guards against a second unbind, which would otherwise work on fields that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sms_code = null;

    // Removing the listener stops the button from keeping a reference to the activity after
    // unbind.
    continuarView.setOnClickListener(null);
    continuarView = null;
  }
}
