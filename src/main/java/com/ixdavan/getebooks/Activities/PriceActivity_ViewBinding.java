package com.ixdavan.getebooks.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ixdavan.getebooks.R;

/**
 * Binds PriceActivity's views and click handlers; ButterKnife.bind(this) loads this class by name.
 * The one-argument constructor binds against the decor view, so the content view must be set first.
 * Every lookup is required: a missing id, or a view of another type, throws while binding.
 */
public class PriceActivity_ViewBinding implements Unbinder {
  private PriceActivity target;

  private View view2131230938;

  private View view2131230939;

  @UiThread
  public PriceActivity_ViewBinding(PriceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PriceActivity_ViewBinding(final PriceActivity target, View source) {
    this.target = target;

    View view;
    target.spinKit = Utils.findRequiredViewAsType(source, R.id.progress, "field 'spinKit'", SpinKitView.class);
    target.priceLayoutView = Utils.findRequiredViewAsType(source, R.id.pricesLayout, "field 'priceLayoutView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.montsubLayoutPrice, "method 'onViewClicked'");
    view2131230938 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.yearsubLayoutPrice, "method 'onViewClicked'");
    view2131230939 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PriceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinKit = null;
    target.priceLayoutView = null;

    view2131230938.setOnClickListener(null);
    view2131230938 = null;
    view2131230939.setOnClickListener(null);
    view2131230939 = null;
  }
}
