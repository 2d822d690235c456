/*
 * Lists the comics the user is reading as rows showing cover, rating, categories, reading
 * progress, favourite and share buttons, and handles each row's actions. onBindViewHolder fills
 * the views from the Comic at a position and wires listeners that call the request methods. Each
 * request goes through Ion with the Singleton user's token, and its callback updates the Comic,
 * the holder or another screen. readComic fetches the page list, builds the page lists, adds a
 * rating page when allowed, and starts ReaderActivity. removeFromMyRootinks makes
 * MiRootinksFragmet reload after a delete, while fav and defav flip the favourite flag and icon in
 * place.
 */
package com.ixdavan.getebooks.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Fragments.CollectionFragment;
import com.ixdavan.getebooks.Fragments.MiRootinksFragmet;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.ComicPage;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.ConnectivityChecker;
import com.ixdavan.getebooks.Utils.CustomProgressView;
import com.ixdavan.getebooks.Utils.Share;
import com.ixdavan.getebooks.Utils.Toaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MiRootinksAdapter  extends RecyclerView.Adapter <MiRootinksAdapter.ComicHolder> {
    /**
     * Held by reference, so this adapter and its creator see the same list.
     */
    private ArrayList<Comic> comicList;
    private Context context;
    Singleton singleton;

    public MiRootinksAdapter(ArrayList<Comic> comicList, Context context) {
        this.comicList = comicList;
        this.context = context;
        this.singleton = Singleton.getInstance();
    }

    @Override
    public MiRootinksAdapter.ComicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_rootinks_comic_publication_cell, parent, false);
        MiRootinksAdapter.ComicHolder holder = new MiRootinksAdapter.ComicHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MiRootinksAdapter.ComicHolder holder, final int position) {
        final Comic comic = comicList.get(position);
        holder.tvTittle_text.setText(comic.getName());
        // When the comic has no authors, this line leaves the author text unchanged; the
        // collection branch at the end of the method may still replace it.
        if (comic.getAuthors().size() > 0) {
            holder.tvAuthorName.setText(comic.getAuthorsNames());
        }

        Glide.with(context).load(comic.getCover_url()).into(holder.imgComic);

        holder.ratingBar.setRating(comic.getRating());
        holder.ratingBar.setEnabled(false);
        holder.ratingBar.setClickable(false);
        holder.ratingBar.setIndicator(true);
        // Set visible explicitly because a recycled row may still be hidden by the collection
        // branch below, from an earlier bind.
        holder.ratingBar.setVisibility(View.VISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only comic rows log the analytics event; collections navigate without logging
                // one.
                if (comic.getKind().equalsIgnoreCase("comic")) {

                    Bundle b = new Bundle();
                    b.putString("controller", "MiRootinksViewController");
                    if (MainActivity.instance!=null)
                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("comic_page", b);


                    MainActivity.instance.switchContent(AboutComicFragment.newInstance(comic), true);
                } else {
                    MainActivity.instance.switchContent(CollectionFragment.newInstance(comic), true);
                }

            }
        });


        // Favourite icon
        if (comic.isFavourite()) {
            // The icon is chosen on every bind from the current flag, so a recycled row never
            // keeps another comic's icon.
            holder.favImage.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_fav_on));
        } else {
            holder.favImage.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_fav_off));
        }
        // Categorie
        holder.categorie_name.setText(comic.getCategoriesNames());

        // Progress
        holder.customProgressView.setPercentage(comic.percentageRead());

        // View modifications
        holder.viewAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the bookmark to 0 makes readComic pass 0 minus 1, which is -1, as the
                // last page read, so the reader does not resume partway through.
                comic.setBook_mark(0);
                readComic(comic);
            }
        });

        // Only exactly 100 swaps the progress view for the view-again button; a comic at 99 still
        // shows progress.
        if (comic.percentageRead() == 100) {
            holder.viewAgainButton.setVisibility(View.VISIBLE);
            holder.customProgressView.setVisibility(View.GONE);
        } else {
            holder.viewAgainButton.setVisibility(View.GONE);
            holder.customProgressView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is the one captured when this row was last bound.
                showDialog(position);
                // Returning true consumes the long press, so the release does not also open the comic.
                return true;
            }
        });
        // Share
        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share.share(comic,context);
            }
        });
        // Set Favourite Comic

        holder.favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at tap time, so after fav or defav succeeds the next tap takes
                // the other branch without a rebind.
                if (comic.isFavourite()) {
                    defav(comic, holder);
                } else {
                    fav(comic, holder);
                }
            }
        });


        // Runs last so that it overrides the visibility choices made above. For a collection it
        // hides progress, rating and view-again, and replaces the author text with a fixed label.
        if (comic.getKind().equalsIgnoreCase("collection")) {
            holder.customProgressView.setVisibility(View.GONE);
            holder.ratingBar.setVisibility(View.GONE);
            holder.tvAuthorName.setText("Colección");
            holder.viewAgainButton.setVisibility(View.GONE);
        }


    }


    @Override
    public int getItemCount() {
        return comicList.size();
    }

    /**
     * Requests the pages for the comic id with user agent, language, token and screen-spec
     * headers. The context is cast to Activity for the screen specs, so constructing the adapter
     * with a non-Activity context makes this call throw ClassCastException.
     */
    private void readComic(final Comic comic) {
        Ion.with(context)
                .load("GET", Connector.getPages(String.valueOf(comic.getId())))
                .setHeader("User-Agent", Connector.getHeaderValue(context))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Screen-Specs", Connector.getScreenSpecs(((Activity) context)))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null) {
                            switch (result.getHeaders().code()) {

                                case 200:
                                    // The response's count becomes the page count before any
                                    // rating page is added.
                                    final int JSON_COUNT = result.getResult().get("count").getAsInt();
                                    comic.setPageCount(JSON_COUNT);
                                    ArrayList<ComicPage> comicPages = new ArrayList<>();
                                    ArrayList<ComicPage> comicClone = new ArrayList<>();

                                    // Every returned page goes into comicPages, which later
                                    // becomes the thumbnail list. Only pages with a non-empty
                                    // image URL also go into comicClone, the reader's pages. For
                                    // example, 10 results with 2 empty URLs give 10 thumbnails and
                                    // 8 reader pages.
                                    for (int i = 0; i < result.getResult().get("results").getAsJsonArray().size(); i++) {
                                        ComicPage comicPage = new ComicPage(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject());


                                        comicPages.add(comicPage);

                                        if (!comicPage.getImage_url().isEmpty()) {
                                            comicClone.add(comicPage);
                                        }
                                        // Flags the page whose id matches the comic's last-read
                                        // page, when the comic has one.
                                        if (comic.getLastPageReaded() != null) {
                                            if (comicPage.getId() == comic.getLastPageReaded().getId()) {
                                                comicPage.setLastReaded(true);

                                            }

                                        }

                                    }

                                    // A rating page is added unless the comic is a demo that is
                                    // not free. For example, if the last fetched page has index
                                    // 12, the rating page gets index 13, and a count of 12 becomes
                                    // 13. The rating page is added to both lists.
                                    if (!comic.isDemo() || comic.isFree()) {
                                        ComicPage comicPage = new ComicPage();
                                        comicPage.setIndex(comicPages.get(comicPages.size() - 1).getIndex() + 1);

                                        comicPage.setRatePage(true);
                                        comicPages.add(comicPage);
                                        comicClone.add(comicPage);
                                        comic.setPageCount(comic.getPageCount() + 1);
                                    }

                                    comic.setComic_thumb(comicPages);
                                    comic.setComicPages(comicClone);

                                    Intent intent = new Intent(context, ReaderActivity.class);
                                    // The bookmark minus one is stored before the Comic is put
                                    // into the intent; a bookmark of 5 gives 4. putExtra needs
                                    // Comic to be Serializable or Parcelable.
                                    comic.setLastPageReaded(comic.getBook_mark() - 1);
                                    intent.putExtra("comic", comic);

                                    Map<String, Object> eventValue = new HashMap<String, Object>();
                                    eventValue.put("content_id", String.valueOf(comic.getId()));


                                    context.startActivity(intent);

                                    break;

                                // 401 logs the user out and 500 shows a toast; any other code
                                // leaves the screen as it is.
                                case 401:
                                    singleton.logOut(context);
                                    // client is not authorized
                                    break;

                                case 500:
                                    Toaster.showToast(context, "Server Error");
                                    break;
                            }
                        } else {

                            // A network or parsing failure prints the stack trace and shows the
                            // connectivity error dialog.
                            e.printStackTrace();
                            ConnectivityChecker.ShowConnectivtyError(MiRootinksAdapter.this.context);

                        }
                    }
                });
    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Same themed alert as elsewhere. On confirmation the comic is looked up with
     * comicList.get(position) when the button is pressed, not when the row was bound.
     */
    private void showDialog(final int position) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(R.string.delete_my_rootinks)
                .setMessage(R.string.delete_comic_rootinks)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        removeFromMyRootinks(position, comicList.get(position));
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Sends a DELETE to the last-page URL for the publication, with page=0 as a body parameter. On
     * 200, 201 or 204 the fragment reloads its list through initReading instead of this adapter
     * removing the row itself; other codes leave the list unchanged.
     */
    public void removeFromMyRootinks(final int position, final Comic comic) {
        Ion.with(context)
                .load("DELETE", Connector.setLastPage(String.valueOf(comic.getPublication_id())))
                .setLogging("SERVICE ION", Log.DEBUG)
                .setHeader("User-Agent", Connector.getHeaderValue(context))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())

                .setBodyParameter("page", String.valueOf(0))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {

                        if (e == null) {
                            // Statuses above 299 go to Crashlytics as URI plus code; none of them
                            // fall into the reload cases below.
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }
                            switch (result.getHeaders().code()) {
                                case 201:
                                    MiRootinksFragmet.instance.initReading();
                                    break;
                                case 200:

                                    MiRootinksFragmet.instance.initReading();


                                    break;
                                case 204:


                                    MiRootinksFragmet.instance.initReading();


                                    break;
                            }

                        }
                    }
                });


    }
    /**
     * Shows the loading indicator before the request; the callback hides it first, whatever the
     * outcome. A 200, 201 or 204 clears the favourite flag and sets the off icon directly on the
     * holder, without notifying the adapter.
     */
    private void defav(final Comic comic, final MiRootinksAdapter.ComicHolder holder) {
        MainActivity.instance.showLoading();

        Ion.with(context)
                .load("DELETE", Connector.setDeFavourite(comic.getPublication_id()))
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .asJsonObject()
                .withResponse()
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
                                    comic.setFavourite(false);
                                    holder.favImage.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_fav_off));
                                    break;
                                case 201:
                                    comic.setFavourite(false);
                                    holder.favImage.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_fav_off));
                                    break;
                                case 204:
                                    comic.setFavourite(false);
                                    holder.favImage.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_fav_off));
                                    break;

                            }
                        }


                    }
                });
    }


    /**
     * POSTs the publication id as a body parameter. A 200 or 201 logs an add_to_favorites event,
     * then sets the flag and the on icon. A 204 sets them without logging. Any other status, or a
     * failed request, leaves both unchanged.
     */
    private void fav(final Comic comic, final MiRootinksAdapter.ComicHolder holder) {
        MainActivity.instance.showLoading();
        Ion.with(context)
                .load("POST", Connector.setFavourite())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setBodyParameter("publication", comic.getPublication_id())
                .asJsonObject()
                .withResponse()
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
                                    // Uses case-sensitive equals, unlike the case-insensitive kind
                                    // checks in onBindViewHolder. A comic is logged by its name;
                                    // any other kind is logged by its collection name.
                                    if (comic.getKind().equals("comic")) {

                                        Bundle b = new Bundle();
                                        b.putString("name", comic.getName());

                                        if (MainActivity.instance!=null)
                                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);


                                    } else {

                                        Bundle b = new Bundle();
                                        b.putString("name", comic.getCollection_name());

                                        if (MainActivity.instance!=null)
                                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);

                                    }

                                    comic.setFavourite(true);
                                    holder.favImage.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_fav_on));

                                    break;
                                case 201:
                                    if (comic.getKind().equals("comic")) {

                                        Bundle b = new Bundle();
                                        b.putString("name", comic.getName());

                                        if (MainActivity.instance!=null)
                                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);

                                    } else {

                                        Bundle b = new Bundle();
                                        b.putString("name", comic.getCollection_name());

                                        if (MainActivity.instance!=null)
                                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("add_to_favorites", b);


                                    }

                                    comic.setFavourite(true);
                                    holder.favImage.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_fav_on));
                                    break;
                                case 204:

                                    comic.setFavourite(true);
                                    holder.favImage.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_fav_on));

                                    break;
                            }

                        }
                    }
                });
    }

    /**
     * Caches this cell layout's child views by id, once per inflated row, for onBindViewHolder and
     * the request callbacks to update.
     */
    public static class ComicHolder extends RecyclerView.ViewHolder {
        TextView tvAuthorName;

        TextView tvTittle_text;
        TextView viewAgainButton;
        ImageView imgComic;
        SimpleRatingBar ratingBar;
        CustomProgressView customProgressView;
        ImageView shareImage;
        ImageView favImage;
        TextView categorie_name;

        ComicHolder(View itemView) {
            super(itemView);
            tvAuthorName = (TextView) itemView.findViewById(R.id.tvAuthorComicShowCase);
            tvTittle_text = (TextView) itemView.findViewById(R.id.tvTitleComicShowCase);
            viewAgainButton = (TextView) itemView.findViewById(R.id.viewAgainButton);
            imgComic = (ImageView) itemView.findViewById(R.id.img_publication);
            ratingBar = (SimpleRatingBar) itemView.findViewById(R.id.comicrate);
            customProgressView = (CustomProgressView) itemView.findViewById(R.id.custom_view);
            shareImage = (ImageView) itemView.findViewById(R.id.share_btn);
            favImage = (ImageView) itemView.findViewById(R.id.img_fav);
            categorie_name = (TextView) itemView.findViewById(R.id.mi_rootinks_categorie);
        }
    }
}
