/*
 * Connects FavouritesFragment's three view fields to the layout it inflates; ButterKnife.bind in
 * onCreateView constructs this class. Each lookup requires the view to exist with the given type.
 * unbind clears the target before nulling the fields, so it can run only once, and a second call
 * throws IllegalStateException.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

public class FavouritesFragment_ViewBinding implements Unbinder {
  private FavouritesFragment target;

  public FavouritesFragment_ViewBinding(FavouritesFragment target, View source) {
    this.target = target;

    target.rvFavorites = Utils.findRequiredViewAsType(source, R.id.rv_favorites, "field 'rvFavorites'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", RelativeLayout.class);
    target.refreshLayoutFavourites = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'refreshLayoutFavourites'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    FavouritesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvFavorites = null;
    target.emptyLayout = null;
    target.refreshLayoutFavourites = null;
  }
}
