/*
 * Looks up MainActivity's header, bottom bar, loading layer and icons by id and stores them in the
 * activity's fields. Two icons, search and notifications, send their clicks to the activity's
 * single onViewClicked(View), which receives the tapped view. The two views that carry listeners
 * are kept so unbind can detach them after clearing every field.
 */
package com.ixdavan.getebooks.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cunoraz.gifview.library.GifView;
import com.ixdavan.getebooks.R;
import com.roughike.bottombar.BottomBar;

/**
 * Binds MainActivity's views and click handlers; ButterKnife.bind(this) loads this class by name.
 * The one-argument constructor binds against the decor view, so the content view must be set first.
 * Every lookup is required: a missing id, or a view of another type, throws while binding.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so that unbind can detach this view's click listener.
   */
  private View view2131230921;

  private View view2131230922;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.search_image, "field 'searchImage' and method 'onViewClicked'");
    target.searchImage = Utils.castView(view, R.id.search_image, "field 'searchImage'", ImageView.class);
    view2131230921 = view;
    // DebouncingOnClickListener lets one click through per frame, so a quick double tap calls
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.bottomBar = Utils.findRequiredViewAsType(source, R.id.bottomBar, "field 'bottomBar'", BottomBar.class);
    target.mainHeader = Utils.findRequiredViewAsType(source, R.id.main_header, "field 'mainHeader'", RelativeLayout.class);
    // The field 'loading' comes from R.id.linearLayout and 'spinKit' holds a GifView; the checked
    // casts throw if the layout uses another view type for either id.
    target.loading = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'loading'", RelativeLayout.class);
    target.spinKit = Utils.findRequiredViewAsType(source, R.id.spin_kit, "field 'spinKit'", GifView.class);
    // The notifications icon shares onViewClicked(View) with the search image, so the handler has
    // to branch on the view it receives.
    view = Utils.findRequiredView(source, R.id.notifications_, "field 'notifications' and method 'onViewClicked'");
    target.notifications = Utils.castView(view, R.id.notifications_, "field 'notifications'", ImageView.class);
    view2131230922 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The badge is bound only as a field and gets no listener here.
    target.notificationBadge = Utils.findRequiredViewAsType(source, R.id.notifications_springy_bubble, "field 'notificationBadge'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is nulled before anything else, so a second call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchImage = null;
    target.bottomBar = null;
    target.mainHeader = null;
    target.loading = null;
    target.spinKit = null;
    target.notifications = null;
    target.notificationBadge = null;

    // The listeners capture the final target from construction; removing them stops taps from
    // reaching a destroyed activity.
    view2131230921.setOnClickListener(null);
    view2131230921 = null;
    view2131230922.setOnClickListener(null);
    view2131230922 = null;
  }
}
