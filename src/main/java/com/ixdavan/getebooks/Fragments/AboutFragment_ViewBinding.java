/*
 * Looks up AboutFragment's five text views in the inflated layout and stores them in the
 * fragment's fields. Four of them share one click path into onViewClicked(View); the version label
 * gets none. The constructor does all the binding at once, and unbind reverses it. unbind may run
 * only once per binding, and after it the fragment's view fields are null.
 */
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
 * Binds AboutFragment's views and click handlers under the view passed to ButterKnife.bind(this,
 * view). Every lookup is required: a missing id, or a view of another type, throws while binding.
 */
public class AboutFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here is how a second unbind is detected.
   */
  private AboutFragment target;

  /**
   * Kept only so unbind can remove this view's click listener. The other three view fields below
   * serve the same purpose for their views.
   */
  private View view2131231049;

  private View view2131231052;

  private View view2131231051;

  private View view2131231050;

  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.txt_rateStore, "field 'txtRateStore' and method 'onViewClicked'");
    target.txtRateStore = Utils.castView(view, R.id.txt_rateStore, "field 'txtRateStore'", TextView.class);
    view2131231049 = view;
    // Each of the four clickable views passes itself to the same onViewClicked, so the fragment
    // must tell them apart by the view it receives. The debouncing listener drops clicks that
    // arrive before the previous click's handling is re-enabled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The version label is bound as a plain field, with no click handling.
    target.versionCode = Utils.findRequiredViewAsType(source, R.id.version_code, "field 'versionCode'", TextView.class);
    view = Utils.findRequiredView(source, R.id.privacy, "field 'privacy' and method 'onViewClicked'");
    target.privacy = Utils.castView(view, R.id.privacy, "field 'privacy'", TextView.class);
    view2131231052 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_termes_and_conditions, "field 'txtTermesAndConditions' and method 'onViewClicked'");
    target.txtTermesAndConditions = Utils.castView(view, R.id.txt_termes_and_conditions, "field 'txtTermesAndConditions'", TextView.class);
    view2131231051 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_sugerencias, "field 'txtSugerencias' and method 'onViewClicked'");
    target.txtSugerencias = Utils.castView(view, R.id.txt_sugerencias, "field 'txtSugerencias'", TextView.class);
    view2131231050 = view;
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
    AboutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are, so the guard above fails on any later call.
    this.target = null;

    target.txtRateStore = null;
    target.versionCode = null;
    target.privacy = null;
    target.txtTermesAndConditions = null;
    target.txtSugerencias = null;

    // The anonymous listeners hold the fragment, so taking them off the views stops the views from
    // keeping the fragment reachable.
    view2131231049.setOnClickListener(null);
    view2131231049 = null;
    view2131231052.setOnClickListener(null);
    view2131231052 = null;
    view2131231051.setOnClickListener(null);
    view2131231051 = null;
    view2131231050.setOnClickListener(null);
    view2131231050 = null;
  }
}
