package com.ixdavan.getebooks.Fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.JsonObject;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.ComicPage;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.CustomScrollView;
import com.ixdavan.getebooks.Utils.Toaster;

import java.io.File;
import java.util.Locale;

/**
 * One page of ReaderActivity's pager, built by ComicPagerAdapter. It shows the page image
 * (zoomable), or, on the synthetic last page, the rating and the way on through a collection. The
 * page is read from ReaderActivity's comic by position, so a recreated reader shows its new pages.
 */
public class ComicPageFragment extends Fragment {

    SubsamplingScaleImageView contentImage;
    CustomScrollView scrollView;
    RelativeLayout subsriptionLayout;
    RelativeLayout collectionLayout;
    RelativeLayout reader_background;
    SimpleRatingBar rateStars;
    TextView rateButton;
    ImageView laoadingImage;
    TextView continueReading;
    TextView backButton_collection;
    TextView collectionName_tv;
    Unbinder unbinder;

    private int position;
    Comic comic;
    ComicPage comicPage;
    Singleton singleton;

    public ComicPageFragment() {
        // Required empty public constructor
    }

    public static ComicPageFragment newInstance(int position) {
        ComicPageFragment fragment = new ComicPageFragment();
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
        singleton = Singleton.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_comic_page, container, false);
        unbinder = ButterKnife.bind(this, view);

        comic = ReaderActivity.instance.comic;
        comicPage = comic.getComicPages().get(position);

        // A tap anywhere on the page shows or hides the reader's header and footer together.
        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderActivity reader = ReaderActivity.instance;
                if (reader == null) {
                    return;
                }
                if (reader.headerVisible) {
                    reader.hideHeader();
                    reader.hideFooter();
                } else {
                    reader.showHeader();
                    reader.showFooter();
                }
            }
        };
        contentImage.setOnClickListener(toggleListener);
        reader_background.setOnClickListener(toggleListener);
        scrollView.getChildAt(0).setOnClickListener(toggleListener);

        final SubsamplingScaleImageView image = contentImage;
        contentImage.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            @Override
            public void onScaleChanged(float newScale, int origin) {
                if (ReaderActivity.instance != null) {
                    ReaderActivity.instance.zoomed = newScale > image.getMinScale();
                }
            }

            @Override
            public void onCenterChanged(PointF newCenter, int origin) {
            }
        });

        applySettings();

        if (comicPage.isRatePage()) {
            initRatePage();
        } else {
            loadPage();
        }

        // The end of a demo: the banner opens the paywall.
        if (comicPage.isDemo_limited()) {
            subsriptionLayout.setVisibility(View.VISIBLE);
            subsriptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ReaderActivity.instance != null) {
                        ReaderActivity.instance.launchPremium();
                    }
                }
            });
        }
        return view;
    }

    /**
     * Re-applied on every resume, so settings changed in SettingsActivity show on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        applySettings();
    }

    /**
     * The view of a page is recorded when it becomes the pager's current page. ReaderActivity
     * sends these as page stats when it closes. The rate page is no publication page and is left
     * out.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && ReaderActivity.instance != null && getArguments() != null) {
            ComicPage page = ReaderActivity.instance.comic.getComicPages().get(getArguments().getInt("position"));
            if (!page.isRatePage()) {
                JsonObject pageView = new JsonObject();
                pageView.addProperty("id", page.getId());
                ReaderActivity.instance.getReadedPages().add(pageView);
            }
        }
    }

    private void applySettings() {
        if (singleton.getUser().getUserSettings().getReader_background() != null) {
            reader_background.setBackgroundColor(Color.parseColor(singleton.getUser().getUserSettings().getReader_background()));
        }
        // Fixed width fills the screen's width and starts at the top of the page; otherwise the
        // whole page fits on screen.
        if (singleton.getUser().getUserSettings().isWidh_adjust()) {
            contentImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START);
        } else {
            contentImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        }
    }

    /**
     * A downloaded page is read from its file; any other is downloaded from its URL.
     */
    private void loadPage() {
        laoadingImage.setVisibility(View.VISIBLE);
        Builders.Any.B request;
        if (comicPage.getImage_path() != null && new File(comicPage.getImage_path()).exists()) {
            request = Ion.with(getActivity()).load(new File(comicPage.getImage_path()));
        } else {
            request = Ion.with(getActivity()).load(comicPage.getImage_url());
        }
        request.asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap bitmap) {
                        // The view may be gone when the image arrives.
                        if (contentImage == null) {
                            return;
                        }
                        laoadingImage.setVisibility(View.GONE);
                        if (e == null && bitmap != null) {
                            // Ion keeps the bitmap in its memory cache, so the view must not
                            // recycle it.
                            contentImage.setImage(ImageSource.cachedBitmap(bitmap));
                        } else if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The last page, in the scroll view instead of the image: the stars show the user's own
     * rating, and a comic of a collection offers the next comic of the collection and a way out.
     */
    private void initRatePage() {
        contentImage.setVisibility(View.GONE);
        laoadingImage.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        rateStars.setIndicator(false);
        rateStars.setRating(comic.getUserRate());
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRate(Math.round(rateStars.getRating()));
            }
        });

        if ("collection".equalsIgnoreCase(comic.getKind())) {
            collectionLayout.setVisibility(View.VISIBLE);
            collectionName_tv.setText(comic.getCollection_name());
            final Comic next = comic.getNextCollextionComic();
            // The last comic of a collection has no next one.
            if (next == null) {
                continueReading.setVisibility(View.GONE);
            } else {
                continueReading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReaderActivity.instance.readNextCollection(next);
                    }
                });
            }
            backButton_collection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Sends the user's rating of the publication. On success the comic and an open detail screen
     * of it take the new rating.
     */
    private void setRate(final int score) {
        final Context context = getActivity();
        Ion.with(context)
                .load("POST", Connector.setRate(comic.getPublication_id()))
                .setHeader("User-Agent", Connector.getHeaderValue(context))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("score", String.valueOf(score))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null) {
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }
                            switch (result.getHeaders().code()) {
                                case 200:
                                case 201:
                                    comic.setUserRate(score);
                                    if (AboutComicFragment.instance != null) {
                                        AboutComicFragment.instance.updateUserRate(comic.getId(), score);
                                    }
                                    Toaster.showToast(context, "¡Gracias por calificar!");
                                    break;
                                case 401:
                                    singleton.logOut(context);
                                    break;
                                case 500:
                                    Toaster.showToast(context, "Server Error");
                                    break;
                            }
                        } else {
                            e.printStackTrace();
                            Toaster.showToast(context, "Ups ,algo salio mal");
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
