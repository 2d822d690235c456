/*
 * Loads the user's favourite comics from the favourites endpoint into a RecyclerView and shows an
 * empty layout when there are none. onCreateView binds the views, publishes the fragment through
 * the static instance, hooks swipe-to-refresh to getFavourites and starts a first load.
 * getFavourites clears comicsList and sends an authorised GET. Its callback rebuilds the list and
 * a fresh adapter on a 200, logs the user out on a 401 and shows a toast on a 500.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Adapters.FavouriteComicAdapter;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;

import java.util.ArrayList;
import java.util.Locale;

public class FavouritesFragment extends Fragment {

    /**
     * Points at the fragment whose view was created most recently; onCreateView sets it.
     */
    public static FavouritesFragment instance;


    Unbinder unbinder;

    RecyclerView rvFavorites;
    RelativeLayout emptyLayout;
    SwipeRefreshLayout refreshLayoutFavourites;

    /**
     * Replaced by a new adapter over comicsList on each 200 response.
     */
    FavouriteComicAdapter comicAdapter = new FavouriteComicAdapter(new ArrayList<Comic>(),getActivity());
    ArrayList<Comic> comicsList = new ArrayList<>();

    Singleton singleton = Singleton.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favourites, container, false);

        unbinder = ButterKnife.bind(this, view);

        instance = this;
        // A swipe reruns getFavourites, and the callback stops the refresh spinner.
        refreshLayoutFavourites.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFavourites();
            }
        });
        getFavourites();
        return view;

    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static FavouritesFragment newInstance() {
        FavouritesFragment fragment = new FavouritesFragment();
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
     * Switches between VISIBLE and GONE, so the hidden empty layout takes no space.
     */
    public void showEmpty(boolean show){
        if(show){
            emptyLayout.setVisibility(View.VISIBLE);
        }else{
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void getFavourites() {
        MainActivity.instance.showLoading();
        comicsList.clear();
        // The request sends the stored user's access token, the device language and the user agent
        // built by Connector.
        Ion.with(getActivity())
                .load("GET", Connector.getFavourites())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .userAgent(Connector.getHeaderValue(getActivity()))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // Both spinners stop on every answer, failures included, before the result
                        // is inspected. An exception then ends the callback with no message.
                        MainActivity.instance.hideLoading();
                        refreshLayoutFavourites.setRefreshing(false);
                        if (e == null) {
                            // Statuses above 299 are logged to Crashlytics with the request URI.
                            // Those other than 401 and 500 get no further handling.
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " "+String.valueOf(result.getHeaders().code()));
                            }
                            switch (result.getHeaders().code()) {
                                case 200: {
                                    // A 200 body is expected to carry a "results" array of comic
                                    // objects. It replaces the list, so two loads in flight do
                                    // not both add to it.
                                    comicsList.clear();
                                    JsonArray jaResults = result.getResult().get("results").getAsJsonArray();
                                    for (int i = 0; i < jaResults.size(); i++) {
                                        Comic comic = new Comic(jaResults.get(i).getAsJsonObject());
                                        comicsList.add(comic);
                                    }


                                    // The adapter is rebuilt around comicsList and attached again
                                    // rather than notified.
                                    comicAdapter = new FavouriteComicAdapter(comicsList, getActivity());

                                    rvFavorites.setAdapter(comicAdapter);

                                    // The empty layout shows only while there are no favourites.
                                    showEmpty(comicsList.size() == 0);

                                    break;
                                }

                                // An unauthorised answer ends the session through the singleton.
                                case 401: {
                                    singleton.logOut(getActivity());
                                    break;
                                }
                                case 500: {
                                    Toaster.showToast(getActivity(), "Server Error");
                                    break;
                                }
                            }
                        }
                    }


                });
    }

}
