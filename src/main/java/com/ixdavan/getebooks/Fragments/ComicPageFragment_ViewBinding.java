/*
 * Binds a ComicPageFragment to eleven views in its layout, storing each in a fragment field typed
 * as the matching widget, such as a subsampling image view, a custom scroll view and a rating bar.
 * No listeners are attached, so unbind only has to clear the fields. It may run once: a second
 * call throws.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Utils.CustomScrollView;

public class ComicPageFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind, and null afterwards.
   */
  private ComicPageFragment target;

  @UiThread
  public ComicPageFragment_ViewBinding(ComicPageFragment target, View source) {
    this.target = target;

    target.contentImage = Utils.findRequiredViewAsType(source, R.id.contentImage, "field 'contentImage'", SubsamplingScaleImageView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollViewComic, "field 'scrollView'", CustomScrollView.class);
    target.subsriptionLayout = Utils.findRequiredViewAsType(source, R.id.subsription_layout, "field 'subsriptionLayout'", RelativeLayout.class);
    target.collectionLayout = Utils.findRequiredViewAsType(source, R.id.collection_layout, "field 'collectionLayout'", RelativeLayout.class);
    target.reader_background = Utils.findRequiredViewAsType(source, R.id.background_color, "field 'reader_background'", RelativeLayout.class);
    target.rateStars = Utils.findRequiredViewAsType(source, R.id.starAbout, "field 'rateStars'", SimpleRatingBar.class);
    target.rateButton = Utils.findRequiredViewAsType(source, R.id.rateButton, "field 'rateButton'", TextView.class);
    target.laoadingImage = Utils.findRequiredViewAsType(source, R.id.loadingImage, "field 'laoadingImage'", ImageView.class);
    target.continueReading = Utils.findRequiredViewAsType(source, R.id.continueReadinb_button, "field 'continueReading'", TextView.class);
    target.backButton_collection = Utils.findRequiredViewAsType(source, R.id.backCollection_button, "field 'backButton_collection'", TextView.class);
    target.collectionName_tv = Utils.findRequiredViewAsType(source, R.id.collection_name, "field 'collectionName_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComicPageFragment target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views, so the fragment no longer
    // holds the layout after unbind.
    target.contentImage = null;
    target.scrollView = null;
    target.subsriptionLayout = null;
    target.collectionLayout = null;
    target.reader_background = null;
    target.rateStars = null;
    target.rateButton = null;
    target.laoadingImage = null;
    target.continueReading = null;
    target.backButton_collection = null;
    target.collectionName_tv = null;
  }
}
