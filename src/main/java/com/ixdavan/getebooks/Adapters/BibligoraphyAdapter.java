/*
 * Binds a list of Comic objects to bibliography_cell rows in a RecyclerView, showing each name and
 * making a row tappable only when its comic has a publication id. onCreateViewHolder inflates a
 * row and ComicHolder looks up its two views once. onBindViewHolder then fills them for the
 * position and either sets or clears the click listener. A tap on a comic logs a Firebase
 * "comic_page" event and asks MainActivity.instance to show AboutComicFragment; a tap on any other
 * kind shows CollectionFragment.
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Fragments.CollectionFragment;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;

import java.util.ArrayList;

public class BibligoraphyAdapter extends RecyclerView.Adapter<BibligoraphyAdapter.ComicHolder> {
    /**
     * The caller's list is kept by reference, so later changes to it are what getItemCount and
     * binding read.
     */
    private ArrayList<Comic> comicList;
    private Context context;
    Singleton singleton;


    public BibligoraphyAdapter(ArrayList<Comic> comics, Context context) {
        this.comicList = comics;
        this.context = context;
        singleton = Singleton.getInstance();

    }

    @Override
    public ComicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bibliography_cell, parent, false);
        ComicHolder holder = new ComicHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ComicHolder holder, int position) {
        final Comic comic = comicList.get(position);

        // Both branches set the logo visibility and the listener because holders are recycled;
        // otherwise a row without a publication id could keep the logo and listener of a comic
        // bound to it earlier.
        if(comic.getPublication_id() != null ) {
            holder.rootinksLogo.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Kind matching ignores case, so "Comic" or "COMIC" also opens the comic page,
                    // and every other kind opens the collection view.
                    if (comic.getKind().equalsIgnoreCase("comic")) {

                        Bundle b = new Bundle();
                        b.putString("controller", "AuthorViewController");
                        // The analytics event uses MainActivity.instance as its context and is
                        // logged only when that activity exists.
                        if (MainActivity.instance != null) {
                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("comic_page", b);
                        }

                        MainActivity.instance.switchContent(AboutComicFragment.newInstance(comic), true);

                    } else {
                        MainActivity.instance.switchContent(CollectionFragment.newInstance(comic), true);

                    }


                }
            });

        } else {
            // INVISIBLE keeps the logo's space, so names stay aligned with rows that show it, and
            // the null listener drops any listener left by an earlier bind.
            holder.rootinksLogo.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
        }

        holder.comicNamw.setText(comic.getName());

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
     * Views are found once per inflated row, so each later bind only sets values on them.
     */
    public static class ComicHolder extends RecyclerView.ViewHolder {
        TextView comicNamw ;
        ImageView rootinksLogo;

        ComicHolder(View itemView) {
            super(itemView);
            comicNamw = (TextView) itemView.findViewById(R.id.comic_name);
            rootinksLogo = (ImageView) itemView.findViewById(R.id.img_bibbliography);

        }
    }
}
