/*
 * Shows the user's downloaded comics, from a list held by the user of the app-wide Singleton.
 * onCreateView binds the views, hands that list to a DownloadAdapter, and shows the empty layout
 * when the list has no entries. The adapter builds one cell per comic and fills it from the
 * comic's fields and its cover file. A tap on a cell passes that comic to
 * AboutComicFragment.readDownloaded.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;

import java.io.File;
import java.util.ArrayList;

/**
 * The comics the user downloaded, laid out like FavouritesFragment. They are read from the device,
 * so the list works without a connection; a tap opens the comic in the reader from its files.
 */
public class DownloadFragment extends Fragment {

    RecyclerView rvFavorites;
    RelativeLayout emptyLayout;
    Unbinder unbinder;

    /**
     * Read once when the fragment object is created, not each time its view is created.
     */
    Singleton singleton = Singleton.getInstance();

    public static DownloadFragment newInstance() {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_download, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The adapter receives this list itself, so it sees later changes to it. The empty layout,
        // however, is decided only here, once per view creation.
        ArrayList<Comic> downloads = singleton.getUser().getDownloadedComics();
        // The context comes from MainActivity's static instance rather than from this fragment,
        // and the adapter passes it to Glide.
        rvFavorites.setAdapter(new DownloadAdapter(downloads, MainActivity.instance));
        if (downloads.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * One publication cell per downloaded comic, with its cover file.
     */
    static class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ComicHolder> {
        private ArrayList<Comic> comicList;
        private Context context;

        DownloadAdapter(ArrayList<Comic> comicList, Context context) {
            this.comicList = comicList;
            this.context = context;
        }

        @Override
        public ComicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comic_publication_cell, parent, false);
            return new ComicHolder(v);
        }

        @Override
        public void onBindViewHolder(ComicHolder holder, int position) {
            final Comic comic = comicList.get(position);
            holder.tvTittle_text.setText(comic.getName());
            holder.tvAuthorName.setText(comic.getAuthorsNames());
            holder.tvCategorie.setText(comic.getCategoriesNames());
            // The cover is loaded from a local file path, so no network is needed. A null cover
            // path fails here, since the File constructor rejects null.
            Glide.with(context).load(new File(comic.getCoverPath())).into(holder.imgComic);
            holder.ratingBar.setRating(comic.getRating());
            // Together these three calls make the stars show the comic's rating without accepting
            // input.
            holder.ratingBar.setEnabled(false);
            holder.ratingBar.setClickable(false);
            holder.ratingBar.setIndicator(true);

            // Holders are reused, so a new listener is set on each bind. The captured final comic
            // ties each tap to the comic at this position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutComicFragment.readDownloaded(comic);
                }
            });
        }

        @Override
        public int getItemCount() {
            return comicList.size();
        }

        /**
         * Looks up the cell's views once, when the holder is created, so each bind only sets
         * values.
         */
        static class ComicHolder extends RecyclerView.ViewHolder {
            TextView tvAuthorName;
            TextView tvTittle_text;
            TextView tvCategorie;
            ImageView imgComic;
            SimpleRatingBar ratingBar;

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
}
