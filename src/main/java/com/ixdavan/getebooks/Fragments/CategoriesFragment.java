/*
 * Lists the book categories in a grid with pull-to-refresh. initViews empties the list and then
 * fills it from the response cached in CategorieSingleton. If nothing is cached or the user is
 * refreshing, it fills the list from an authenticated GET instead, and a 200 answer is cached for
 * next time. onCreateView binds the views, hooks the refresh gesture to initViews and runs it
 * once. onDetach shows MainActivity's header again.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Adapters.CategorieAdapter;
import com.ixdavan.getebooks.Model.Categorie;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.CategorieSingleton;
import com.ixdavan.getebooks.Utils.Toaster;

import java.util.ArrayList;
import java.util.Locale;

public class CategoriesFragment extends Fragment {


    GridView categorieGrid;
    Unbinder unbinder;
    ArrayList<Categorie> categorieList = new ArrayList<>();
    CategorieAdapter categorieAdapter = new CategorieAdapter(categorieList, getActivity());
    SwipeRefreshLayout refreshLayoutCategories;
    Singleton singleton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.categories_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        singleton = Singleton.getInstance();

        categorieList = new ArrayList<>();
        // A pull-to-refresh runs initViews while isRefreshing is true, which skips the cache and
        // takes the network branch.
        refreshLayoutCategories.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initViews();

            }
        });

        initViews();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MainActivity.instance.showHeader();

    }

    private void initViews() {
        // Clearing first means both branches rebuild the list from scratch instead of appending to
        // the previous categories.
        categorieList.clear();
        categorieAdapter.notifyDataSetChanged();
        // Use the cached categories unless the user pulled to refresh
        if (CategorieSingleton.getOurInstance().getResult() != null && !refreshLayoutCategories.isRefreshing()) {
            Response<JsonObject> result = CategorieSingleton.getOurInstance().getResult();
            // The cached Response is parsed again each time; with three entries in "results" the
            // loop runs i = 0, 1, 2 and adds three Categorie objects.
            for (int i = 0; i < result.getResult().get("results").getAsJsonArray().size(); i++) {
                Categorie categorie = new Categorie(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject());
                categorieList.add(categorie);
            }
            categorieAdapter = new CategorieAdapter(categorieList, getActivity());
            categorieGrid.setAdapter(categorieAdapter);
            refreshLayoutCategories.setRefreshing(false);
        } else {
            // The loading indicator shown here is hidden first thing in the callback, whatever the
            // outcome.
            MainActivity.instance.showLoading();
            Ion.with(getActivity())
                    .load("GET", Connector.getCategories())
                    .userAgent(Connector.getHeaderValue(getActivity()))
                    .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                    .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                @Override
                public void onCompleted(Exception e, Response<JsonObject> result) {
                    // Both indicators are reset before the status is checked, so a failed request
                    // still stops the spinner.
                    MainActivity.instance.hideLoading();
                    refreshLayoutCategories.setRefreshing(false);
                    if (e == null) {
                        // Statuses above 299 are logged to Crashlytics along with the request URI.
                        if (result.getHeaders().code() > 299)
                            Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                        switch (result.getHeaders().code()) {
                            case 200:

                                // Only a 200 answer is cached, so a failed request leaves any
                                // earlier cached result for the next load that isn't a refresh.
                                CategorieSingleton.getOurInstance().setResult(result);
                                for (int i = 0; i < result.getResult().get("results").getAsJsonArray().size(); i++) {
                                    Categorie categorie = new Categorie(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject());
                                    categorieList.add(categorie);
                                }

                                // Setting a new adapter makes the grid show the refilled list.
                                categorieAdapter = new CategorieAdapter(categorieList, getActivity());
                                categorieGrid.setAdapter(categorieAdapter);

                                break;
                            // A 401 logs the user out and a 500 shows a toast through
                            // MainActivity. Any other status leaves the list empty, with only the
                            // Crashlytics log.
                            case 401:
                                singleton.logOut(getActivity());
                                break;
                            case 500:
                                Toaster.showToast(MainActivity.instance, "Server Error");
                                break;
                        }
                        refreshLayoutCategories.setRefreshing(false);
                    } else
                        refreshLayoutCategories.setRefreshing(false);
                }
            });
        }

    }

    public CategoriesFragment() {
    }

    /**
     * The arguments are an empty Bundle; the fragment takes no parameters.
     */
    public static CategoriesFragment newInstance() {
        CategoriesFragment fragment = new CategoriesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
}
