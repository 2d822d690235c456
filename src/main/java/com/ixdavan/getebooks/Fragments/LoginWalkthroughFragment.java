/*
 * Shows one walkthrough page whose image, title and subtitle depend on a position passed in its
 * arguments. newInstance stores the position and onCreate reads it back. onCreateView binds the
 * views and then fills them through setPosition, which needs the bound views and an attached
 * fragment for getString. The views are unbound when the fragment's view is destroyed.
 */
package com.ixdavan.getebooks.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Utils.PremiumChangeListener;

/**
 * One page of the login walkthrough (MainLoginActivity, pages 0 to 3): an image with a title and a
 * subtitle, chosen by position like PremiumSlidePageFragment's feature pages.
 */
public class LoginWalkthroughFragment extends Fragment {

    /**
     * Stays 0, and so shows the first page, when no arguments are set.
     */
    private int position;
    RelativeLayout featureLayout;
    TextView titleTV;
    TextView subtitleTV;
    Unbinder unbinder;
    PremiumChangeListener listener;

    public void setLoginChangeListener(PremiumChangeListener listener) {
        this.listener = listener;
    }

    public static LoginWalkthroughFragment newInstance(int position) {
        LoginWalkthroughFragment fragment = new LoginWalkthroughFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_login_walkthrough, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Must come after bind, since setPosition writes into the bound text views.
        setPosition(position);
        return view;
    }

    /**
     * The image is drawn above the title. Positions outside 0 to 3 show the first page.
     */
    public void setPosition(int position) {
        // For example, position 2 picks the descarga drawable with walk title 2 and walk subtitle
        // 2.
        int imgR;
        String title;
        String subtitle;
        switch (position) {
            case 1:
                imgR = R.drawable.ilimitado;
                title = getString(R.string.screens_walk_title_1);
                subtitle = getString(R.string.screens_walk_subtitle_1);
                break;
            case 2:
                imgR = R.drawable.descarga;
                title = getString(R.string.screens_walk_title_2);
                subtitle = getString(R.string.screens_walk_subtitle_2);
                break;
            case 3:
                imgR = R.drawable.pantallas;
                title = getString(R.string.screens_walk_title_3);
                subtitle = getString(R.string.screens_walk_subtitle_3);
                break;
            default:
                imgR = R.drawable.logo;
                title = getString(R.string.screens_walk_title_0);
                subtitle = getString(R.string.screens_walk_subtitle_0);
                break;
        }
        titleTV.setText(title);
        // The drawable goes in the top of the four slots (left, top, right, bottom); the zeros
        // leave the other sides empty.
        titleTV.setCompoundDrawablesWithIntrinsicBounds(0, imgR, 0, 0);
        subtitleTV.setText(subtitle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, titleTV and subtitleTV are null, so setPosition must not be called until the
        // view is created again.
        unbinder.unbind();
    }
}
