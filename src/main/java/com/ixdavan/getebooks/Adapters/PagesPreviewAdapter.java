/*
 * Supplies page thumbnails of one comic to an AdapterView, one cell per entry of the comic's
 * thumbnail list. Each cell shows the page number counted from one, the thumbnail from a local
 * file when the page has a thumbnail path and from its remote image otherwise, and a marker for
 * pages with comments.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.ComicPage;
import com.ixdavan.getebooks.R;

import java.io.File;

public class PagesPreviewAdapter extends BaseAdapter {
    private final Context mContext;
    private final Comic comic;

    public PagesPreviewAdapter(Context context, Comic comic) {
        this.mContext = context;
        this.comic = comic;
    }

    @Override
    public int getCount() {

        // A free comic shows one cell fewer than it has thumbnails, so its last thumbnail is never
        // listed; for example 10 thumbnails give 9 cells.
        if(comic.isFree())
        {
            return comic.getComic_thumb().size() - 1;
        }
        else
        {
            return comic.getComic_thumb().size();

        }
    }

    /**
     * No stable ids or item objects are offered; getView reads the comic directly by position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ComicPage comicPage = comic.getComic_thumb().get(position);

        TextView tv = null;

        // A recycled cell is reused, but its views are looked up again on every call because no
        // holder is kept.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.preview_page_cell, null);

        }


        final ImageView imageView = (ImageView)convertView.findViewById(R.id.comic_preview);
        final ImageView annotation_image = (ImageView)convertView.findViewById(R.id.annotation_image);
        tv = (TextView) convertView.findViewById(R.id.pageNumber);



        if(comicPage.getThumbnail_path() == null)
        {
             Glide.with(mContext)
                     .load(comicPage.getThumb_image())
                     .into(imageView);
        }
        else
        {
            Glide.with(mContext)
                    .load(new File( comicPage.getThumbnail_path()))
                    .into(imageView);
        }

        // getIndex is zero-based, so index 0 is shown as "1".
        tv.setText(String.valueOf(comicPage.getIndex()+1));

        // For a downloaded comic the comment count comes from getComicPages at the same position
        // rather than from the thumbnail entry. In both branches the marker is shown only for more
        // than one comment, and visibility is always set, so a recycled cell never keeps the
        // previous page's state.
        if (comic.isDownloaded(comic.getId())) {


            ComicPage offComicPage = comic.getComicPages().get(position);

            if(offComicPage.getAnnotations().getComments().size() > 1)
            {
                annotation_image.setVisibility(View.VISIBLE);
            }
            else
            {
                annotation_image.setVisibility(View.GONE);
            }

        }
        else
        {

            if(comicPage.getAnnotations().getComments().size() > 1)
            {
                annotation_image.setVisibility(View.VISIBLE);
            }
            else
            {
                annotation_image.setVisibility(View.GONE);
            }



        }





        return convertView;



    }
}
