/*
 * Binds ConfigurationFragment's settings screen: a sliding layer, five color circles, a list of
 * active sessions, three switches and a text view. Each color circle reports its clicks to the
 * shared onViewClicked(View). The constructor looks up and stores every view in order. unbind
 * nulls all eleven fields and then takes the listeners off the five circles; a second call to it
 * throws.
 */
package com.ixdavan.getebooks.Fragments;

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
 * Binds ConfigurationFragment's views and click handlers under the view passed to
 * ButterKnife.bind(this, view). Every lookup is required: a missing id, or a view of another type,
 * throws while binding.
 */
public class ConfigurationFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; the check on it is what rejects a repeated unbind.
   */
  private ConfigurationFragment target;

  /**
   * The five view fields hold color_1 through color_5 in order. They exist only so that unbind can
   * clear those views' listeners.
   */
  private View view2131230970;

  private View view2131230971;

  private View view2131230972;

  private View view2131230973;

  private View view2131230974;

  @UiThread
  public ConfigurationFragment_ViewBinding(final ConfigurationFragment target, View source) {
    this.target = target;

    View view;
    // The sliding layer is bound first, with no handler; opening and closing it is left to the
    // fragment.
    target.slidingLayer1 = Utils.findRequiredViewAsType(source, R.id.color_slider_1, "field 'slidingLayer1'", SlidingLayer.class);
    view = Utils.findRequiredView(source, R.id.color_1, "field 'color1' and method 'onViewClicked'");
    target.color1 = Utils.castView(view, R.id.color_1, "field 'color1'", CircleImageView.class);
    view2131230970 = view;
    // All five circles call the same method with the tapped view, so the fragment must choose the
    // color from that view. Adding a sixth color needs another lookup, listener and view field
    // here, plus its release in unbind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.color_2, "field 'color2' and method 'onViewClicked'");
    target.color2 = Utils.castView(view, R.id.color_2, "field 'color2'", CircleImageView.class);
    view2131230971 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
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
    // The session list and the three switches get no handlers from this class; their adapter and
    // change listeners are not set here.
    target.deviceList = Utils.findRequiredViewAsType(source, R.id.activeSessionsList, "field 'deviceList'", RecyclerView.class);
    target.notificationSwitch = Utils.findRequiredViewAsType(source, R.id.notification_switch, "field 'notificationSwitch'", Switch.class);
    target.rotationSwitch = Utils.findRequiredViewAsType(source, R.id.rotation_switch, "field 'rotationSwitch'", Switch.class);
    target.widthSwitch = Utils.findRequiredViewAsType(source, R.id.width_switch, "field 'widthSwitch'", Switch.class);
    target.closeAllSessionsText = Utils.findRequiredViewAsType(source, R.id.text_closeAllSessions, "field 'closeAllSessionsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigurationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target before the fields means the guard above rejects a second call before
    // anything else runs.
    this.target = null;

    target.slidingLayer1 = null;
    target.color1 = null;
    target.color2 = null;
    target.color3 = null;
    target.color4 = null;
    target.color5 = null;
    target.deviceList = null;
    target.notificationSwitch = null;
    target.rotationSwitch = null;
    target.widthSwitch = null;
    target.closeAllSessionsText = null;

    // Only the five circles had listeners, so only they are released here. For example, color_3's
    // listener is removed and then its view field is cleared.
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
