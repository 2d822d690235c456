/*
 * Lists a comic's page numbers in the reader as a RecyclerView, highlighting the selected page and
 * moving the ReaderActivity pager when a number is tapped. Selection lives on the ComicPage
 * objects of getComic_thumb: a tap or changePage clears every flag, sets one, and redraws all
 * cells. For a comic that is not free and a user who is not premium, taps at positions at or past
 * the size of getComicPages open the premium screen instead. changePage also records the position
 * as the last page read on the comic of the open reader and of the about screen.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.ComicPage;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;

public class SlidePagerAdapter extends RecyclerView.Adapter<SlidePagerAdapter.PageHolder> {

    private Comic comic;
    private Context mContext;
    /**
     * Used only to read whether the current user is premium when a page number is tapped.
     */
    private Singleton singleton;

    public SlidePagerAdapter(Comic comic, Context context) {
        this.comic = comic;
        this.mContext = context;
        singleton = Singleton.getInstance();

    }

    public static class PageHolder extends RecyclerView.ViewHolder {
        TextView index;
        PageHolder(View itemView) {
            super(itemView);
            index = (TextView) itemView.findViewById(R.id.index_comic);

        }
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_index, parent, false);
        PageHolder holder = new PageHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PageHolder holder, final int position) {

        // Cells and the selection reset below use getComic_thumb, while the premium limit uses
        // getComicPages. The two lists can differ in length.
        final ComicPage comicPage = comic.getComic_thumb().get(position);

        holder.index.setText(String.valueOf(comicPage.getIndex()+1));


        // Both branches set the colour, so a recycled cell does not keep an earlier highlight.
        if(comicPage.isSelected())
        {
            holder.index.setTextColor(mContext.getResources().getColor(R.color.color_1));
        }
        else
        {
            holder.index.setTextColor(Color.parseColor("#ffffff"));

        }

        holder.index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Example: a paid comic with 20 thumbnails and 5 pages, read by a user who is not
                // premium: taps on positions 0 to 4 move the pager, and taps on 5 to 19 launch
                // premium.
                if(comic.isFree() != true && singleton.getUser().isPremium() != true)
                {


                    if(position >= comic.getComicPages().size())
                    {
                        // When no reader is open, the premium launch is skipped and the tap does
                        // nothing.
                        if(ReaderActivity.instance != null) {
                            ReaderActivity.instance.launchPremium();
                        }
                    }
                    else
                    {

                        // Clearing every flag first keeps exactly one page selected.
                        for(int i = 0 ; i < comic.getComic_thumb().size(); i++)
                        {
                            comic.getComic_thumb().get(i).setSelected(false);
                        }


                        comicPage.setSelected(true);
                        notifyDataSetChanged();
                        ReaderActivity.instance.pager.setCurrentItem(position);
                    }
                }
                else {



                    // Free comics and premium users can jump to any listed page.
                    for(int i = 0 ; i < comic.getComic_thumb().size(); i++)
                    {
                        comic.getComic_thumb().get(i).setSelected(false);
                    }


                    comicPage.setSelected(true);
                    notifyDataSetChanged();
                    ReaderActivity.instance.pager.setCurrentItem(position);
                }



            }
        });

    }

    /**
     * Moves the highlight to a pager position and stores it as the last page read, without moving
     * the pager itself. The position must lie within getComic_thumb, or get throws.
     */
    public void changePage(int position)
    {
        for(int i = 0 ; i < comic.getComic_thumb().size(); i++)
        {
            comic.getComic_thumb().get(i).setSelected(false);
        }


        comic.getComic_thumb().get(position).setSelected(true);

        if(ReaderActivity.instance != null) {
            ReaderActivity.instance.comic.setLastPageReaded(position);
        }

        // The about screen's comic gets the same position, so it reports the same last page read.
        if(AboutComicFragment.instance != null) {
            AboutComicFragment.instance.comic.setLastPageReaded(position);
        }

        notifyDataSetChanged();


    }

    /**
     * The count follows the thumbnail list, the same list bound in onBindViewHolder and cleared on
     * selection.
     */
    @Override
    public int getItemCount() {
        return comic.getComic_thumb().size();
    }

}
