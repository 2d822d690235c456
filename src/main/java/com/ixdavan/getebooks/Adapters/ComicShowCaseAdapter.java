/*
 * Fills comic_cell cards for a horizontal showcase with title, categories, authors, cover and a
 * read-only rating. DestacadosAdapter creates one of these for each carousel row. For kinds other
 * than "comic", binding then hides the category, puts "Colección" in the title and the item's name
 * in the author line. A tap sends comics to AboutComicFragment and other kinds to
 * CollectionFragment through MainActivity.instance.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Fragments.CollectionFragment;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;

import java.util.ArrayList;

public class ComicShowCaseAdapter extends RecyclerView.Adapter<ComicShowCaseAdapter.ComicHolder> {
    private ArrayList<Comic> comicList;
    private Context context;
    Singleton singleton;

    public ComicShowCaseAdapter(ArrayList<Comic> comics, Context context) {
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
        holder.categorieName.setText(comic.getCategoriesNames());
        // The category is made visible on every bind because the non-comic branch below makes it
        // INVISIBLE and holders are recycled.
        holder.categorieName.setVisibility(View.VISIBLE);
        // The author text is written only when the comic lists at least one author, and is
        // cleared otherwise.
        if(comic.getAuthors().size() > 0){
            holder.tvAuthorName.setText(comic.getAuthorsNames());
        } else {
            holder.tvAuthorName.setText("");
        }

       Glide.with(context).load(comic.getCover_url()).into(holder.imgComic);
        // Disabled, not clickable and in indicator mode, the bar shows the rating without
        // accepting input.
        holder.ratingBar.setRating(comic.getRating());
        holder.ratingBar.setEnabled(false);
        holder.ratingBar.setClickable(false);
        holder.ratingBar.setRating(comic.getRating());
        holder.ratingBar.setIndicator(true);

            // The listener is replaced on every bind, so a recycled card opens the item now at its
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (comic.getKind().equalsIgnoreCase("comic")) {

                        MainActivity.instance.switchContent(AboutComicFragment.newInstance(comic), true);
                    } else {
                        MainActivity.instance.switchContent(CollectionFragment.newInstance(comic), true);

                    }

                }
            });

        // These values override the ones set above. A collection named "Saga" shows "Colección" as
        // its title and "Saga" in the author line, with its category hidden but still taking
        // space.
        if (!comic.getKind().equalsIgnoreCase("comic")) {
            holder.categorieName.setVisibility(View.INVISIBLE);
            holder.tvTittle_text.setText("Colección");
            holder.tvAuthorName.setText(comic.getName());

        }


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
     * Holds the card's views, looked up once per inflated row and reused on every bind.
     */
    public static class ComicHolder extends RecyclerView.ViewHolder {
        TextView tvAuthorName;
        TextView tvTittle_text;
        ImageView imgComic;
        SimpleRatingBar ratingBar;
        TextView categorieName;
        RelativeLayout shadowInfo;



        ComicHolder(View itemView) {
            super(itemView);
            tvAuthorName = (TextView) itemView.findViewById(R.id.tvAuthorComicShowCase);
            tvTittle_text = (TextView) itemView.findViewById(R.id.tvTitleComicShowCase);
            imgComic = (ImageView) itemView.findViewById(R.id.imgComicCarrousel);
            ratingBar = (SimpleRatingBar)itemView.findViewById(R.id.rateHome);
            categorieName = (TextView) itemView.findViewById(R.id.tvCategorieComicShowCase);
            shadowInfo = (RelativeLayout) itemView.findViewById(R.id.shadowInfo);




        }
    }
}
