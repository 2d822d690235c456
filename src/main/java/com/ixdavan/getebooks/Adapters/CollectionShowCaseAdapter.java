/*
 * Shows a list of Comic items in comic_cell cards and, on a tap, either shows a purchase pop-up or
 * opens the reader. onBindViewHolder fills title, authors, categories, cover and a read-only
 * rating, and shows an info panel for comics or a read-percentage badge for other kinds. It also
 * writes into each item the collection id of the item after it. The click handler does nothing
 * while ReaderActivity.instance is set; otherwise it sends a non-premium user on a paid comic to
 * PopUpBuilder and everyone else through readComic. readComic hands a stored copy to
 * AboutComicFragment.readDownloaded, or fetches the pages with Ion, builds the page lists and
 * starts ReaderActivity with the comic as an extra.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.ComicPage;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.ConnectivityChecker;
import com.ixdavan.getebooks.Utils.PopUpBuilder;
import com.ixdavan.getebooks.Utils.Toaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CollectionShowCaseAdapter extends RecyclerView.Adapter<CollectionShowCaseAdapter.ComicHolder> {
    /**
     * Kept by reference; after setComicList the caller must notify the adapter itself, since the
     * setter does not.
     */
    private ArrayList<Comic> comicList;
    private Context context;
    Singleton singleton;

    public ArrayList<Comic> getComicList() {
        return comicList;
    }

    public void setComicList(ArrayList<Comic> comicList) {
        this.comicList = comicList;
    }

    public CollectionShowCaseAdapter(ArrayList<Comic> comics, Context context) {
        this.comicList = comics;
        this.context = context;
        singleton = Singleton.getInstance();
    }

    @Override
    public ComicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comic_cell, parent, false);
        ComicHolder holder = new ComicHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ComicHolder holder, int position) {
        final Comic comic = comicList.get(position);
        holder.tvTittle_text.setText(comic.getName());
        // Kind matching ignores case. Comics show the shadowInfo panel, and every other kind shows
        // the badge with percentageRead plus "%"; for example, 50 gives "50%".
        if (comic.getKind().equalsIgnoreCase("comic")) {

            holder.shadowInfo.setVisibility(View.VISIBLE);
            holder.percentageCollection.setVisibility(View.GONE);

        } else {

            holder.shadowInfo.setVisibility(View.GONE);
            holder.tvPercentage.setText(String.valueOf(comic.percentageRead()) + "%");
            holder.percentageCollection.setVisibility(View.VISIBLE);

        }

        // Every item except the last gets the collection id of the item after it. With three
        // items, positions 0 and 1 take the ids of 1 and 2, and position 2 is left as it was. This
        // runs only when a position is bound, so an item that has not yet been shown keeps its
        // earlier value.
        if (position != (comicList.size() - 1)) {

            comic.setNext_collection_id(comicList.get(position + 1).getCollection_id());
        }

        holder.categorieName.setText(comic.getCategoriesNames());
        if (comic.getAuthors().size() > 0) {
            holder.tvAuthorName.setText(comic.getAuthorsNames());
        }

        Glide.with(context).load(comic.getCover_url()).into(holder.imgComic);
        // Disabled, not clickable and in indicator mode, the bar shows the rating without letting
        // the user change it.
        holder.ratingBar.setRating(comic.getRating());
        holder.ratingBar.setEnabled(false);
        holder.ratingBar.setClickable(false);
        holder.ratingBar.setRating(comic.getRating());
        holder.ratingBar.setIndicator(true);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps are ignored while ReaderActivity.instance is non-null, so a tap made while
                // a reader exists does not open another.
                if (ReaderActivity.instance == null) {

                    // The pop-up shows only when the user is not premium and the comic is neither
                    // free nor demo; a free or demo comic opens for any user.
                    if (!singleton.getUser().isPremium() && !comic.isFree() && !comic.isDemo()) {
                        PopUpBuilder.init(comic, MainActivity.instance, MainActivity.instance.manager);

                    } else {
                        readComic(comic);

                    }
                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return comicList.size();
    }

    /**
     * A downloaded comic opens from its stored copy. Otherwise it fetches the page list, builds
     * the page lists and starts the reader.
     */
    private void readComic(final Comic comic) {

        comic.getLastPageReaded();

        // A downloaded comic is read from the user's stored Comic with the same id, not from this
        // list's instance.
        if (!comic.isDownloaded(comic.getId())) {
            // Connector supplies the User-Agent and Screen-Specs values, Accept-Language is the
            // device language, and Authorization is "Token " plus the user's access token.
            // withResponse keeps the headers so the status code can be read.
            Ion.with(MainActivity.instance)
                    .load("GET", Connector.getPages(String.valueOf(comic.getId())))
                    .setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance))
                    .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                    .setHeader("Screen-Specs", Connector.getScreenSpecs(MainActivity.instance))
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            // Any exception from the request or from parsing its body shows the
                            // connectivity error, and nothing else happens.
                            if (e != null) {
                                e.printStackTrace();
                                ConnectivityChecker.ShowConnectivtyError(MainActivity.instance);

                            } else {
                                int code = result.getHeaders().code();

                                // Only 200, 401 and 500 are handled; any other status code does
                                // nothing.
                                switch (code) {
                                    case 200:
                                        // The server's "count" becomes the page count, and it is
                                        // raised by one below when a rate page is appended.
                                        comic.setPageCount(result.getResult().get("count").getAsInt());
                                        // comicPages keeps every returned page and becomes the
                                        // thumbnail list. comicClone keeps only pages with a
                                        // non-empty image URL and becomes the reading list. An
                                        // appended rate page goes into both lists.
                                        ArrayList<ComicPage> comicPages = new ArrayList<>();
                                        ArrayList<ComicPage> comicClone = new ArrayList<>();
                                        for (int i = 0; i < result.getResult().get("results").getAsJsonArray().size(); i++) {
                                            ComicPage comicPage = new ComicPage(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject());
                                            comicPages.add(comicPage);
                                            if (!comicPage.getImage_url().isEmpty()) {


                                                comicClone.add(comicPage);


                                            }

                                            // The returned page whose id matches the comic's
                                            // last-read page is flagged, so the reader can find
                                            // it.
                                            if (comic.getLastPageReaded() != null) {

                                                if (comicPage.getId() == comic.getLastPageReaded().getId()) {
                                                    comicPage.setLastReaded(true);
                                                }


                                            }


                                        }
                                        // An empty results array shows an error toast, and the
                                        // reader is not started.
                                        if (comicPages.size() == 0) {
                                            Toaster.showToast(MainActivity.instance, "Ups hubo un error,intentelo mas tarde");
                                        } else {

                                            // Demo comics for non-premium users get no closing rate page
                                            if (!comic.isDemo() || comic.isFree() || singleton.getUser().isPremium()) {

                                                // The rate page takes the index after the last
                                                // returned page; if the last index is 11, the rate
                                                // page gets 12, and a count of 12 becomes 13.
                                                ComicPage comicPage = new ComicPage();
                                                comicPage.setIndex(comicPages.get(comicPages.size() - 1).getIndex() + 1);
                                                comicPage.setRatePage(true);
                                                comicPages.add(comicPage);
                                                comicClone.add(comicPage);
                                                comic.setPageCount(comic.getPageCount() + 1);


                                            }

                                            comic.setComic_thumb(comicPages);
                                            comic.setComicPages(comicClone);
                                            Intent intent;
                                            intent = new Intent(MainActivity.instance, ReaderActivity.class);
                                            // When no last-read page is set, the bookmark minus
                                            // one is passed; for example, a bookmark of 5 passes
                                            // 4.
                                            if (comic.getLastPageReaded() == null) {

                                                comic.setLastPageReaded(comic.getBook_mark() - 1);

                                            }
                                            // The comic goes into the intent after its page lists
                                            // are set, so the reader receives them with it.
                                            intent.putExtra("comic", comic);
                                            Map<String, Object> eventValue = new HashMap<>();
                                            eventValue.put("content_id", String.valueOf(comic.getId()));
                                            MainActivity.instance.startActivity(intent);


                                        }
                                        break;
                                    case 401:
                                        // A 401 status logs the user out through the singleton.
                                        singleton.logOut(MainActivity.instance);
                                        break;
                                    case 500:
                                        Toaster.showToast(MainActivity.instance, "Server Error");
                                        break;


                                }
                            }
                        }
                    });
        } else {
            AboutComicFragment.readDownloaded(singleton.getUser().getComicByID(comic.getId()));
        }
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

    }


    /**
     * Holds the card's views, looked up once per inflated row, including the comic-only panel and
     * the percentage badge toggled during binding.
     */
    public static class ComicHolder extends RecyclerView.ViewHolder {
        TextView tvAuthorName;
        TextView tvTittle_text;
        ImageView imgComic;
        SimpleRatingBar ratingBar;
        TextView categorieName;
        RelativeLayout shadowInfo;
        RelativeLayout percentageCollection;
        TextView tvPercentage;

        ComicHolder(View itemView) {
            super(itemView);
            tvAuthorName = (TextView) itemView.findViewById(R.id.tvAuthorComicShowCase);
            tvTittle_text = (TextView) itemView.findViewById(R.id.tvTitleComicShowCase);
            imgComic = (ImageView) itemView.findViewById(R.id.imgComicCarrousel);
            ratingBar = (SimpleRatingBar) itemView.findViewById(R.id.rateHome);
            categorieName = (TextView) itemView.findViewById(R.id.tvCategorieComicShowCase);
            shadowInfo = (RelativeLayout) itemView.findViewById(R.id.shadowInfo);
            percentageCollection = (RelativeLayout) itemView.findViewById(R.id.marcador_porcentaje);
            tvPercentage = (TextView) itemView.findViewById(R.id.tv_50_100);


        }
    }
}
