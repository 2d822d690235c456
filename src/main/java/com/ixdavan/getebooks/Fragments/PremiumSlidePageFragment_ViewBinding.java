/*
 * Binds a PremiumSlidePageFragment to its inflated layout. The constructor fills the fragment's
 * six view fields by id and sends clicks on the monthly and yearly plan layouts to the fragment's
 * onViewClicked, which picks the plan from the clicked view's id. unbind, allowed once, clears
 * those fields and detaches both listeners through the view references kept here, since the plan
 * layouts have no field on the fragment.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

public class PremiumSlidePageFragment_ViewBinding implements Unbinder {
  private PremiumSlidePageFragment target;

  /**
   * Monthly plan layout, kept only so unbind can remove its listener.
   */
  private View view2131296695;

  /**
   * Yearly plan layout, kept only so unbind can remove its listener.
   */
  private View view2131296992;

  @UiThread
  public PremiumSlidePageFragment_ViewBinding(final PremiumSlidePageFragment target,
      View source) {
    this.target = target;

    View view;
    target.featureLayout = Utils.findRequiredViewAsType(source, R.id.ftlayout, "field 'featureLayout'", RelativeLayout.class);
    target.payLayout = Utils.findRequiredViewAsType(source, R.id.pLayout, "field 'payLayout'", RelativeLayout.class);
    target.susLayout = Utils.findRequiredViewAsType(source, R.id.subsLayout, "field 'susLayout'", RelativeLayout.class);
    target.featureTitleTv = Utils.findRequiredViewAsType(source, R.id.featureTitle_tv, "field 'featureTitleTv'", TextView.class);
    target.featureImg = Utils.findRequiredViewAsType(source, R.id.feature_img, "field 'featureImg'", ImageView.class);
    target.premiumDescriptionTv = Utils.findRequiredViewAsType(source, R.id.premiumDescription_tv, "field 'premiumDescriptionTv'", TextView.class);
    // Looked up without a type because only its click is bound. A missing id throws when the
    // binding is created.
    view = Utils.findRequiredView(source, R.id.montsubLayout, "method 'onViewClicked'");
    view2131296695 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.yearsubLayout, "method 'onViewClicked'");
    view2131296992 = view;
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
    PremiumSlidePageFragment target = this.target;
    // Fails on a second call, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.featureLayout = null;
    target.payLayout = null;
    target.susLayout = null;
    target.featureTitleTv = null;
    target.featureImg = null;
    target.premiumDescriptionTv = null;

    view2131296695.setOnClickListener(null);
    view2131296695 = null;
    view2131296992.setOnClickListener(null);
    view2131296992 = null;
  }
}
