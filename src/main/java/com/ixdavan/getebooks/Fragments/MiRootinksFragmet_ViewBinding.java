/*
 * Connects a MiRootinksFragmet to the views of an inflated layout. The constructor looks up every
 * required view by id, stores it in the fragment's fields, and hooks the share and favourite views
 * to the fragment's onViewClicked; unbind reverses all of it. Both click listeners call the same
 * handler, so onViewClicked has to tell the two apart by the view it receives. The binding keeps
 * its own references to those two clickable views, so unbind can still detach their listeners
 * after the fragment's fields have been cleared.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Utils.CustomProgressView;

import de.hdodenhof.circleimageview.CircleImageView;

public class MiRootinksFragmet_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets it to null, which is how a second unbind call is detected.
   */
  private MiRootinksFragmet target;

  /**
   * Holds the share button view so unbind can remove its click listener.
   */
  private View view2131296839;

  /**
   * Holds the favourite view so unbind can remove its click listener.
   */
  private View view2131296600;

  @UiThread
  public MiRootinksFragmet_ViewBinding(final MiRootinksFragmet target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view is not of the requested
    // class. The quoted text names the field in that error.
    target.headerProgress = Utils.findRequiredViewAsType(source, R.id.headerProgress, "field 'headerProgress'", CustomProgressView.class);
    target.imgAboutComic = Utils.findRequiredViewAsType(source, R.id.img_aboutComic, "field 'imgAboutComic'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
    target.tbCategorie = Utils.findRequiredViewAsType(source, R.id.tb_categorie, "field 'tbCategorie'", TextView.class);
    target.starAbout = Utils.findRequiredViewAsType(source, R.id.starAbout, "field 'starAbout'", SimpleRatingBar.class);
    // The share button is looked up untyped first because the same view is needed both as the cast
    // field and as the click target. DebouncingOnClickListener drops taps that arrive in rapid
    // succession.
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
    target.userImage = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImage'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.tvComicCount = Utils.findRequiredViewAsType(source, R.id.tv_comic_count, "field 'tvComicCount'", TextView.class);
    target.miRootinksList = Utils.findRequiredViewAsType(source, R.id.mi_rootinks_list, "field 'miRootinksList'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", RelativeLayout.class);
    target.listLayout = Utils.findRequiredViewAsType(source, R.id.listLayout, "field 'listLayout'", LinearLayout.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_Scroll, "field 'nestedScrollView'", NestedScrollView.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.headerLayout, "field 'headerLayout'", RelativeLayout.class);
    target.refreshLayoutMiRootinks = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'refreshLayoutMiRootinks'", SwipeRefreshLayout.class);
    target.viewAgainButton = Utils.findRequiredViewAsType(source, R.id.viewAgainButton, "field 'viewAgainButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MiRootinksFragmet target = this.target;
    // A second unbind fails here instead of working on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerProgress = null;
    target.imgAboutComic = null;
    target.tvTitle = null;
    target.tvAuthor = null;
    target.tbCategorie = null;
    target.starAbout = null;
    target.shareBtn = null;
    target.imgFav = null;
    target.userImage = null;
    target.userName = null;
    target.tvComicCount = null;
    target.miRootinksList = null;
    target.emptyLayout = null;
    target.listLayout = null;
    target.nestedScrollView = null;
    target.headerLayout = null;
    target.refreshLayoutMiRootinks = null;
    target.viewAgainButton = null;

    // Removing the listeners stops the views from calling into the fragment after unbinding.
    view2131296839.setOnClickListener(null);
    view2131296839 = null;
    view2131296600.setOnClickListener(null);
    view2131296600 = null;
  }
}
