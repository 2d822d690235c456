/*
 * Renders a mixed search-result list in which each Item is drawn as a section heading, an author,
 * a comic or a category. The kind is chosen by the item's isSection, isAuthor and isComic flags,
 * checked in that order. Each call inflates a fresh row for its kind and fills it from the model.
 * For every kind except headings, it attaches a click listener that logs a Firebase Analytics
 * event and swaps the screen through MainActivity.instance.switchContent. Images are loaded with
 * Glide using the context kept at construction.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Fragments.AuthorFragment;
import com.ixdavan.getebooks.Fragments.CategorieDetail;
import com.ixdavan.getebooks.Fragments.CollectionFragment;
import com.ixdavan.getebooks.Model.Author;
import com.ixdavan.getebooks.Model.Categorie;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Utils.Item;
import com.ixdavan.getebooks.Utils.SectionItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class EntryAdapter extends ArrayAdapter<Item> {


    private ArrayList<Item> items;
    private LayoutInflater vi;

    /**
     *
     * desc:  Search results list with sections, authors, comics and categories
     * params:
     * - context: Context implementation, must need to instantiate layout inflater
     * - items: List of items to show
     * - showCategorie: not used
     *
     */

    private  Context context;

    public EntryAdapter (Context context, ArrayList<Item> items, boolean showCategorie) {

        // Resource id 0 is passed because getView inflates its own layout for each item kind
        // instead of using ArrayAdapter's default row.
        super(context,0, items);

        this.context = context;
        this.items = items;
        // The inflater is fetched once here and reused by every getView call.
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is returned unchanged only when the item is null. Every non-null item gets a
        // newly inflated view, since rows of different kinds use different layouts.
        View v = convertView;
        final Item i = items.get(position);
        if (i != null) {

            if(i.isSection()){
                SectionItem si = (SectionItem)i;
                // Headings clear both listeners and long-click, so tapping a section title does
                // nothing.
                v = vi.inflate(R.layout.list_item_section, null);

                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                final TextView sectionView = (TextView) v.findViewById(R.id.sectionTitle);
                sectionView.setText(si.getTitle());

            } else if(i.isAuthor()){
                final Author ei = (Author) i;
                v = vi.inflate(R.layout.author_cell_search, null);
                TextView author_title = (TextView)v.findViewById(R.id.author_name_search);
                CircleImageView img_author = (CircleImageView) v.findViewById(R.id.img_author_search);

                author_title.setText(ei.getFullName());

                Glide.with(context)
                        .load(ei.getUrl_image())
                        .into(img_author);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The author is passed whole to AuthorFragment.newInstance. The event
                        // logged afterwards is named author_page, with controller set to
                        // SearchViewController.
                        MainActivity.instance.switchContent(AuthorFragment.newInstance(ei), true);
                        /*

                        *   Firebase analytics. Checking author
                        *
                        * */

                        Bundle b = new Bundle();
                        b.putString("controller", "SearchViewController");
                        if (MainActivity.instance != null) {
                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("author_page", b);
                        }

                    }
                });

            } else if(i.isComic()){
                final Comic c = (Comic) i;
                v = vi.inflate(R.layout.comic_publication_cell, null);


                final TextView tvAuthorName = (TextView)v.findViewById(R.id.tvAuthorComicShowCase);
                final TextView tvTittle_text = (TextView)v.findViewById(R.id.tvTitleComicShowCase);
                final TextView tv_categorie = (TextView)v.findViewById(R.id.tvCategorieComicShowCase);
                final ImageView imgComic = (ImageView)v.findViewById(R.id.img_publication);

                final SimpleRatingBar ratingBar = (SimpleRatingBar) v.findViewById(R.id.comicrate);

                tvAuthorName.setText(c.getAuthorsNames());
                tvTittle_text.setText(c.getName());
                tv_categorie.setText(c.getCategoriesNames());


                Glide.with(context)
                        .load(c.getCover_url()).into(imgComic);

                // The rating bar is put in indicator mode, which makes it display-only, before the
                // comic's rating is set.
                ratingBar.setIndicator(true);
                ratingBar.setRating(c.getRating());

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The comic_page event is logged before navigation, the reverse of the
                        // order used in the author branch.
                        Bundle b = new Bundle();
                        b.putString("controller", "SearchViewController");
                        if (MainActivity.instance != null) {
                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("comic_page", b);
                        }

                        // Kind is compared ignoring case. "comic" or "Comic" opens
                        // AboutComicFragment, and any other kind opens CollectionFragment.
                        if (c.getKind().equalsIgnoreCase("comic")) {
                            MainActivity.instance.switchContent(AboutComicFragment.newInstance(c), true);
                        } else {
                            MainActivity.instance.switchContent(CollectionFragment.newInstance(c), true);
                        }

                    }
                });

            } else {
                // Any item that is not a section, author or comic falls through to here and is
                // cast to Categorie.
                final Categorie categorie = (Categorie) i;

                v = vi.inflate(R.layout.categorie_cell_search, null);
                TextView categorie_name = (TextView)v.findViewById(R.id.categorie_name_search);
                categorie_name.setText(categorie.getName());

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        /*

                        Firebase analytics. Checking Categories

                         */

                        Bundle b = new Bundle();
                        b.putString("controller", "SearchViewController");
                        if (MainActivity.instance != null) {
                            // Category taps log an event named controller, unlike the author_page
                            // and comic_page names used in the other branches.
                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("controller", b);
                        }

                        MainActivity.instance.switchContent(CategorieDetail.newInstance(categorie), true);

                    }
                });

            }

        }

        return v;
    }



}
