/*
 * Binds RecoverPasswordActivity's mail field, spinner and send button by id under a source view,
 * and routes debounced clicks on the send button to the activity's no-argument onViewClicked.
 * unbind clears those three fields and the button's listener, and throws if called a second time.
 */
package com.ixdavan.getebooks.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ixdavan.getebooks.R;

public class RecoverPasswordActivity_ViewBinding implements Unbinder {
  private RecoverPasswordActivity target;

  private View view2131296833;

  public RecoverPasswordActivity_ViewBinding(RecoverPasswordActivity target) {
    // Searches the window's decor view, so it must run after setContentView, or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  public RecoverPasswordActivity_ViewBinding(final RecoverPasswordActivity target,
      View source) {
    this.target = target;

    View view;
    target.userMail = Utils.findRequiredViewAsType(source, R.id.user_mail, "field 'userMail'", EditText.class);
    target.spinKit = Utils.findRequiredViewAsType(source, R.id.spin_kit, "field 'spinKit'", SpinKitView.class);
    view = Utils.findRequiredView(source, R.id.send_button, "field 'sendButton' and method 'onViewClicked'");
    target.sendButton = Utils.castView(view, R.id.send_button, "field 'sendButton'", Button.class);
    // Kept so that unbind can remove the listener, which holds a reference to the activity.
    view2131296833 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RecoverPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userMail = null;
    target.spinKit = null;
    target.sendButton = null;

    view2131296833.setOnClickListener(null);
    view2131296833 = null;
  }
}
