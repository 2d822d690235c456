/*
 * Lists Comic items in comic_publication_cell rows with title, authors, cover and a read-only
 * rating. Binding first fills every view as if the item were a comic; for other kinds it then
 * hides the rating, replaces the author text with "Colección" and blanks the category. A tap sends
 * comics to AboutComicFragment, after logging a Firebase "comic_page" event, and other kinds to
 * CollectionFragment, both through MainActivity.instance.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Fragments.CollectionFragment;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;

import java.util.ArrayList;

public class ComicAdapter extends RecyclerView.Adapter<ComicAdapter.ComicHolder> {
    private ArrayList<Comic> comicList;
    private Context context;
    Singleton singleton;

    public ComicAdapter(ArrayList<Comic> comics, Context context) {
        this.comicList = comics;
        this.context = context;
        singleton = Singleton.getInstance();

    }

    @Override
    public ComicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comic_publication_cell, parent, false);
        ComicHolder holder = new ComicHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ComicHolder holder, int position) {
        final Comic comic = comicList.get(position);
        holder.tvTittle_text.setText(comic.getName());
        holder.tvAuthorName.setText(comic.getAuthorsNames());


        Glide.with(context).load(comic.getCover_url()).into(holder.imgComic);
        // Disabled, not clickable and in indicator mode, the bar shows the rating without
        // accepting input.
        holder.ratingBar.setRating(comic.getRating());
        holder.ratingBar.setEnabled(false);
        holder.ratingBar.setClickable(false);
        holder.ratingBar.setIndicator(true);
        // The rating is made visible on every bind because the non-comic branch below hides it and
        // holders are recycled; without this, a comic bound to a row last used by a collection
        // would show no rating.
        holder.ratingBar.setVisibility(View.VISIBLE);
        // The category text is filled, but the view is set to GONE, so it takes no space in the
        // row.
        holder.tvCategorie.setText(comic.getCategoriesNames());
        holder.tvCategorie.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Kind matching ignores case; every kind other than "comic" opens the collection
                // view.
                if (comic.getKind().equalsIgnoreCase("comic")) {

                    Bundle b = new Bundle();
                    b.putString("controller", "CategorieDetailViewController");
                    // The event uses MainActivity.instance as its context and is logged only when
                    // that activity exists.
                    if (MainActivity.instance != null) {
                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("comic_page", b);
                    }

                    MainActivity.instance.switchContent(AboutComicFragment.newInstance(comic), true);
                } else {

                    MainActivity.instance.switchContent(CollectionFragment.newInstance(comic), true);

                }

            }
        });

        // These overrides run after the default values so they win for non-comic kinds. INVISIBLE
        // keeps the rating's space, so rows stay the same height.
        if (!comic.getKind().equalsIgnoreCase("comic")) {
            holder.ratingBar.setVisibility(View.INVISIBLE);
            holder.tvAuthorName.setText("Colección");
            holder.tvCategorie.setText("");


        }
        // Returning false leaves the long press unconsumed, so the row takes no action on it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });


    }


    @Override
    public int getItemCount() {
        return comicList.size();
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

    }


    /**
     * Holds the row's views, looked up once per inflated row and reused on every bind.
     */
    public static class ComicHolder extends RecyclerView.ViewHolder {
        TextView tvAuthorName;
        TextView tvTittle_text;
        ImageView imgComic;
        SimpleRatingBar ratingBar;
        TextView tvCategorie;

        ComicHolder(View itemView) {
            super(itemView);
            tvAuthorName = (TextView) itemView.findViewById(R.id.tvAuthorComicShowCase);
            tvTittle_text = (TextView) itemView.findViewById(R.id.tvTitleComicShowCase);
            tvCategorie = (TextView) itemView.findViewById(R.id.tvCategorieComicShowCase);
            imgComic = (ImageView) itemView.findViewById(R.id.img_publication);
            ratingBar = (SimpleRatingBar) itemView.findViewById(R.id.comicrate);
        }
    }
}
