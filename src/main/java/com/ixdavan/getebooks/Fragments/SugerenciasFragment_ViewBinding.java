/*
 * Sets SugerenciasFragment's four view fields by id and routes clicks on the send button to
 * onViewClicked. unbind sets the fields to null and removes that click listener.
 */
package com.ixdavan.getebooks.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

public class SugerenciasFragment_ViewBinding implements Unbinder {
  private SugerenciasFragment target;

  /**
   * Kept so that unbind can detach the listener from the same view after the fragment's field has
   * been set to null.
   */
  private View sendFeedBackView;

  public SugerenciasFragment_ViewBinding(final SugerenciasFragment target, View source) {
    this.target = target;

    target.feedbackText = Utils.findRequiredViewAsType(source, R.id.feedback_text, "field 'feedbackText'", EditText.class);
    View view;
    // Fetched untyped first, so the same view can be cast into the field and also given the click
    // listener.
    view = Utils.findRequiredView(source, R.id.sendFeedBack, "field 'sendFeedBack' and method 'onViewClicked'");
    target.sendFeedBack = Utils.castView(view, R.id.sendFeedBack, "field 'sendFeedBack'", Button.class);
    sendFeedBackView = view;
    // This ButterKnife listener ignores clicks that arrive before the main thread re-enables it
    // after a click, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.lenghtText = Utils.findRequiredViewAsType(source, R.id.lenghtText, "field 'lenghtText'", TextView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SugerenciasFragment target = this.target;
    // A second unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedbackText = null;
    target.sendFeedBack = null;
    target.lenghtText = null;
    target.emptyLayout = null;

    // Removing the listener stops the button from calling into the fragment after unbinding.
    sendFeedBackView.setOnClickListener(null);
    sendFeedBackView = null;
  }
}
