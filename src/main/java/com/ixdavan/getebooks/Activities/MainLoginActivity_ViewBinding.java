package com.ixdavan.getebooks.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ixdavan.getebooks.R;

/**
 * Binds MainLoginActivity's views and click handlers; ButterKnife.bind(this) loads this class by
 * name. The one-argument constructor binds against the decor view, so the content view must be set
 * first. Every lookup is required: a missing id, or a view of another type, throws while binding.
 */
public class MainLoginActivity_ViewBinding implements Unbinder {
  private MainLoginActivity target;

  private View view2131230928;

  private View view2131230929;

  @UiThread
  public MainLoginActivity_ViewBinding(MainLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainLoginActivity_ViewBinding(final MainLoginActivity target, View source) {
    this.target = target;

    View view;
    target.spinKit = Utils.findRequiredViewAsType(source, R.id.progress, "field 'spinKit'", SpinKitView.class);
    view = Utils.findRequiredView(source, R.id.facebook_button, "method 'onViewClicked'");
    view2131230928 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_mail_button, "method 'onViewClicked'");
    view2131230929 = view;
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
    MainLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinKit = null;

    view2131230928.setOnClickListener(null);
    view2131230928 = null;
    view2131230929.setOnClickListener(null);
    view2131230929 = null;
  }
}
