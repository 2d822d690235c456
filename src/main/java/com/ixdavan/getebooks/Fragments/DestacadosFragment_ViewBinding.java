/*
 * Connects DestacadosFragment to its layout. The constructor finds the list and the swipe-refresh
 * layout by id and assigns them to the fragment, and fails if either is missing or of the wrong
 * type. unbind nulls both fields and may run only once; a second call throws
 * IllegalStateException.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

public class DestacadosFragment_ViewBinding implements Unbinder {
  private DestacadosFragment target;

  public DestacadosFragment_ViewBinding(DestacadosFragment target, View source) {
    this.target = target;

    target.showcaseList = Utils.findRequiredViewAsType(source, R.id.showcaseList, "field 'showcaseList'", ListView.class);
    target.refreshLayoutDestacados = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'refreshLayoutDestacados'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    DestacadosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showcaseList = null;
    target.refreshLayoutDestacados = null;
  }
}
