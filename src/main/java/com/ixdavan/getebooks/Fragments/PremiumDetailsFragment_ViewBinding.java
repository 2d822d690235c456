package com.ixdavan.getebooks.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

/**
 * Binds PremiumDetailsFragment's views and click handlers under the view passed to
 * ButterKnife.bind(this, view). Every lookup is required: a missing id, or a view of another type,
 * throws while binding.
 */
public class PremiumDetailsFragment_ViewBinding implements Unbinder {
  private PremiumDetailsFragment target;

  private View view2131231109;

  @UiThread
  public PremiumDetailsFragment_ViewBinding(final PremiumDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.expDateTV = Utils.findRequiredViewAsType(source, R.id.expDate_tv, "field 'expDateTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancelBT, "method 'onViewClicked'");
    view2131231109 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PremiumDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expDateTV = null;

    view2131231109.setOnClickListener(null);
    view2131231109 = null;
  }
}
