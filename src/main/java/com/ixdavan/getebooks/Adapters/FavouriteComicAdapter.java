/*
 * Shows the user's favourite comics as list rows and lets the user open or unfavourite each one.
 * onCreateViewHolder inflates a cell, and ComicHolder finds its child views once. onBindViewHolder
 * fills those views from the Comic at that index and wires a tap and a long press. A tap logs an
 * analytics event and swaps MainActivity's content to a comic or collection screen, chosen by the
 * comic's kind. A long press runs showDialog, which on confirmation calls defav; defav sends a
 * DELETE and, on 204, drops the comic from the list the adapter shares with its caller.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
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
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Fragments.CollectionFragment;
import com.ixdavan.getebooks.Fragments.FavouritesFragment;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;

import java.util.ArrayList;
import java.util.Locale;

public class FavouriteComicAdapter extends RecyclerView.Adapter<FavouriteComicAdapter.ComicHolder> {
    /**
     * Held by reference rather than copied, so removals made in defav also change the list the
     * caller passed in.
     */
    private ArrayList<Comic> comicList;
    private Context context;
    /**
     * Supplies the logged-in user, whose access token goes into each request's Authorization
     * header, and handles logOut when the server answers 401.
     */
    Singleton singleton;

    public FavouriteComicAdapter(ArrayList<Comic> comicList, Context context) {
        this.comicList = comicList;
        this.context = context;
        this.singleton = Singleton.getInstance();
    }
    @Override
    public FavouriteComicAdapter.ComicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comic_publication_cell, parent, false);
        FavouriteComicAdapter.ComicHolder holder = new FavouriteComicAdapter.ComicHolder(v);
        return holder;
    }
    @Override
    public void onBindViewHolder(final FavouriteComicAdapter.ComicHolder holder, final int position) {
        final Comic comic = comicList.get(position);
        holder.tvTittle_text.setText(comic.getName());

        if (comic.getAuthors().size()>0){
            holder.tvAuthorName.setText(comic.getName());
        }
        // Glide loads the cover asynchronously; binding a reused holder replaces any earlier load
        // still pending for the same ImageView.
        Glide.with(context).load(comic.getCover_url()).into(holder.imgComic);
        holder.ratingBar.setRating(comic.getRating());
        // Disabled, not clickable and in indicator mode, so the bar only displays the comic's
        // rating and ignores touches.
        holder.ratingBar.setEnabled(false);
        holder.tvAuthorName.setText(comic.getAuthorsNames());
        holder.ratingBar.setClickable(false);
        holder.ratingBar.setIndicator(true);
        holder.tvCategorie.setText(comic.getCategoriesNames());

// open the comic page on click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("controller", "FavoritesViewController");
                if (MainActivity.instance!=null)
                    FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("comic_page", b);

                // The kind is compared ignoring case, so "comic" and "Comic" both open the comic
                // detail page; any other kind opens the collection page.
                if (comic.getKind().equalsIgnoreCase("comic")) {
                    MainActivity.instance.switchContent(AboutComicFragment.newInstance(comic),true);
                } else {
                    MainActivity.instance.switchContent(CollectionFragment.newInstance(comic),true);
                }
            }
        });

        // ask to remove the favourite on long click
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDialog(comic);
                // Returning true consumes the long press, so the release does not also open the comic.
                return true;
            }
        });
    }


    /**
     * Uses the Material alert theme on API 21 and above and the builder's default theme below
     * that. The message is the comic name placed between two string resources. Only the positive
     * button calls defav; the negative button just lets the dialog close.
     */
    private void showDialog(final Comic comic){
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(R.string.del_fav)
                .setMessage(context.getString(R.string.del_fav2)+ comic.getName() + context.getString(R.string.del_fav3))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        defav(comic);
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
     * Sends the favourite delete. The comic itself is removed on 204, since its position may have
     * changed by then.
     */
    private void defav(final Comic comic){

        // The publication id goes into the URL. The headers carry "Token " plus the user's access
        // token and the device language code, such as "en".
        Ion.with(context)
                .load("DELETE", Connector.setDeFavourite(comic.getPublication_id()))
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {

                        // Runs before the error check, so it happens whether or not the request
                        // failed.
                        MainActivity.instance.hideLoading();

                        if (e == null){
                            // Any status above 299 is logged to Crashlytics as the request URI
                            // followed by the code, before the switch handles the codes it knows.
                            if (result.getHeaders().code()>299){
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }
                            // Only 500, 401 and 204 are handled; any other code, such as 404,
                            // changes nothing beyond the log line above.
                            switch (result.getHeaders().code()){
                                case 500:
                                    Toaster.showToast(context,"Server Error");
                                    break;

                                case 401:
                                    singleton.logOut(context);
                                    // client is not authorized
                                    break;

                                case 204:
                                    comicList.remove(comic);
                                    // Rebinds every visible row rather than notifying a single
                                    // removed position.
                                    notifyDataSetChanged();

                                    break;

                            }

                            // Checked after every successful response, not only after 204, so the
                            // fragment's empty state appears whenever the list is empty at that
                            // point.
                            if (comicList.size()==0){
                                FavouritesFragment.instance.showEmpty(true);

                            }
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so after a successful removal the count drops by one.
        return comicList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Holds the cell's child views, looked up by id once per inflated row so that binding does not
     * search the view tree again.
     */
    public static class ComicHolder extends RecyclerView.ViewHolder {
        TextView tvAuthorName;

        TextView tvTittle_text;
        ImageView imgComic;
        TextView tvCategorie;
        SimpleRatingBar ratingBar;

        ComicHolder(View itemView) {
            super(itemView);
            tvAuthorName = (TextView) itemView.findViewById(R.id.tvAuthorComicShowCase);
            tvTittle_text = (TextView) itemView.findViewById(R.id.tvTitleComicShowCase);
            imgComic= (ImageView) itemView.findViewById(R.id.img_publication);
            tvCategorie = (TextView) itemView.findViewById(R.id.tvCategorieComicShowCase);
            ratingBar = (SimpleRatingBar) itemView.findViewById(R.id.comicrate);
        }
    }
}
