/*
 * Shows one category's banner, name and comic list, with three filter buttons that query the
 * server again for alphabetical, author or date order. onCreate reads the category from the
 * fragment arguments. onCreateView binds the views and runs the first alphabetical search, and
 * each button click calls search and then setupButton to highlight the chosen filter. search
 * empties the shared items list and sends an authenticated GET; on a 200 answer it refills items
 * and attaches a new adapter, while activeFilter keeps stale answers out of the list.
 */
package com.ixdavan.getebooks.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Adapters.ComicAdapter;
import com.ixdavan.getebooks.Model.Categorie;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;

import java.util.ArrayList;
import java.util.Locale;

public class CategorieDetail extends NoHeaderFragment {
    /**
     * Read from the arguments in onCreate. initView and search dereference it, so the fragment
     * must be created through newInstance.
     */
    Categorie categorie;
    RelativeLayout alphabeticSearch;
    RelativeLayout authorSearch;
    RelativeLayout dateSerach;
    RecyclerView rvCategorieDetail;
    ImageView bannerCategorie;
    /**
     * Shared by search's callback and every adapter built here; search clears and refills it in
     * place.
     */
    ArrayList<Comic> items = new ArrayList<>();
    ComicAdapter adapter;
    TextView categorieNameDetail;
    LinearLayout categorieDetailButtonsLayout;
    TextView authorText;
    TextView alphabeticSearchText;
    TextView dateSerachText;
    Singleton singleton;
    Unbinder unbinder;
    /** The filter of the last search; only its answer fills the list. */
    String activeFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categorie_detail, container, false);
        singleton = Singleton.getInstance();
        // Binding must come before initView, which writes to the bound views.
        unbinder = ButterKnife.bind(this, view);
        initView();
        return view;
    }

    private void initView() {
        adapter = new ComicAdapter(items, getActivity());
        categorieNameDetail.setText(categorie.getName());
        Glide.with(getActivity()).load(categorie.getBanner()).into(bannerCategorie);
        // The first load uses the alphabetical filter, which matches button 1 being highlighted on
        // the next line.
        search("az");
        setupButton(1);
    }

    public CategorieDetail() {
    }

    public static CategorieDetail newInstance(Categorie categorie) {
        CategorieDetail fragment = new CategorieDetail();
        Bundle args = new Bundle();
        args.putSerializable("categorie", categorie);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categorie = (Categorie) getArguments().getSerializable("categorie");
        }
    }

    @Override
    public void onDestroyView() {
        // On leaving this screen the header stays hidden when MainActivity reports search mode,
        // and is shown again otherwise.
        if (MainActivity.instance.getIsSearch())
            MainActivity.instance.hideHeader();
        else
            MainActivity.instance.showHeader();
        super.onDestroyView();
    }


    /**
     * Maps the tapped view to its query and button index: alphabeticSearch gives "az" and 1,
     * authorSearch gives "author" and 2, and dateSerach gives "date" and 3. An unknown id leaves x
     * at 0, so no search runs and setupButton changes nothing.
     */
    public void onViewClicked(View view) {
        int x = 0;
        switch (view.getId()) {
            case R.id.alphabeticSearch:
                search("az");
                x = 1;
                break;
            case R.id.authorSearch:
                search("author");
                x = 2;
                break;
            case R.id.dateSerach:
                search("date");
                x = 3;
                break;
        }
        setupButton(x);
    }


    /**
     * activeFilter is set before the request goes out. If the user taps "author" and then "date",
     * the late "author" answer fails the equals check and is dropped. The list is emptied and the
     * adapter notified first, so old comics disappear while the new ones load.
     */
    private void search(final String filter) {
        activeFilter = filter;
        MainActivity.instance.showLoading();
        items.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // The request sends the user's token as Authorization, the device language as
        // Accept-Language and the user agent from Connector. The callback gets the full Response,
        // so the HTTP status can be read.
        Ion.with(this.getActivity())
                .load("GET", Connector.setSearchCategorie(filter, String.valueOf(categorie.getId())))
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .userAgent(Connector.getHeaderValue(getActivity()))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {

                        // Loading is hidden on every outcome. A transport error (e != null), or a
                        // late answer to a filter the user has since changed, is otherwise ignored.
                        MainActivity.instance.hideLoading();
                        if (e == null && filter.equals(activeFilter)) {
                            // Any status above 299 is logged to Crashlytics with the request URI
                            // before the switch acts on it.
                            if (result.getHeaders().code() > 299)
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            switch (result.getHeaders().code()) {
                                case 200:
                                    // Clearing again before filling stops two answers that share
                                    // the same filter from both appending into items.
                                    items.clear();
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                    // Each element of the "results" array becomes one Comic, in
                                    // server order; initList then attaches an adapter over the
                                    // refilled list.
                                    JsonArray res = result.getResult().get("results").getAsJsonArray();
                                    for (int i = 0; i < res.size(); i++) {
                                        Comic c = new Comic(res.get(i).getAsJsonObject());
                                        items.add(c);
                                    }

                                    initList();
                                    break;
                                // A 401 logs the user out. Other statuses apart from 200 and 500
                                // get nothing beyond the Crashlytics log.
                                case 401:
                                    singleton.logOut(getActivity());
                                    break;
                                case 500:
                                    Toaster.showToast(getActivity(), "Server Error");
                                    break;

                            }
                        }
                    }
                });
    }


    /**
     * Builds a new ComicAdapter over the shared items list and sets it on the RecyclerView,
     * replacing any earlier one; later notify calls in search reach this adapter.
     */
    private void initList() {
        adapter = new ComicAdapter(items, getActivity());
        rvCategorieDetail.setAdapter(adapter);
    }

    /**
     * Index 1, 2 or 3 gives that button the on background and black text, and gives the other two
     * the off background and white text. Any other index, such as 0, changes nothing.
     */
    private void setupButton(int x) {
        switch (x) {
            case 1:
                alphabeticSearch.setBackground(getResources().getDrawable(R.drawable.filter_background_on));
                authorSearch.setBackground(getResources().getDrawable(R.drawable.filter_background_off));
                dateSerach.setBackground(getResources().getDrawable(R.drawable.filter_background_off));
                alphabeticSearchText.setTextColor(Color.parseColor("#000000"));
                authorText.setTextColor(Color.parseColor("#ffffff"));
                dateSerachText.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 2:
                alphabeticSearch.setBackground(getResources().getDrawable(R.drawable.filter_background_off));
                authorSearch.setBackground(getResources().getDrawable(R.drawable.filter_background_on));
                dateSerach.setBackground(getResources().getDrawable(R.drawable.filter_background_off));
                authorText.setTextColor(Color.parseColor("#000000"));
                alphabeticSearchText.setTextColor(Color.parseColor("#ffffff"));
                dateSerachText.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 3:
                alphabeticSearch.setBackground(getResources().getDrawable(R.drawable.filter_background_off));
                authorSearch.setBackground(getResources().getDrawable(R.drawable.filter_background_off));
                dateSerach.setBackground(getResources().getDrawable(R.drawable.filter_background_on));
                authorText.setTextColor(Color.parseColor("#ffffff"));
                alphabeticSearchText.setTextColor(Color.parseColor("#ffffff"));
                dateSerachText.setTextColor(Color.parseColor("#000000"));
                break;
        }
    }

}
