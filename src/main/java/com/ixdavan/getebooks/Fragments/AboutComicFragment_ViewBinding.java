/*
 * Connects AboutComicFragment's view fields to views found inside source, and sends clicks on four
 * views to target.onViewClicked. The constructor looks up each view by id, casts it to the field's
 * type and stores it in the fragment. The four clickable views are also kept in this object's own
 * fields so that unbind can later remove their listeners. unbind clears the fragment fields and
 * those listeners, and a second call throws because the first one sets target to null.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ixdavan.getebooks.R;

public class AboutComicFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled in; it is set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private AboutComicFragment target;

  /**
   * Holds the download view so unbind can detach its listener; the three view fields below do the
   * same for the share, favourite and read views.
   */
  private View view2131296507;

  private View view2131296839;

  private View view2131296600;

  private View view2131296774;

  public AboutComicFragment_ViewBinding(final AboutComicFragment target, View source) {
    this.target = target;

    // Reused for each clickable lookup: found first as a plain View so the same object can be cast
    // into a field and also given a listener.
    View view;
    // findRequiredViewAsType fails if the id is absent from source or the view has another class;
    // the quoted text only describes the binding in that failure message.
    target.headerAbout = Utils.findRequiredViewAsType(source, R.id.headerAbout, "field 'headerAbout'", RelativeLayout.class);
    target.layoutSynopsis = Utils.findRequiredViewAsType(source, R.id.layout_synopsis, "field 'layoutSynopsis'", RelativeLayout.class);
    target.downloadedComicOk = Utils.findRequiredViewAsType(source, R.id.downloadedComicOk, "field 'downloadedComicOk'", ImageView.class);
    target.imgAboutComic = Utils.findRequiredViewAsType(source, R.id.img_aboutComic, "field 'imgAboutComic'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.downloadComic, "field 'downloadComic' and method 'onViewClicked'");
    target.downloadComic = Utils.castView(view, R.id.downloadComic, "field 'downloadComic'", ImageView.class);
    view2131296507 = view;
    // DebouncingOnClickListener drops further clicks until the main thread gets round to
    // re-enabling it, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four listeners call the same onViewClicked with the clicked view, so that method has
        // to tell them apart by the view's id.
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
    target.relatedPublicationTv = Utils.findRequiredViewAsType(source, R.id.relatedPublicationTv, "field 'relatedPublicationTv'", TextView.class);
    target.relatedAuthorTv = Utils.findRequiredViewAsType(source, R.id.relatedAuthorTv, "field 'relatedAuthorTv'", TextView.class);
    target.titleSynopsis = Utils.findRequiredViewAsType(source, R.id.title_synopsis, "field 'titleSynopsis'", TextView.class);
    target.downloadSize = Utils.findRequiredViewAsType(source, R.id.download_size, "field 'downloadSize'", TextView.class);
    target.tbCategorie = Utils.findRequiredViewAsType(source, R.id.tb_categorie, "field 'tbCategorie'", TextView.class);
    target.tvSynopsis = Utils.findRequiredViewAsType(source, R.id.tv_synopsis, "field 'tvSynopsis'", TextView.class);
    target.pageCount = Utils.findRequiredViewAsType(source, R.id.page_count, "field 'pageCount'", TextView.class);
    target.pageViews = Utils.findRequiredViewAsType(source, R.id.page_views, "field 'pageViews'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // backgroundImg is bound as a plain View with no class check.
    target.backgroundImg = Utils.findRequiredView(source, R.id.backgroundImg, "field 'backgroundImg'");
    target.rvAboutComicAuthor = Utils.findRequiredViewAsType(source, R.id.rv_aboutComicAuthor, "field 'rvAboutComicAuthor'", RecyclerView.class);
    target.rvAuthorRElated = Utils.findRequiredViewAsType(source, R.id.rv_authorRElated, "field 'rvAuthorRElated'", RecyclerView.class);
    target.rvRelated = Utils.findRequiredViewAsType(source, R.id.rv_related, "field 'rvRelated'", RecyclerView.class);
    target.starAbout = Utils.findRequiredViewAsType(source, R.id.starAbout, "field 'starAbout'", SimpleRatingBar.class);
    target.lineProgress = Utils.findRequiredViewAsType(source, R.id.line_progress, "field 'lineProgress'", CircleProgressBar.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_Scroll, "field 'nestedScrollView'", NestedScrollView.class);
    // The read button only gets a listener; no fragment field stores it, so its binding
    // description names only the method.
    view = Utils.findRequiredView(source, R.id.readComicButton, "method 'onViewClicked'");
    view2131296774 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target to a local before forgetting it, so the fragment's fields can still be cleared
    // below.
    AboutComicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the view hierarchy being torn down.
    target.headerAbout = null;
    target.layoutSynopsis = null;
    target.downloadedComicOk = null;
    target.imgAboutComic = null;
    target.downloadComic = null;
    target.shareBtn = null;
    target.imgFav = null;
    target.relatedPublicationTv = null;
    target.relatedAuthorTv = null;
    target.titleSynopsis = null;
    target.downloadSize = null;
    target.tbCategorie = null;
    target.tvSynopsis = null;
    target.pageCount = null;
    target.pageViews = null;
    target.tvAuthor = null;
    target.tvTitle = null;
    target.backgroundImg = null;
    target.rvAboutComicAuthor = null;
    target.rvAuthorRElated = null;
    target.rvRelated = null;
    target.starAbout = null;
    target.lineProgress = null;
    target.nestedScrollView = null;

    // Detaching the listeners removes the last path from these views back to the fragment through
    // the captured target.
    view2131296507.setOnClickListener(null);
    view2131296507 = null;
    view2131296839.setOnClickListener(null);
    view2131296839 = null;
    view2131296600.setOnClickListener(null);
    view2131296600 = null;
    view2131296774.setOnClickListener(null);
    view2131296774 = null;
  }
}
