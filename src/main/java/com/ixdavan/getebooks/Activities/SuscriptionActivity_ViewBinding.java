/*
 * Butter Knife binding for SuscriptionActivity. The constructor finds each required view under the
 * given root, stores it in the activity's package-visible fields, and wires sus_button to
 * onViewClicked and validate_button to validatePhone. unbind reverses this by nulling the fields
 * and removing both click listeners, and it can succeed once only.
 */
package com.ixdavan.getebooks.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ixdavan.getebooks.R;

public class SuscriptionActivity_ViewBinding implements Unbinder {
  private SuscriptionActivity target;

  private View susButtonView;

  private View validateButtonView;

  public SuscriptionActivity_ViewBinding(SuscriptionActivity target) {
    // The activity form searches the window's whole decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SuscriptionActivity_ViewBinding(final SuscriptionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the root; the description string goes into
    // that error message.
    view = Utils.findRequiredView(source, R.id.sus_button, "field 'susButton' and method 'onViewClicked'");
    target.susButton = Utils.castView(view, R.id.sus_button, "field 'susButton'", Button.class);
    susButtonView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on the first, so rapid taps
    // run onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.hideView = Utils.findRequiredView(source, R.id.hideView, "field 'hideView'");
    target.continueUsing = Utils.findRequiredViewAsType(source, R.id.continue_using, "field 'continueUsing'", TextView.class);
    target.termsCond = Utils.findRequiredViewAsType(source, R.id.terms_cond, "field 'termsCond'", TextView.class);
    target.cancelHide = Utils.findRequiredViewAsType(source, R.id.cancelHide, "field 'cancelHide'", TextView.class);
    target.priceHide = Utils.findRequiredViewAsType(source, R.id.priceHide, "field 'priceHide'", TextView.class);
    target.spinKit = Utils.findRequiredViewAsType(source, R.id.spin_kit, "field 'spinKit'", SpinKitView.class);
    // validate_button is not stored on the activity. Its view is kept here only so unbind can
    // clear the listener.
    view = Utils.findRequiredView(source, R.id.validate_button, "method 'validatePhone'");
    validateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.validatePhone();
      }
    });
  }

  @Override
  public void unbind() {
    SuscriptionActivity target = this.target;
    // target doubles as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.susButton = null;
    target.hideView = null;
    target.continueUsing = null;
    target.termsCond = null;
    target.cancelHide = null;
    target.priceHide = null;
    target.spinKit = null;

    susButtonView.setOnClickListener(null);
    susButtonView = null;
    validateButtonView.setOnClickListener(null);
    validateButtonView = null;
  }
}
