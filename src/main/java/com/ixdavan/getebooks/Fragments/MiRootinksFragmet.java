/*
 * Shows the signed-in user's reading library. One request fetches the publications being read: the
 * first result fills a header card (cover, title, authors, categories, rating, progress and
 * favourite icon), and the rest feed a RecyclerView through MiRootinksAdapter. Pull-to-refresh,
 * removing the header entry, favourite changes and re-reading all go through Ion calls that carry
 * the user's token from Singleton, and a 401 on any of them logs the user out. The header entry
 * lives in headerComic, which the click handlers, the favourite toggle, share, the read-again
 * button and updateLastPageHeader all read, so each successful reload changes the object they act
 * on.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.Adapters.MiRootinksAdapter;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.ComicPage;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.ConnectivityChecker;
import com.ixdavan.getebooks.Utils.CustomProgressView;
import com.ixdavan.getebooks.Utils.Share;
import com.ixdavan.getebooks.Utils.Toaster;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MiRootinksFragmet extends Fragment {

    @BindView(R.id.mi_rootinks_list)
    RecyclerView miRootinksList;
    @BindView(R.id.refresh_layout_mi_rootinks)
    SwipeRefreshLayout refreshLayoutMiRootinks;
    Unbinder unbinder;
    @BindView(R.id.user_image)
    CircleImageView userImage;
    @BindView(R.id.img_about_comic)
    ImageView imgAboutComic;
    /**
     * Bound from the layout, but updateLastPageHeader may overwrite it with the view found through
     * the activity's own view tree.
     */
    @BindView(R.id.headerProgress)
    CustomProgressView headerProgress;
    @BindView(R.id.view_again_button)
    TextView viewAgainButton;
    @BindView(R.id.list_layout)
    LinearLayout listLayout;
    @BindView(R.id.header_layout)
    RelativeLayout headerLayout;
    @BindView(R.id.empty_layout)
    RelativeLayout emptyLayout;
    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;
    /**
     * Assigned in onCreateView; every request here reads the user's access token from it, so no
     * request may start before onCreateView has run.
     */
    Singleton singleton;
    /**
     * Holds every result of the latest reading-list response except the first, which goes to the
     * header. It is handed to each adapter created here, cleared at the start of every initReading
     * call and refilled only by a 200 response.
     */
    ArrayList<Comic> comics = new ArrayList<>();
    /**
     * Starts as a blank Comic, so the click handlers and share have a non-null object before the
     * first load. Each 200 response with at least one result replaces it with the first result.
     */
    Comic headerComic = new Comic();

    /**
     * Built when the field is initialised, using whatever MainActivity.instance holds at that
     * moment. Each successful load replaces it with a new adapter, and that latest adapter is the
     * one updateLastPageHeader notifies.
     */
    MiRootinksAdapter miRootinksAdapter = new MiRootinksAdapter(comics, MainActivity.instance);
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.tv_comic_count)
    TextView tvComicCount;
    @BindView(R.id.share_btn)
    ImageView shareBtn;
    @BindView(R.id.tb_categorie)
    TextView tbCategorie;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.star_about)
    SimpleRatingBar starAbout;
    @BindView(R.id.img_fav)
    ImageView imgFav;
    /**
     * Static reference to the fragment whose view was created most recently, set in onCreateView,
     * so other code can reach public methods such as updateLastPageHeader and initReading.
     */
    public static MiRootinksFragmet instance;

    public MiRootinksFragmet() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mi_rootinks_fragmet, container, false);

        // Views must be bound before initReading runs, because the request setup and its callback
        // write straight into these fields.
        unbinder = ButterKnife.bind(this, view);
        instance = this;

        singleton = Singleton.getInstance();


        // The library loads as soon as the view exists, with no cached content shown first.
        initReading();

        // A swipe reruns the whole load. The spinner is turned off in the request callback, not
        // here, so it stays up until the server answers or the request fails.
        refreshLayoutMiRootinks.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                initReading();
            }
        });


        return view;
    }


    /**
     * Applies a new reading position from c. If c has the same id as the header entry, the header
     * bar gets last-read index × 100 / page count: for index 5 of 20 pages it shows 25. Otherwise
     * the first list entry with the same id gets that index as its bookmark and the list is
     * redrawn. If no id matches, nothing changes. The header path needs a non-null last-read page
     * on c and a non-zero page count.
     */
    public void updateLastPageHeader(final Comic c) {

        if (headerComic.getId() == c.getId()) {


            // The bar is looked up through the activity's view hierarchy and stored back in the
            // field, so later uses of headerProgress refer to this view.
            headerProgress = (CustomProgressView) MainActivity.instance.findViewById(R.id.headerProgress);

            headerProgress.setPercentage(c.getLastPageReaded().getIndex() * 100 / c.getPageCount());
            // Made visible even when a fully read header had hidden it in favour of the read-again
            // button.
            headerProgress.setVisibility(View.VISIBLE);

        } else {
            for (int i = 0; i < comics.size(); i++) {
                Comic comic = comics.get(i);
                if (c.getId() == comic.getId()) {
                    // The list entry's bookmark is taken from the last-read page index of c, and
                    // the whole list is redrawn. The loop stops at the first id match.
                    comic.setBook_mark(c.getLastPageReaded().getIndex());
                    miRootinksAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Reloads the library from the server. Order matters: the list is emptied and the activity's
     * loading indicator shown before the request. The callback first hides both indicators, then,
     * on a 200 response, rebuilds the header and a new list adapter, or shows the empty layout
     * when no results come back.
     */
    public void initReading() {
        // The header stars only display the rating; these three calls keep them from taking
        // touches.
        starAbout.setEnabled(false);
        starAbout.setClickable(false);
        starAbout.setIndicator(true);
        comics.clear();
        MainActivity.instance.showLoading();
        // GET on the reading list, sent with the token header, the device's language code and the
        // app's user-agent value from Connector.
        Ion.with(MainActivity.instance).load(Connector.getReading())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .userAgent(Connector.getHeaderValue(MainActivity.instance))
                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // Both indicators are cleared before anything else, so they also go away
                        // on a network error or an unhandled status.
                        MainActivity.instance.hideLoading();
                        refreshLayoutMiRootinks.setRefreshing(false);

                        // On an exception, only the indicators are reset; the list stays as
                        // cleared above.
                        if (e == null) {
                            // Any status above 299 is recorded with the request URI in
                            // Crashlytics, and then still goes through the switch below.
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));

                            }


                            // Only 200, 500 and 401 are acted on; any other status leaves the
                            // screen as it was after the clear.
                            switch (result.getHeaders().code()) {
                                case 200:
                                    // The answer can arrive after the fragment has left its
                                    // activity; without this guard, getResources below would throw
                                    // IllegalStateException.
                                    if (!isAdded()) {
                                        return;
                                    }

                                    // The body must hold a "results" array; a missing key makes
                                    // this line throw inside the callback.
                                    JsonArray jsonArray = result.getResult().get("results").getAsJsonArray();


                                    if (jsonArray.size() > 0) {

                                        listLayout.setVisibility(View.VISIBLE);
                                        nestedScrollView.setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.GONE);
                                        // The first entry is shown in the header, the rest go to the list
                                        Comic comic = new Comic(jsonArray.get(0).getAsJsonObject());
                                        // From here on, clicks, favourite changes, share and
                                        // updateLastPageHeader all work on this new object.
                                        headerComic = comic;
                                        tvAuthor.setText(comic.getAuthorsNames());
                                        tvTitle.setText(comic.getName());
                                        Glide.with(MainActivity.instance).load(comic.getCover_url()).into(imgAboutComic);
                                        tbCategorie.setText(comic.getCategoriesNames());
                                        // A long press on the header asks whether to remove the
                                        // entry. Returning false leaves the long press unconsumed,
                                        // so Android can still deliver the click listener set
                                        // below when the finger lifts.
                                        headerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                                            @Override
                                            public boolean onLongClick(View view) {

                                                showDialog();
                                                return false;
                                            }
                                        });

                                        // Name and avatar are set only when non-empty, so an empty
                                        // value keeps whatever the view showed before.
                                        if (!singleton.getUser().getName().isEmpty()) {
                                            userName.setText(singleton.getUser().getName());
                                        }
                                        if (!singleton.getUser().getUrl_image().isEmpty()) {
                                            Glide.with(MainActivity.instance).load(singleton.getUser().getUrl_image()).into(userImage);
                                        }

                                        // The destination depends on headerComic's kind at click
                                        // time, matched without regard to case: "comic" logs a
                                        // comic_page analytics event and opens AboutComicFragment;
                                        // any other kind opens CollectionFragment.
                                        headerLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                if (headerComic.getKind().equalsIgnoreCase("comic")) {
                                                    Bundle b = new Bundle();
                                                    b.putString("controller", "MiRootinksViewController");
                                                    if (MainActivity.instance != null) {
                                                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("comic_page", b);
                                                    }
                                                    MainActivity.instance.switchContent(AboutComicFragment.newInstance(headerComic), true);
                                                } else {
                                                    MainActivity.instance.switchContent(CollectionFragment.newInstance(headerComic), true);
                                                }

                                            }
                                        });
                                        starAbout.setRating(comic.getRating());

                                        // A fully read entry (exactly 100) gets the read-again
                                        // button in place of the progress bar; any other value
                                        // shows the bar.
                                        headerProgress.setPercentage(comic.percentageRead());

                                        if (comic.percentageRead() == 100) {
                                            viewAgainButton.setVisibility(View.VISIBLE);
                                            headerProgress.setVisibility(View.GONE);
                                            // Reading again resets the header's bookmark to 0 and
                                            // then fetches its pages, so the reader opens from the
                                            // start.
                                            viewAgainButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    headerComic.setBook_mark(0);
                                                    readComic(headerComic);
                                                  }
                                            });
                                        } else {
                                            viewAgainButton.setVisibility(View.GONE);
                                            headerProgress.setVisibility(View.VISIBLE);

                                        }

                                        // The icon follows the favourite flag that came with the
                                        // entry; after this, only a successful fav or defav call
                                        // changes it.
                                        if (headerComic.isFavourite()) {
                                            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_on));
                                        } else {

                                            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_off));

                                        }

                                        // Starts at 1 because index 0 went to the header. With 4
                                        // results, the header takes one and the list receives 3.
                                        for (int i = 1; i < jsonArray.size(); i++) {
                                            comics.add(new Comic(jsonArray.get(i).getAsJsonObject()));
                                        }
                                        // Non-comic entries never offer read-again. For a fully
                                        // read collection, both the button and the progress bar
                                        // end up hidden.
                                        if (!headerComic.getKind().equalsIgnoreCase("comic")) {
                                            viewAgainButton.setVisibility(View.GONE);

                                        }
                                        // A fresh adapter is bound on each load rather than
                                        // notifying the old one, and the field is updated so later
                                        // notifications reach the adapter on screen.
                                        miRootinksAdapter = new MiRootinksAdapter(comics, MainActivity.instance);
                                        miRootinksList.setAdapter(miRootinksAdapter);
                                    } else {
                                        // With no results, the scrolling content is hidden and the
                                        // empty layout shown; the header views keep their previous
                                        // contents.
                                        nestedScrollView.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }

                                    // The +1 counts the header entry, and the singular wording is
                                    // used when the list holds nothing beyond it. With 3 results,
                                    // comics has 2 entries and the text reads "3 comics en tu
                                    // biblioteca".
                                    if (comics.size() == 0) {
                                        tvComicCount.setText(String.valueOf(comics.size() + 1) + " comic en tu biblioteca");
                                    } else {
                                        tvComicCount.setText(String.valueOf(comics.size() + 1) + " comics en tu biblioteca");
                                    }


                                    break;
                                case 500:
                                    // On a 500, only a toast appears; the list stays empty from
                                    // the earlier clear.
                                    Toaster.showToast(MainActivity.instance, "Server Error");
                                    break;
                                case 401:
                                    // A 401 means the token was refused, and the user is logged
                                    // out through Singleton.
                                    singleton.logOut(MainActivity.instance);
                                    break;
                            }
                        }
                    }
                });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    /**
     * The arguments bundle is empty; onCreate checks for it but reads nothing.
     */
    public static MiRootinksFragmet newInstance() {
        MiRootinksFragmet fragment = new MiRootinksFragmet();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    /**
     * The favourite toggle follows the header's current state. That state and the icon only change
     * after the server answers with a success code.
     */
    @OnClick({R.id.img_fav, R.id.share_btn})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.img_fav:
                if (headerComic.isFavourite()) {
                    defav(headerComic);
                } else {
                    fav(headerComic);
                }
                break;

            // Shares headerComic as it stands, which is the blank Comic if no load has succeeded
            // yet.
            case R.id.share_btn:
                Share.share(headerComic, MainActivity.instance);

                break;
        }
    }

    /**
     * Asks the user to confirm removing the header entry. On Lollipop and later, the Material
     * alert theme is used; older versions get the default dialog theme.
     */
    private void showDialog() {
        //    Create an alert dialog
        AlertDialog.Builder alertDialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(MainActivity.instance, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(MainActivity.instance);
        }

        alertDialog.setTitle(R.string.del_my_rootinks)
                .setMessage(R.string.del_comic_rootik)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // headerComic is read when Yes is pressed, so a reload between opening the
                        // dialog and answering changes which entry is removed.
                        removeFromMyRootinks(headerComic);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)

                .show();

    }

    /**
     * Sends a DELETE for the publication id with a "page" body parameter of 0. A 200, 201 or 204
     * reloads the whole library, which brings in a new header entry. A 401 logs out, and any other
     * status or an exception changes nothing on screen. No loading indicator is shown for this
     * call.
     */
    public void removeFromMyRootinks(final Comic comic) {

        // Ion logs the exchange at debug level under the "SERVICE ION" tag.
        Ion.with(MainActivity.instance).load("DELETE", Connector.removeFromRootinks(String.valueOf(comic.getPublication_id()))).setLogging("SERVICE ION", Log.DEBUG).setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance)).setHeader("Accept-Language", Locale.getDefault().getLanguage()).setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("page", String.valueOf(0))
                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null) {
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));

                            }


                            switch (result.getHeaders().code()) {
                                case 204:
                                    initReading();


                                    break;
                                case 201:
                                    initReading();


                                    break;

                                case 200:
                                    initReading();
                                    break;

                                case 401:
                                    singleton.logOut(MainActivity.instance);
                                    break;


                            }
                        }
                    }
                });
    }


    /**
     * Removes a publication from favourites with a DELETE on its publication id. The loading
     * indicator is shown before the call and hidden first in the callback. On success, an
     * analytics event is sent, named by the comic name or the collection name depending on kind.
     * The flag and icon change on headerComic, not on the passed comic.
     */
    private void defav(final Comic comic) {
        MainActivity.instance.showLoading();
        Ion.with(MainActivity.instance).load("DELETE", Connector.setDeFavourite(comic.getPublication_id()))
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())

                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {

                        MainActivity.instance.hideLoading();

                        if (e == null) {
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));

                            }


                            switch (result.getHeaders().code()) {

                                case 200:

                                    // Here kind is matched with equals, so case matters: a kind of
                                    // "Comic" takes the collection-name branch.
                                    if (comic.getKind().equals("comic")) {
                                        Bundle b = new Bundle();
                                        b.putString("name", comic.getName());
                                        if (MainActivity.instance != null) {
                                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);
                                        }
                                    } else {
                                        Bundle b = new Bundle();
                                        b.putString("name", comic.getCollection_name());
                                        if (MainActivity.instance != null) {
                                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);
                                        }
                                    }
                                    // The local flag and icon are only cleared on 200, 201 or
                                    // 204. On failure the header keeps showing the favourite state.
                                    headerComic.setFavourite(false);
                                    imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_off));

                                    break;

                                case 204:
                                case 201:

                                    if (comic.getKind().equals("comic")) {
                                        Bundle b = new Bundle();
                                        b.putString("name", comic.getName());
                                        if (MainActivity.instance != null) {
                                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);
                                        }
                                    } else {
                                        Bundle b = new Bundle();
                                        b.putString("name", comic.getCollection_name());
                                        if (MainActivity.instance != null) {
                                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);
                                        }
                                    }
                                    headerComic.setFavourite(false);
                                    imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_off));
                                    break;

                                case 401:
                                    singleton.logOut(MainActivity.instance);
                                    break;


                            }
                        }
                    }
                });
    }


    /**
     * Adds a publication to favourites with a POST whose "publication" body parameter is the
     * publication id. A 200 logs an analytics event with the comic name and a 201 does not, but
     * both set the flag and the filled icon on headerComic. A 401 logs out, and any other status
     * leaves the icon unchanged.
     */
    private void fav(final Comic comic) {
        MainActivity.instance.showLoading();
        Ion.with(MainActivity.instance).load("POST", Connector.setFavourite())

                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())

                .setBodyParameter("publication", comic.getPublication_id())
                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {


                        MainActivity.instance.hideLoading();

                        if (e == null) {
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));

                            }


                            switch (result.getHeaders().code()) {
                                case 200:


                                    Bundle b = new Bundle();
                                    b.putString("name", comic.getName());
                                    if (MainActivity.instance != null) {
                                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);
                                    }

                                    headerComic.setFavourite(true);

                                    imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_on));

                                    break;

                                case 201:

                                    headerComic.setFavourite(true);
                                    imgFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_fav_on));
                                    break;

                                case 401:
                                    singleton.logOut(MainActivity.instance);
                                    break;


                            }
                        }
                    }
                });
    }

    /**
     * Fetches the page list for the comic's id, sending screen specs along with the usual headers,
     * then opens ReaderActivity with the prepared comic. On an exception, the stack trace is
     * printed and the connectivity error is shown; a 500 shows a toast and a 401 logs out.
     */
    private void readComic(final Comic comic) {
        Ion.with(MainActivity.instance).load("GET", Connector.getPages(String.valueOf(comic.getId())))
                .setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Screen-Specs", Connector.getScreenSpecs(MainActivity.instance))
                .asJsonObject().withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e != null) {
                            e.printStackTrace();
                            ConnectivityChecker.ShowConnectivtyError(MainActivity.instance);
                        } else {

                            switch (result.getHeaders().code()) {
                                case 200:
                                    // Page count comes from the body's "count" field, not from the
                                    // size of "results".
                                    comic.setPageCount(result.getResult().get("count").getAsInt());
                                    ArrayList<ComicPage> comicPages = new ArrayList<>();
                                    ArrayList<ComicPage> comicClone = new ArrayList<>();
                                    // Each page goes into comicPages, and only pages with a
                                    // non-empty image URL also go into comicClone. The page whose
                                    // id matches the comic's last-read page is flagged.
                                    for (int i = 0; i < result.getResult().get("results").getAsJsonArray().size(); i++) {
                                        ComicPage comicPage = new ComicPage(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject());
                                        comicPages.add(comicPage);
                                        if (!comicPage.getImage_url().isEmpty()) {
                                            comicClone.add(comicPage);
                                        }
                                        // If no page has been read yet, no page is flagged.
                                        if (comic.getLastPageReaded() != null) {
                                            if (comicPage.getId() == comic.getLastPageReaded().getId()) {
                                                comicPage.setLastReaded(true);
                                            }
                                        }
                                    }

                                    // Append an extra rating page at the end
                                    if (!(comic.isDemo()) || comic.isFree()) {
                                        // A rating page is added after the real pages unless the
                                        // comic is a demo that is not free. If the last page has
                                        // index 9 and count is 10, the rating page gets index 10
                                        // and count becomes 11. This step needs at least one page
                                        // in "results" to read the last index from.
                                        ComicPage comicPage = new ComicPage();
                                        comicPage.setIndex(comicPages.get(comicPages.size() - 1).getIndex() + 1);

                                        comicPage.setRatePage(true);
                                        comicPages.add(comicPage);
                                        comicClone.add(comicPage);
                                        comic.setPageCount(comic.getPageCount() + 1);
                                    }
                                    // Thumbnails get every page, including those without an image
                                    // URL; the reader's page list gets only those with one. The
                                    // rating page is in both lists.
                                    comic.setComic_thumb(comicPages);
                                    comic.setComicPages(comicClone);


                                    Intent intent = new Intent(MainActivity.instance, ReaderActivity.class);
                                    // The last-read page is set from the bookmark minus one;
                                    // coming from read-again, the bookmark is 0, so the value
                                    // passed is -1.
                                    comic.setLastPageReaded(comic.getBook_mark() -1);
                                    // For this putExtra overload to compile, Comic must implement
                                    // Parcelable or Serializable.
                                    intent.putExtra("comic", comic);


                                    Map<String, Object> eventValue = new HashMap<String, Object>();
                                    eventValue.put("content_id", String.valueOf(comic.getId()));

                                    // The reader is started from the activity held in
                                    // MainActivity.instance, not from this fragment.
                                    MainActivity.instance.startActivity(intent);


                                    break;


                                case 500:
                                    Toaster.showToast(MainActivity.instance, "Server Error");
                                    break;

                                case 401:
                                    singleton.logOut(MainActivity.instance);
                                    break;


                            }
                        }

                    }
                });
    }

}
