/*
 * Connects the views of ReaderActivity's layout to the activity's fields and click handling, and
 * later releases them. The constructor looks up each view by id under a source view and fills
 * fifteen activity fields. It also attaches a debouncing click listener to eight views, and each
 * listener forwards the tapped view to the activity's onViewClicked(View). The eight clickable
 * views are kept here so that unbind can detach their listeners after clearing every field, and
 * unbind may succeed only once per instance.
 */
package com.ixdavan.getebooks.Activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Utils.CustomViewPager;

public class ReaderActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. Unbind sets it to null, and that is how a second unbind call is
   * detected.
   */
  private ReaderActivity target;

  /**
   * Each view field below holds one clickable view found in the constructor, kept only so that
   * unbind can remove its click listener.
   */
  private View view2131296322;

  private View view2131296721;

  private View view2131296417;

  private View view2131296804;

  private View view2131296978;

  private View view2131296977;

  private View view2131296451;

  private View view2131296574;

  /**
   * Uses the window's decor view as the search root, so every id must exist in the activity's
   * content hierarchy; this must run after setContentView or the required lookups throw.
   */
  public ReaderActivity_ViewBinding(ReaderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReaderActivity_ViewBinding(final ReaderActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing under source or the view is not of the
    // requested class; the quoted text names the field in that error.
    target.slidingMenu = Utils.findRequiredViewAsType(source, R.id.slidingMenu, "field 'slidingMenu'", RelativeLayout.class);
    target.helpLayout = Utils.findRequiredViewAsType(source, R.id.helpLayout, "field 'helpLayout'", RelativeLayout.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.headerLayout, "field 'headerLayout'", RelativeLayout.class);
    target.activityReader = Utils.findRequiredViewAsType(source, R.id.activity_reader, "field 'activityReader'", RelativeLayout.class);
    target.footerReader = Utils.findRequiredViewAsType(source, R.id.footer_reader, "field 'footerReader'", RelativeLayout.class);
    target.comicTitleReader = Utils.findRequiredViewAsType(source, R.id.comicTitleReader, "field 'comicTitleReader'", TextView.class);
    target.commentEdittext = Utils.findRequiredViewAsType(source, R.id.comment_edittext, "field 'commentEdittext'", EditText.class);
    target.closeHelpButton = Utils.findRequiredViewAsType(source, R.id.closeHelpButton, "field 'closeHelpButton'", ImageView.class);
    // For a view that is both a field and a click target, the view is found once, cast for the
    // field, and that same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.annotation_image, "field 'annotationImage' and method 'onViewClicked'");
    target.annotationImage = Utils.castView(view, R.id.annotation_image, "field 'annotationImage'", ImageView.class);
    view2131296322 = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // dispatched, so a fast double tap reaches onViewClicked once. Every listener passes the
    // tapped view, so the activity must tell the eight buttons apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.openMenu, "field 'openMenu' and method 'onViewClicked'");
    target.openMenu = Utils.castView(view, R.id.openMenu, "field 'openMenu'", ImageView.class);
    view2131296721 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.closeMenuIcon = Utils.findRequiredViewAsType(source, R.id.close_menu_icon, "field 'closeMenuIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.closeReaderButton, "field 'closeReaderButton' and method 'onViewClicked'");
    target.closeReaderButton = Utils.castView(view, R.id.closeReaderButton, "field 'closeReaderButton'", ImageView.class);
    view2131296417 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.slidingRecyclerView = Utils.findRequiredViewAsType(source, R.id.slidingRecyclerView, "field 'slidingRecyclerView'", ListView.class);
    // The field recyclerBotton is bound to the id view_pages_pages, not to an id with a matching
    // name.
    target.recyclerBotton = Utils.findRequiredViewAsType(source, R.id.view_pages_pages, "field 'recyclerBotton'", RecyclerView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", CustomViewPager.class);
    // The next five views have no activity field and are bound only for their click listener; a
    // missing id still throws.
    view = Utils.findRequiredView(source, R.id.saveNotes, "method 'onViewClicked'");
    view2131296804 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewAnotations, "method 'onViewClicked'");
    view2131296978 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.viewAllPages, "method 'onViewClicked'");
    view2131296977 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.configurationReader, "method 'onViewClicked'");
    view2131296451 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.help, "method 'onViewClicked'");
    view2131296574 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ReaderActivity target = this.target;
    // A second unbind call fails here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slidingMenu = null;
    target.helpLayout = null;
    target.headerLayout = null;
    target.activityReader = null;
    target.footerReader = null;
    target.comicTitleReader = null;
    target.commentEdittext = null;
    target.closeHelpButton = null;
    target.annotationImage = null;
    target.openMenu = null;
    target.closeMenuIcon = null;
    target.closeReaderButton = null;
    target.slidingRecyclerView = null;
    target.recyclerBotton = null;
    target.pager = null;

    // Each listener holds the activity captured in the constructor, so removing it keeps a
    // still-referenced view from keeping the activity reachable.
    view2131296322.setOnClickListener(null);
    view2131296322 = null;
    view2131296721.setOnClickListener(null);
    view2131296721 = null;
    view2131296417.setOnClickListener(null);
    view2131296417 = null;
    view2131296804.setOnClickListener(null);
    view2131296804 = null;
    view2131296978.setOnClickListener(null);
    view2131296978 = null;
    view2131296977.setOnClickListener(null);
    view2131296977 = null;
    view2131296451.setOnClickListener(null);
    view2131296451 = null;
    view2131296574.setOnClickListener(null);
    view2131296574 = null;
  }
}
