/*
 * Wires UserFragment's profile screen: the constructor looks up 18 views into the fragment's
 * fields and attaches a click handler to 11 of them, each calling the same onViewClicked with the
 * clicked view. The 11 clickable views are also kept here so that unbind can detach their
 * handlers. A binding is good for one bind and one unbind on the UI thread.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds UserFragment's views and click handlers under the view passed to ButterKnife.bind(this,
 * view). Every lookup is required: a missing id, or a view of another type, throws while binding.
 */
public class UserFragment_ViewBinding implements Unbinder {
  private UserFragment target;

  /**
   * Each viewNNNN field keeps one clickable view only so that unbind can remove its listener; none
   * is read anywhere else.
   */
  private View view2131231132;

  private View view2131231138;

  private View view2131231139;

  private View view2131231140;

  private View view2131231143;

  private View view2131231130;

  private View view2131231134;

  private View view2131231142;

  private View view2131231136;

  private View view2131231137;

  private View view2131231141;

  /**
   * Runs on the UI thread. Any missing or mistyped view throws here, which can leave some target
   * fields set and others not.
   */
  @UiThread
  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    // One local is reused for every clickable view, so each lookup happens once and serves both
    // the field and the listener.
    View view;
    target.headerUserImage = Utils.findRequiredViewAsType(source, R.id.header_user_image, "field 'headerUserImage'", CircleImageView.class);
    // The view is found once and then cast for the field, so a wrong type fails with a message
    // naming the field rather than with a plain ClassCastException.
    view = Utils.findRequiredView(source, R.id.header_user_image_edit, "field 'headerUserImageEdit' and method 'onViewClicked'");
    target.headerUserImageEdit = Utils.castView(view, R.id.header_user_image_edit, "field 'headerUserImageEdit'", CircleImageView.class);
    view2131231132 = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the previous
    // debounced click has been handled, across all such listeners, so a fast double tap on two
    // rows runs only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener captures the final target, and it passes p0, the clicked view, so that the
        // single onViewClicked can branch on its id.
        target.onViewClicked(p0);
      }
    });
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.profileHeader = Utils.findRequiredViewAsType(source, R.id.profile_header, "field 'profileHeader'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.about, "field 'about' and method 'onViewClicked'");
    target.about = Utils.castView(view, R.id.about, "field 'about'", RelativeLayout.class);
    view2131231138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.premium, "field 'premium' and method 'onViewClicked'");
    target.premium = Utils.castView(view, R.id.premium, "field 'premium'", RelativeLayout.class);
    view2131231139 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.free, "field 'free' and method 'onViewClicked'");
    target.free = Utils.castView(view, R.id.free, "field 'free'", RelativeLayout.class);
    view2131231140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.log_out, "field 'logOut' and method 'onViewClicked'");
    target.logOut = Utils.castView(view, R.id.log_out, "field 'logOut'", RelativeLayout.class);
    view2131231143 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_profile, "field 'editProfile' and method 'onViewClicked'");
    target.editProfile = Utils.castView(view, R.id.edit_profile, "field 'editProfile'", ImageView.class);
    view2131231130 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.discard_changes_edit, "field 'discardChangesEdit' and method 'onViewClicked'");
    target.discardChangesEdit = Utils.castView(view, R.id.discard_changes_edit, "field 'discardChangesEdit'", TextView.class);
    view2131231134 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views that only display or hold input get no listener, so no viewNNNN field is kept for
    // them.
    target.userNameEdit = Utils.findRequiredViewAsType(source, R.id.user_name_edit, "field 'userNameEdit'", EditText.class);
    target.editProfileView = Utils.findRequiredViewAsType(source, R.id.edit_profile_view, "field 'editProfileView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.change_password, "field 'changePassword' and method 'onViewClicked'");
    target.changePassword = Utils.castView(view, R.id.change_password, "field 'changePassword'", RelativeLayout.class);
    view2131231142 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.configuration, "field 'configuration' and method 'onViewClicked'");
    target.configuration = Utils.castView(view, R.id.configuration, "field 'configuration'", RelativeLayout.class);
    view2131231136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.downloads, "field 'downloads' and method 'onViewClicked'");
    target.downloads = Utils.castView(view, R.id.downloads, "field 'downloads'", RelativeLayout.class);
    view2131231137 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.userComicCount = Utils.findRequiredViewAsType(source, R.id.user_comic_count, "field 'userComicCount'", TextView.class);
    target.refreshLayoutUser = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout_user, "field 'refreshLayoutUser'", SwipeRefreshLayout.class);
    target.layerEdit = Utils.findRequiredViewAsType(source, R.id.layer_edit, "field 'layerEdit'", RelativeLayout.class);
    // premium_free is bound only for its click: no field on the fragment receives it, so unbind
    // clears the listener but has no target field to null.
    view = Utils.findRequiredView(source, R.id.premium_free, "method 'onViewClicked'");
    view2131231141 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Releases everything the constructor set, so the fragment holds no views after its own view is
   * destroyed.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserFragment target = this.target;
    // A second unbind throws instead of silently passing, so a double teardown shows up at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that this binding no longer points at the
    // fragment, even if a later step throws.
    this.target = null;

    // The 18 fields nulled here are exactly those assigned in the constructor; a new bound field
    // must be added in both places.
    target.headerUserImage = null;
    target.headerUserImageEdit = null;
    target.userName = null;
    target.profileHeader = null;
    target.about = null;
    target.premium = null;
    target.free = null;
    target.logOut = null;
    target.editProfile = null;
    target.discardChangesEdit = null;
    target.userNameEdit = null;
    target.editProfileView = null;
    target.changePassword = null;
    target.configuration = null;
    target.downloads = null;
    target.userComicCount = null;
    target.refreshLayoutUser = null;
    target.layerEdit = null;

    // Each anonymous listener holds the fragment, so removing them stops the views from keeping it
    // alive; every field is used first, then set to null.
    view2131231132.setOnClickListener(null);
    view2131231132 = null;
    view2131231138.setOnClickListener(null);
    view2131231138 = null;
    view2131231139.setOnClickListener(null);
    view2131231139 = null;
    view2131231140.setOnClickListener(null);
    view2131231140 = null;
    view2131231143.setOnClickListener(null);
    view2131231143 = null;
    view2131231130.setOnClickListener(null);
    view2131231130 = null;
    view2131231134.setOnClickListener(null);
    view2131231134 = null;
    view2131231142.setOnClickListener(null);
    view2131231142 = null;
    view2131231136.setOnClickListener(null);
    view2131231136 = null;
    view2131231137.setOnClickListener(null);
    view2131231137 = null;
    view2131231141.setOnClickListener(null);
    view2131231141 = null;
  }
}
