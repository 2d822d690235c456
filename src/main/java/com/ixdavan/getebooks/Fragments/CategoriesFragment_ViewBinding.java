/*
 * Assigns the category grid and the swipe-refresh layout of a CategoriesFragment from its inflated
 * view, failing if either id is missing or of the wrong type. unbind nulls both fields and throws
 * if called twice.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

public class CategoriesFragment_ViewBinding implements Unbinder {
    private CategoriesFragment target;

    public CategoriesFragment_ViewBinding(CategoriesFragment target, View source) {
        this.target = target;

        target.categorieGrid = Utils.findRequiredViewAsType(source, R.id.categorie_grid, "field 'categorieGrid'", GridView.class);
        target.refreshLayoutCategories = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'refreshLayoutCategories'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        CategoriesFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind hit the null check.
        this.target = null;

        target.categorieGrid = null;
        target.refreshLayoutCategories = null;
    }
}
