/*
 * Connects a CategorieDetail's view fields to its layout and sends taps on the three filter
 * buttons to onViewClicked. The tapped view is passed along, so the fragment can tell the buttons
 * apart by id. The constructor resolves every view at once and fails on the first id that is
 * missing or mistyped. unbind nulls the fields, detaches the three listeners and refuses a second
 * call.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

public class CategorieDetail_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; null marks a binding that has already been released.
     */
    private CategorieDetail target;

    /**
     * These three views are the filter buttons, kept only so that unbind can remove their click
     * listeners.
     */
    private View view2131296316;
    private View view2131296335;
    private View view2131296478;

    public CategorieDetail_ViewBinding(final CategorieDetail target, View source) {
        this.target = target;

        View view;
        // Each button is found once as a View, cast for its field, and given a debounced listener
        // that forwards the view itself as p0.
        view = Utils.findRequiredView(source, R.id.alphabeticSearch, "field 'alphabeticSearch' and method 'onViewClicked'");
        target.alphabeticSearch = Utils.castView(view, R.id.alphabeticSearch, "field 'alphabeticSearch'", RelativeLayout.class);
        view2131296316 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passing p0 instead of a fixed value is what lets onViewClicked switch on getId
                // to pick the filter.
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.authorSearch, "field 'authorSearch' and method 'onViewClicked'");
        target.authorSearch = Utils.castView(view, R.id.authorSearch, "field 'authorSearch'", RelativeLayout.class);
        view2131296335 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.dateSerach, "field 'dateSerach' and method 'onViewClicked'");
        target.dateSerach = Utils.castView(view, R.id.dateSerach, "field 'dateSerach'", RelativeLayout.class);
        view2131296478 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The remaining views get no listener and are bound by type alone; a mismatched type in
        // the layout fails here.
        target.rvCategorieDetail = Utils.findRequiredViewAsType(source, R.id.rv_categorieDetail, "field 'rvCategorieDetail'", RecyclerView.class);
        target.bannerCategorie = Utils.findRequiredViewAsType(source, R.id.bannerCategorie, "field 'bannerCategorie'", ImageView.class);
        target.categorieNameDetail = Utils.findRequiredViewAsType(source, R.id.categorie_name_detail, "field 'categorieNameDetail'", TextView.class);
        target.categorieDetailButtonsLayout = Utils.findRequiredViewAsType(source, R.id.categorie_detail_buttons_layout, "field 'categorieDetailButtonsLayout'", LinearLayout.class);
        target.authorText = Utils.findRequiredViewAsType(source, R.id.authorText, "field 'authorText'", TextView.class);
        target.alphabeticSearchText = Utils.findRequiredViewAsType(source, R.id.alphabeticSearchText, "field 'alphabeticSearchText'", TextView.class);
        target.dateSerachText = Utils.findRequiredViewAsType(source, R.id.dateSerachText, "field 'dateSerachText'", TextView.class);
    }

    @Override
    public void unbind() {
        CategorieDetail target = this.target;
        // A second unbind throws instead of clearing fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.alphabeticSearch = null;
        target.authorSearch = null;
        target.dateSerach = null;
        target.rvCategorieDetail = null;
        target.bannerCategorie = null;
        target.categorieNameDetail = null;
        target.categorieDetailButtonsLayout = null;
        target.authorText = null;
        target.alphabeticSearchText = null;
        target.dateSerachText = null;

        // Listeners are removed so the buttons no longer reach the fragment through the anonymous
        // classes.
        view2131296316.setOnClickListener(null);
        view2131296316 = null;
        view2131296335.setOnClickListener(null);
        view2131296335 = null;
        view2131296478.setOnClickListener(null);
        view2131296478 = null;
    }
}
