package com.ixdavan.getebooks.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ixdavan.getebooks.R;

/**
 * One page number of the reader strip. The strip itself now inflates fragment_index as a
 * RecyclerView cell in SlidePagerAdapter; this fragment only binds the same view.
 */
public class IndexFragment extends Fragment {

    TextView indexComic;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
