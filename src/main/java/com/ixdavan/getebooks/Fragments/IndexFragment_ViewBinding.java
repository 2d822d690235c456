/*
 * Binds IndexFragment's indexComic text view by id and clears it in unbind. unbind throws if the
 * bindings were already cleared.
 */
package com.ixdavan.getebooks.Fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

public class IndexFragment_ViewBinding implements Unbinder {
  private IndexFragment target;

  public IndexFragment_ViewBinding(IndexFragment target, View source) {
    this.target = target;

    target.indexComic = Utils.findRequiredViewAsType(source, R.id.index_comic, "field 'indexComic'", TextView.class);
  }

  @Override
  public void unbind() {
    IndexFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indexComic = null;
  }
}
