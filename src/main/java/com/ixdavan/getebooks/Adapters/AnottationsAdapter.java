/*
 * RecyclerView adapter that creates one annotations_cell row for each page of the given comic.
 * Each row's holder looks up its index text view once.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.R;

public class AnottationsAdapter extends RecyclerView.Adapter<AnottationsAdapter.AnnotationHolder> {
    private Comic comic;
    private Context mContext;

    public AnottationsAdapter(Comic comic, Context mContext){
        this.comic = comic;
        this.mContext = mContext;
    }

    @Override
    public AnnotationHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching gives the cell layout params from the
        // RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.annotations_cell, parent, false);
        AnnotationHolder holder = new AnnotationHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(AnnotationHolder holder, int position) {


    }

    @Override
    public int getItemCount() {
        // The count follows the comic's page list at call time, so the comic must be non-null with
        // its pages loaded.
        return comic.getComicPages().size();
    }

    public static class AnnotationHolder extends RecyclerView.ViewHolder {

        TextView index;

        AnnotationHolder(View itemView) {
            super(itemView);
            index = itemView.findViewById(R.id.index_comic);
        }
    }
}
