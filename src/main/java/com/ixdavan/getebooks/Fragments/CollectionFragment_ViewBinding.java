/*
 * Binds a CollectionFragment to the views in its inflated layout. The constructor looks up ten
 * required views by id and stores each in a field of the fragment. It also wires three of those
 * views to the fragment's single onViewClicked handler. unbind reverses this exactly once,
 * clearing the fields and detaching the listeners; a second call throws.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

public class CollectionFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as cleared.
   */
  private CollectionFragment target;

  /**
   * Keeps the read button so unbind can remove its listener after the fragment's field is nulled;
   * the next two fields do the same for the share and favourite views.
   */
  private View view2131296375;

  private View view2131296839;

  private View view2131296600;

  @UiThread
  public CollectionFragment_ViewBinding(final CollectionFragment target, View source) {
    this.target = target;

    View view;
    target.imgCollectionBanner = Utils.findRequiredViewAsType(source, R.id.img_collectionBanner, "field 'imgCollectionBanner'", ImageView.class);
    target.tvColectionName = Utils.findRequiredViewAsType(source, R.id.tv_colectionName, "field 'tvColectionName'", TextView.class);
    // findRequiredView followed by castView is used instead of findRequiredViewAsType because the
    // untyped view is also kept for the listener.
    view = Utils.findRequiredView(source, R.id.btn_readColection, "field 'btnReadColection' and method 'onViewClicked'");
    target.btnReadColection = Utils.castView(view, R.id.btn_readColection, "field 'btnReadColection'", Button.class);
    view2131296375 = view;
    // The debouncing listener drops repeat clicks that come in quick succession, so a double tap
    // reaches onViewClicked once. All three views share that handler, which must tell them apart
    // by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_btn, "field 'shareBtn' and method 'onViewClicked'");
    target.shareBtn = Utils.castView(view, R.id.share_btn, "field 'shareBtn'", ImageView.class);
    view2131296839 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_fav, "field 'imgFav' and method 'onViewClicked'");
    target.imgFav = Utils.castView(view, R.id.img_fav, "field 'imgFav'", ImageView.class);
    view2131296600 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.collectionImage = Utils.findRequiredViewAsType(source, R.id.collectionImage, "field 'collectionImage'", ImageView.class);
    target.tvCollectionsCount = Utils.findRequiredViewAsType(source, R.id.tv_collectionsCount, "field 'tvCollectionsCount'", TextView.class);
    target.collectionSinops = Utils.findRequiredViewAsType(source, R.id.collectionSinops, "field 'collectionSinops'", TextView.class);
    target.rvCollection = Utils.findRequiredViewAsType(source, R.id.rv_collection, "field 'rvCollection'", RecyclerView.class);
    target.containerCollection = Utils.findRequiredViewAsType(source, R.id.containerCollection, "field 'containerCollection'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionFragment target = this.target;
    // target is nulled on the next line, so a repeat unbind throws here instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCollectionBanner = null;
    target.tvColectionName = null;
    target.btnReadColection = null;
    target.shareBtn = null;
    target.imgFav = null;
    target.collectionImage = null;
    target.tvCollectionsCount = null;
    target.collectionSinops = null;
    target.rvCollection = null;
    target.containerCollection = null;

    // Listeners are detached through the kept views because the fragment's own fields were already
    // set to null above.
    view2131296375.setOnClickListener(null);
    view2131296375 = null;
    view2131296839.setOnClickListener(null);
    view2131296839 = null;
    view2131296600.setOnClickListener(null);
    view2131296600 = null;
  }
}
