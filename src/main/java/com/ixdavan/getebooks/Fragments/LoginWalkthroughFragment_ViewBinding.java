/*
 * Binds LoginWalkthroughFragment's feature layout, title and subtitle views by id, and each must
 * exist with the stated type. unbind drops the target first and then nulls all three fields, so
 * calling it twice throws IllegalStateException.
 */
package com.ixdavan.getebooks.Fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

public class LoginWalkthroughFragment_ViewBinding implements Unbinder {
  private LoginWalkthroughFragment target;

  public LoginWalkthroughFragment_ViewBinding(LoginWalkthroughFragment target, View source) {
    this.target = target;

    target.featureLayout = Utils.findRequiredViewAsType(source, R.id.walk_layout, "field 'featureLayout'", RelativeLayout.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleTV'", TextView.class);
    target.subtitleTV = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitleTV'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginWalkthroughFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.featureLayout = null;
    target.titleTV = null;
    target.subtitleTV = null;
  }
}
