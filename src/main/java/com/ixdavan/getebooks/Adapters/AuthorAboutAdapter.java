/*
 * RecyclerView adapter that shows each author's name and biography. While the device has a
 * connection it also shows a read-more icon, which opens that author's page in MainActivity and
 * logs an analytics event. Connectivity is checked when a row is bound, so a row keeps its icon
 * state until it is rebound.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.thefinestartist.utils.service.ServiceUtil;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Fragments.AuthorFragment;
import com.ixdavan.getebooks.Model.Author;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;

import java.util.ArrayList;

public class AuthorAboutAdapter extends RecyclerView.Adapter<AuthorAboutAdapter.AuthorHolder> {

    private ArrayList<Author> authorList;
    private Context context;
    Singleton singleton;

    public AuthorAboutAdapter(ArrayList<Author> authors, Context context) {
        this.authorList = authors;
        this.context = context;
        singleton = Singleton.getInstance();
    }

    @Override
    public AuthorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.author_about_cell, parent, false);
        AuthorHolder holder = new AuthorHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(AuthorHolder holder, int position) {
        // Final so the click listener below captures this row's author.
        final Author author = authorList.get(position);

        if (isOnline()) {
            holder.read_more.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, frees the icon's space in offline rows.
            holder.read_more.setVisibility(View.GONE);
        }

        holder.authorBio.setText(author.getBiography());
        holder.authorName.setText(author.getName());

        holder.read_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an AuthorFragment for the captured author through MainActivity.
                MainActivity.instance.switchContent(AuthorFragment.newInstance(author), true);

                //Log Analitics

                Bundle b = new Bundle();
                // The controller parameter tags the event with the screen it came from.
                b.putString("controller", "ComicDetailViewController");

                if (MainActivity.instance != null) {
                    FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("author_page", b);
                }
            }
        });

    }

    /**
     * Static and needs no context, because ServiceUtil supplies the connectivity service.
     * getActiveNetworkInfo returns null when there is no network, which counts as offline; a
     * connection still being set up counts as online.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) ServiceUtil.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public int getItemCount() {
        return authorList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public static class AuthorHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once when the holder is created and reused on every bind.
         */
        TextView authorName;
        TextView authorBio;
        ImageView read_more;

        AuthorHolder(View itemView) {
            super(itemView);
            authorName = itemView.findViewById(R.id.author_name_cell_about);
            authorBio = itemView.findViewById(R.id.tv_authorBio_about);
            read_more = itemView.findViewById(R.id.read_more_author);
        }
    }
}
