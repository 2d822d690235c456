/*
 * Looks up SettingsActivity's device list, sliding layer, three switches, five color circles and
 * session text by id and stores them in the activity's fields. Each of the five circles is also
 * wired to the activity's single onViewClicked(View), which receives the tapped circle and must
 * tell the five apart by that view. The circles are kept in five view fields so that unbind, after
 * clearing every field, can remove their listeners. All lookups run on the UI thread against a
 * source whose layout is already inflated.
 */
package com.ixdavan.getebooks.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;
import com.wunderlist.slidinglayer.SlidingLayer;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds SettingsActivity's views and click handlers; ButterKnife.bind(this) loads this class by
 * name. The one-argument constructor binds against the decor view, so the content view must be set
 * first. Every lookup is required: a missing id, or a view of another type, throws while binding.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * These five fields, one per color circle, exist only so that unbind can detach the listeners.
   */
  private View view2131230970;

  private View view2131230971;

  private View view2131230972;

  private View view2131230973;

  private View view2131230974;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // Fields bound with findRequiredViewAsType get no listener; the activity wires them itself if
    // it needs to.
    target.deviceList = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'deviceList'", RecyclerView.class);
    target.slidingLayer1 = Utils.findRequiredViewAsType(source, R.id.slidingLayer1, "field 'slidingLayer1'", SlidingLayer.class);
    // Each circle needs both the field and the listener, so the view is fetched once and then
    // cast, and the error message names both uses.
    view = Utils.findRequiredView(source, R.id.color_1, "field 'color1' and method 'onViewClicked'");
    target.color1 = Utils.castView(view, R.id.color_1, "field 'color1'", CircleImageView.class);
    view2131230970 = view;
    // DebouncingOnClickListener lets one click through per frame, so a quick double tap calls
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // No listener is set here for the three switches; only their references are stored.
    target.notificationSwitch = Utils.findRequiredViewAsType(source, R.id.notification_switch, "field 'notificationSwitch'", Switch.class);
    target.rotationSwitch = Utils.findRequiredViewAsType(source, R.id.rotation_switch, "field 'rotationSwitch'", Switch.class);
    target.widthSwitch = Utils.findRequiredViewAsType(source, R.id.width_adjust_switch, "field 'widthSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.color_2, "field 'color2' and method 'onViewClicked'");
    target.color2 = Utils.castView(view, R.id.color_2, "field 'color2'", CircleImageView.class);
    view2131230971 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The third circle is wired in the same way, and its clicks reach the same handler as the
    // other four.
    view = Utils.findRequiredView(source, R.id.color_3, "field 'color3' and method 'onViewClicked'");
    target.color3 = Utils.castView(view, R.id.color_3, "field 'color3'", CircleImageView.class);
    view2131230972 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.color_4, "field 'color4' and method 'onViewClicked'");
    target.color4 = Utils.castView(view, R.id.color_4, "field 'color4'", CircleImageView.class);
    view2131230973 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.color_5, "field 'color5' and method 'onViewClicked'");
    target.color5 = Utils.castView(view, R.id.color_5, "field 'color5'", CircleImageView.class);
    view2131230974 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The last lookup binds the text view with no listener, so it is the only field set after the
    // circles.
    target.closeAllSessionsText = Utils.findRequiredViewAsType(source, R.id.close_all_sessions_text, "field 'closeAllSessionsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // target is nulled before anything else, so a second call to unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is cleared, including the circles that also hold listeners, so the
    // activity keeps no views after unbinding.
    target.deviceList = null;
    target.slidingLayer1 = null;
    target.color1 = null;
    target.notificationSwitch = null;
    target.rotationSwitch = null;
    target.widthSwitch = null;
    target.color2 = null;
    target.color3 = null;
    target.color4 = null;
    target.color5 = null;
    target.closeAllSessionsText = null;

    // Removing the five listeners drops their captured reference to the activity, so later taps
    // cannot reach a destroyed screen.
    view2131230970.setOnClickListener(null);
    view2131230970 = null;
    view2131230971.setOnClickListener(null);
    view2131230971 = null;
    view2131230972.setOnClickListener(null);
    view2131230972 = null;
    view2131230973.setOnClickListener(null);
    view2131230973 = null;
    view2131230974.setOnClickListener(null);
    view2131230974 = null;
  }
}
