/*
 * Shows a list of Carrousel sections, each a titled row holding a horizontal RecyclerView of that
 * section's comics. getView reuses a recycled row through the CarrouselHolder kept in its tag. On
 * every call, it gives the inner list a new ComicShowCaseAdapter and a new horizontal
 * LinearLayoutManager for the section at that position.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdavan.getebooks.Model.Carrousel;
import com.ixdavan.getebooks.R;

import java.util.ArrayList;

public class DestacadosAdapter extends ArrayAdapter<Carrousel> {
     Context context;
    ArrayList<Carrousel> carrouselList;

    public DestacadosAdapter(Context context, ArrayList<Carrousel> carrousels) {
        // The resource id 0 is never used for inflation because getView inflates carrousel_cell
        // itself; the superclass keeps the list for getItem and getCount.
        super(context, 0, carrousels);
        this.context = context;
        carrouselList = carrousels;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Carrousel carrousel = getItem(position);
        CarrouselHolder viewHolder;

        // A new row looks up its views once and stores them in its tag; a recycled row reads them
        // back from the tag.
        if (convertView == null) {
            viewHolder = new CarrouselHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.carrousel_cell, parent, false);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.carrouselTittle);
            viewHolder.rvCarrousel = (RecyclerView) convertView.findViewById(R.id.carrouselList);






            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CarrouselHolder) convertView.getTag();
        }
        // A new adapter and layout manager are set on each call, so a reused row shows the comics
        // of its new section, starting from the first comic.
        ComicShowCaseAdapter comicShowCaseAdapter = new ComicShowCaseAdapter(carrousel.getComics(),context);
        viewHolder.rvCarrousel.setAdapter(comicShowCaseAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        viewHolder.rvCarrousel.setLayoutManager(layoutManager);
        viewHolder.tvTitle.setText(carrousel.getTitle());
        return convertView;
    }

    private static class CarrouselHolder {
        RecyclerView rvCarrousel;
        TextView tvTitle;
    }
}
