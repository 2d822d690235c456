/*
 * One banner page of a slider. newInstance stores the Banner in the arguments, onCreate reads it
 * back, and onCreateView loads the banner image with Glide and makes the image open the banner's
 * destination. The click handler switches on the banner type and, through the shared MainActivity
 * instance, opens an author page, a web view for a link, a publication page or a collection.
 */
package com.ixdavan.getebooks.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.thefinestartist.finestwebview.FinestWebView;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Model.Author;
import com.ixdavan.getebooks.Model.Banner;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Utils.Constants;

public class ScreenSlidePageFragment extends Fragment {

    @BindView(R.id.slide_image)
    ImageView slideImage;

    /**
     * Read from the arguments in onCreate. onCreateView uses it without a null check, so the
     * fragment must be created through newInstance.
     */
    private Banner banner;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_screen_slide_page, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // The image loads asynchronously, but the click listener is attached right away, so a tap
        // takes effect before the image appears.
        Glide.with(getActivity()).load(banner.getBanner_url()).into(slideImage);

        slideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (banner.getTYPE()){
                    case Constants.AUTHOR:
                        // An author banner with an empty id does nothing. Otherwise the id must be
                        // numeric, or parseInt throws NumberFormatException.
                        if (!banner.getAuthorID().isEmpty()){
                            Author author = new Author();
                            author.setId(Integer.parseInt(banner.getAuthorID()));
                            MainActivity.instance.switchContent(AuthorFragment.newInstance(author),true);
                            Bundle b = new Bundle();
                            b.putString("controller", "HomeViewController");
                            // This null check covers only the analytics event; switchContent has
                            // already used the instance above.
                            if(MainActivity.instance != null){
                                FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("author_page",b);
                            }
                        }
                        break;
                    case Constants.LINK:
                        // Link banners open the banner URL in an in-app web view with a color_1
                        // toolbar.
                        new FinestWebView.Builder(getActivity())
                                .toolbarColor(getResources().getColor(R.color.color_1))
                                .show(banner.getUrl());
                        break;
                    // Publication and collection banners both read publication_id, which must
                    // parse as an integer. A type that matches no case leaves the click without
                    // effect.
                    case Constants.PUBLICATION:
                        Comic comic = new Comic();
                        comic.setId(Integer.parseInt(banner.getPublication_id()));
                        Bundle b = new Bundle();
                        b.putString("controller", "HomeViewController");
                        if(MainActivity.instance != null){
                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("comic_page",b);
                        }
                        MainActivity.instance.switchContent(AboutComicFragment.newInstance(comic),true);

                        break;
                    case Constants.COLLECTION:
                        Comic comic_ = new Comic();
                        comic_.setId(Integer.parseInt(banner.getPublication_id()));
                        MainActivity.instance.switchContent(CollectionFragment.newInstance(comic_),true);
                        break;
                }
            }
        });
        return rootView;
    }

    private void getAuthor(){

    }

    public static ScreenSlidePageFragment newInstance(Banner banner) {

        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putSerializable("banner", banner);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            banner = (Banner) getArguments().getSerializable("banner");
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
