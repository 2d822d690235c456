package com.ixdavan.getebooks.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixdavan.getebooks.Fragments.ComicPageFragment;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Singleton.Singleton;

/**
 * The reader's pages: one ComicPageFragment per entry of comic.getComicPages(), the last of which
 * may be the synthetic rate page.
 */
public class ComicPagerAdapter extends FragmentStatePagerAdapter {

    private Comic comic;

    public ComicPagerAdapter(FragmentManager fm, Comic comic) {
        super(fm);
        this.comic = comic;

        // Without premium, a paid comic comes with fewer readable pages than thumbnails. Its last
        // readable page is the end of the demo and carries the subscription banner.
        int last = comic.getComicPages().size() - 1;
        if (last >= 0 && !comic.isFree() && !Singleton.getInstance().getUser().isPremium()
                && comic.getComic_thumb() != null
                && comic.getComic_thumb().size() > comic.getComicPages().size()
                && !comic.getComicPages().get(last).isRatePage()) {
            comic.getComicPages().get(last).setDemo_limited(true);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return ComicPageFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return comic.getComicPages().size();
    }
}
