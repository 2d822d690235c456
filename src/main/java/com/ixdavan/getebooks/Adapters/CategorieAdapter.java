/*
 * Feeds a list of Categorie objects to a list widget through BaseAdapter, with each row showing an
 * icon loaded by Glide and the category name. getView reuses a recycled row when one is passed in,
 * fills it for the position and attaches a click listener. A tap logs a Firebase "controller"
 * event and asks MainActivity.instance to show CategorieDetail for that category.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Fragments.CategorieDetail;
import com.ixdavan.getebooks.Model.Categorie;
import com.ixdavan.getebooks.R;

import java.util.ArrayList;

public class CategorieAdapter extends BaseAdapter {

    ArrayList<Categorie> categorieArrayList;
    Context context;

    public CategorieAdapter(ArrayList<Categorie> categorieArrayList, Context context) {
        this.categorieArrayList = categorieArrayList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return categorieArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Categorie categorie = categorieArrayList.get(position);

        // A recycled row is reused as it is; a new row is inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.categorie_row, null);
        }

        // No holder is kept, so both views are looked up again on every call.
        ImageView categorie_image = (ImageView) convertView.findViewById(R.id.cateogorie_icon);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.categorie_name);
        // Glide loads the icon asynchronously; on a reused row, the new request for this image
        // view replaces the one made for its earlier category.
        Glide.with(context).load(categorie.getIcon()).into(categorie_image);
        nameTextView.setText(categorie.getName());


        // The listener is replaced on every call, so a reused row always opens the category now at
        // its position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle b = new Bundle();
                b.putString("controller", "CategoriesViewController");
                if (MainActivity.instance != null) {
                    FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("controller", b);
                }
                MainActivity.instance.switchContent(CategorieDetail.newInstance(categorie), true);


            }
        });

        return convertView;
    }
}
