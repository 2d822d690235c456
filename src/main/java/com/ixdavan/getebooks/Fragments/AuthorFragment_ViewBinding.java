/*
 * Wires an AuthorFragment's view fields to the views of its inflated layout, and sends taps on the
 * follow button to the fragment's onViewClicked. The constructor does every lookup at once and
 * fails on the first id that is missing or has the wrong type. unbind reverses this: it nulls each
 * field and detaches the click listener. A binding can be released only once, because a second
 * unbind finds no target and throws.
 */
package com.ixdavan.getebooks.Fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixdavan.getebooks.R;

public class AuthorFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null means the bindings are already released.
     */
    private AuthorFragment target;

    /**
     * Keeps the follow button so that unbind can remove the click listener installed on it.
     */
    private View view2131296374;

    public AuthorFragment_ViewBinding(final AuthorFragment target, View source) {
        this.target = target;

        View view;
        target.imgAuthorBanner = Utils.findRequiredViewAsType(source, R.id.img_authorBanner, "field 'imgAuthorBanner'", ImageView.class);
        target.tvAuthorName = Utils.findRequiredViewAsType(source, R.id.tv_authorName, "field 'tvAuthorName'", TextView.class);
        // The follow button is looked up once as a plain View and then cast, so one lookup serves
        // both the field and the listener.
        view = Utils.findRequiredView(source, R.id.btn_follow, "field 'btnFollow' and method 'onViewClicked'");
        target.btnFollow = Utils.castView(view, R.id.btn_follow, "field 'btnFollow'", Button.class);
        view2131296374 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.tvFollowers = Utils.findRequiredViewAsType(source, R.id.tv_followers, "field 'tvFollowers'", TextView.class);
        target.authorBio = Utils.findRequiredViewAsType(source, R.id.authorBio, "field 'authorBio'", TextView.class);
        target.rvComicsAuthor = Utils.findRequiredViewAsType(source, R.id.rv_comicsAuthor, "field 'rvComicsAuthor'", RecyclerView.class);
        target.rvBibligorafia = Utils.findRequiredViewAsType(source, R.id.rv_bibligorafia, "field 'rvBibligorafia'", RecyclerView.class);
        target.tvBibligorafia = Utils.findRequiredViewAsType(source, R.id.tv_bibligorafia, "field 'tvBibligorafia'", TextView.class);
        target.backImage = Utils.findRequiredViewAsType(source, R.id.containerAuthor, "field 'backImage'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        AuthorFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgAuthorBanner = null;
        target.tvAuthorName = null;
        target.btnFollow = null;
        target.tvFollowers = null;
        target.authorBio = null;
        target.rvComicsAuthor = null;
        target.rvBibligorafia = null;
        target.tvBibligorafia = null;
        target.backImage = null;

        // Removing the listener drops the reference to the fragment that the view holds through
        // the anonymous listener.
        view2131296374.setOnClickListener(null);
        view2131296374 = null;
    }
}
