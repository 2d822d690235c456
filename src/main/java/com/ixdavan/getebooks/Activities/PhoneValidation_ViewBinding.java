package com.ixdavan.getebooks.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lamudi.phonefield.PhoneEditText;
import com.ixdavan.getebooks.R;

/**
 * Wires PhoneValidation's phone field and the continuar button, which calls validatePhone; unbind
 * releases both. The one-argument constructor searches the window's decor view, so it must run
 * after setContentView. After unbind, the target is null, and any later unbind throws
 * IllegalStateException.
 */
public class PhoneValidation_ViewBinding implements Unbinder {
  private PhoneValidation target;

  private View continuarView;

  @UiThread
  public PhoneValidation_ViewBinding(PhoneValidation target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhoneValidation_ViewBinding(final PhoneValidation target, View source) {
    this.target = target;

    View view;
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", PhoneEditText.class);
    view = Utils.findRequiredView(source, R.id.continuar, "method 'validatePhone'");
    continuarView = view;
    // Debounced clicks keep a quick double tap from sending two SMS requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validatePhone();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhoneValidation target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone = null;

    // Clearing the listener drops the button's reference to the activity so it can be released.
    continuarView.setOnClickListener(null);
    continuarView = null;
  }
}
