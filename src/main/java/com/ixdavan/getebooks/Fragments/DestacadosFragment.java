/*
 * Shows the home showcase: a ListView of carousels under a header that holds an auto-scrolling
 * banner pager. loadShowCase fills carrouselsList and bannerArrayList and then calls initList. It
 * reads them from the response stored in DestacadosSingleton, or from a GET to the showcase
 * endpoint on a swipe refresh or when nothing is stored. initList binds a new list adapter and,
 * once per list, inflates the header and wires the pager, whose adapter reads bannerArrayList
 * directly. isRefresh ties these steps together, and onScroll moves the pager to give a parallax
 * effect.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Adapters.DestacadosAdapter;
import com.ixdavan.getebooks.Model.Banner;
import com.ixdavan.getebooks.Model.Carrousel;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.DestacadosSingleton;
import com.ixdavan.getebooks.Utils.Toaster;

import java.util.ArrayList;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

public class DestacadosFragment extends Fragment implements AbsListView.OnScrollListener {

    ListView showcaseList;
    SwipeRefreshLayout refreshLayoutDestacados;
    ScreenSlidePagerAdapter screenSlidePagerAdapter;
    DestacadosAdapter showcaseAdapter;
    /**
     * Carousels for the list rows; results entries without an "ads" key land here. Each load
     * clears and refills it.
     */
    ArrayList<Carrousel> carrouselsList = new ArrayList<>();
    /**
     * Banners shown by the header pager. ScreenSlidePagerAdapter reads this list live, so every
     * change to it is followed by notifyDataSetChanged on that adapter.
     */
    ArrayList<Banner> bannerArrayList = new ArrayList<>();
    private AutoScrollViewPager viewPager;
    private CircleIndicator circleIndicator;
    /**
     * Last visible-rect top of the pager seen by onScroll, so the pager is only moved when that
     * value changes.
     */
    private int lastTopValue = 0;
    /**
     * Holds the stored response while the cached branch of loadShowCase parses it.
     */
    private Response<JsonObject> result_cache = null;
    /**
     * Set by swipe-to-refresh. It forces a network load and stops initList from adding a second
     * header; initList, or the answer to a network load, clears it again.
     */
    boolean isRefresh = false;
    boolean refreshing = false;
    Unbinder unbinder;
    Singleton singleton;
    public DestacadosFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_destacados, container, false);

        unbinder = ButterKnife.bind(this, view);

        singleton = Singleton.getInstance();


        // A pull-down marks the load as a refresh, so loadShowCase goes to the network even when a
        // stored response exists.
        refreshLayoutDestacados.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                loadShowCase();
            }
        });

        loadShowCase();
        return view;

    }

    private void loadShowCase() {
        MainActivity.instance.showLoading();
        // Both lists are emptied before either branch refills them, so repeated loads do not stack
        // entries.
        bannerArrayList.clear();
        carrouselsList.clear();
        // On refresh the pager is told its banner list is now empty, so it drops its old pages
        // while the request runs.
        if (isRefresh) {
            if (screenSlidePagerAdapter != null) {
                screenSlidePagerAdapter.notifyDataSetChanged();
            }
        }

        // A response stored by an earlier 200 is reused without a request unless this is a
        // refresh.
        if (DestacadosSingleton.getOurInstance().getResult() != null && !isRefresh) {
            MainActivity.instance.hideLoading();
            result_cache = DestacadosSingleton.getOurInstance().getResult();
            // Each "results" entry with an "ads" array adds only its banners; every other entry
            // becomes a list row. For example, three entries where the second has two ads give two
            // banners and two carousels. A Carrousel is built for every entry but kept only in the
            // second case.
            for (int i = 0; i < result_cache.getResult().get("results").getAsJsonArray().size(); i++) {
                Carrousel carrousel = new Carrousel(result_cache.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject());
                if (result_cache.getResult().getAsJsonArray("results").get(i).getAsJsonObject().get("ads") != null) {
                    JsonArray jaBanners = result_cache.getResult().getAsJsonArray("results").get(i).getAsJsonObject().get("ads").getAsJsonArray();
                    for (int j = 0; j < jaBanners.size(); j++) {
                        bannerArrayList.add(new Banner(jaBanners.get(j).getAsJsonObject()));
                    }
                } else {
                    carrouselsList.add(carrousel);
                }
            }

            initList();
        } else {

            // The request sends the device language and the stored user's access token. The
            // callback runs later, after both lists have been cleared.
            Ion.with(MainActivity.instance)
                    .load("GET", Connector.getShowcase())
                    .setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance))
                    .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            // An exception or an empty body goes to the else branch with a generic
                            // toast; a response with a body goes through the status switch.
                            if (e == null && result.getResult() != null) {
                                // Any status above 299 is recorded in Crashlytics with the request
                                // URI before it is handled.
                                if (result.getHeaders().code() > 299) {
                                    Crashlytics.log(result.getRequest().getUri().toString() + " "+String.valueOf(result.getHeaders().code()));
                                }
                                switch (result.getHeaders().code()) {
                                    case 200: {
                                        MainActivity.instance.hideLoading();
                                        // Only a 200 response is stored, so later non-refresh
                                        // loads reuse it without a request.
                                        DestacadosSingleton.getOurInstance().setResult(result);
                                        for (int i = 0; i < result.getResult().get("results").getAsJsonArray().size(); i++) {
                                            Carrousel carrousel = new Carrousel(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject());
                                            if (result.getResult().getAsJsonArray("results").get(i).getAsJsonObject().get("ads") != null) {
                                                JsonArray jaBanners = result.getResult().getAsJsonArray("results").get(i).getAsJsonObject().get("ads").getAsJsonArray();
                                                for (int j = 0; j < jaBanners.size(); j++) {
                                                    bannerArrayList.add(new Banner(jaBanners.get(j).getAsJsonObject()));
                                                }
                                            } else {
                                                carrouselsList.add(carrousel);
                                            }
                                        }

                                        initList();

                                        break;
                                    }

                                    // A 401 logs the user out. Statuses other than 200, 401 and
                                    // 500 fall through the switch with no message, and only the
                                    // spinners below are stopped.
                                    case 401: {
                                        singleton.logOut(MainActivity.instance);
                                        break;
                                    }
                                    case 500: {
                                        Toaster.showToast(MainActivity.instance, "Server Error");
                                        break;
                                    }

                                }
                            } else {
                                Toaster.showToast(MainActivity.instance, "Ups hubo un error");
                                MainActivity.instance.hideLoading();
                            }
                            refreshing = false;
                            // Every answer ends the loading and the swipe, so a failed refresh
                            // leaves neither spinning and the next load may use the cache again.
                            isRefresh = false;
                            MainActivity.instance.hideLoading();
                            refreshLayoutDestacados.setRefreshing(false);
                        }
                    });
        }
    }

    /**
     * Builds a new list adapter on every load. The header and pager are created only on a
     * non-refresh load or while the list has no header yet (a refresh after a failed first load),
     * because the header view added then stays on the ListView across adapter changes.
     */
    private void initList() {
        // A new adapter wraps carrouselsList on every call; the list is the one loadShowCase has
        // just refilled.
        showcaseAdapter = new DestacadosAdapter(MainActivity.instance, carrouselsList);

        showcaseList.setAdapter(showcaseAdapter);
        showcaseAdapter.notifyDataSetChanged();

        // For example, the first load adds the header, while a later refresh with a header already
        // present skips this block and keeps the existing pager.
        if (!isRefresh || showcaseList.getHeaderViewsCount() == 0) {
            LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
            ViewGroup header = (ViewGroup) inflater.inflate(R.layout.header_view, showcaseList,
                    false);
            // Older platforms only accept header views while no adapter is set
            if (showcaseList.getAdapter() != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                showcaseList.setAdapter(null);
                showcaseList.addHeaderView(header, null, false);
                showcaseList.setAdapter(showcaseAdapter);
            } else {
                showcaseList.addHeaderView(header, null, false);
            }


            // The pager adapter uses the activity's support FragmentManager and pages over
            // bannerArrayList.
            screenSlidePagerAdapter = new ScreenSlidePagerAdapter(MainActivity.instance.getSupportFragmentManager());

            viewPager = (AutoScrollViewPager) header.findViewById(R.id.viewwPager);

            circleIndicator = (CircleIndicator) header.findViewById(R.id.indicator);

            viewPager.setAdapter(screenSlidePagerAdapter);

            circleIndicator.setViewPager(viewPager);

            // Pages advance every 5000 ms at normal scroll speed, and touching the pager stops the
            // automatic advance.
            viewPager.setInterval(5000);
            viewPager.setScrollDurationFactor(1.0);
            viewPager.setStopScrollWhenTouch(true);
            viewPager.startAutoScroll();
        }

        // Whether or not the header was just built, the pager is told to reread bannerArrayList
        // after the refill.
        if (screenSlidePagerAdapter != null) {
            screenSlidePagerAdapter.notifyDataSetChanged();
        }

        showcaseList.setOnScrollListener(this);
        isRefresh = false;
        // While the pager is touched, the list hides its scroll bar and fading edge, and
        // onScrollStateChanged turns them back on. Returning false leaves the event to the pager
        // so swiping still works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (showcaseList != null) {
                    showcaseList.setVerticalScrollBarEnabled(false);
                    showcaseList.setVerticalFadingEdgeEnabled(false);
                }

                return false;
            }
        });
        refreshLayoutDestacados.setRefreshing(false);

        // Each time the list is filled, one home_shown analytics event is logged.
        if (MainActivity.instance != null) {
            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("home_shown", null);
        }
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static DestacadosFragment newInstance() {
        DestacadosFragment fragment = new DestacadosFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }




    /**
     * Any change of scroll state restores the scroll bar and fading edge that the pager's touch
     * listener turned off.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        showcaseList.setVerticalFadingEdgeEnabled(true);
        showcaseList.setVerticalScrollBarEnabled(true);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getLocalVisibleRect puts in rect.top how much of the pager is hidden above the list's
        // top edge. With rect.top at 200 the pager is placed at Y 100.
        Rect rect = new Rect();
        if (viewPager != null) {
            viewPager.getLocalVisibleRect(rect);
            if (lastTopValue != rect.top) {
                lastTopValue = rect.top;
                // Parallax: move the pager at half the scroll speed
                viewPager.setY((float) ((double) rect.top / 2));
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching stops the pager's auto-scroll and empties the banners. The adapter is then
        // notified, so it reports zero pages.
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
        bannerArrayList.clear();
        if (screenSlidePagerAdapter != null) {
            screenSlidePagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pages over bannerArrayList without copying it: getCount reads the list's current size and
     * getItem builds a ScreenSlidePageFragment for the banner at that position, so the list must
     * not change without a notify.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {

            return ScreenSlidePageFragment.newInstance(bannerArrayList.get(position));
        }

        @Override
        public int getCount() {
            return bannerArrayList.size();
        }

    }
}
