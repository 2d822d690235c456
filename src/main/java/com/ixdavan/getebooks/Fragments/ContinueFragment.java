package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.R;

/**
 * MainActivity's "subscription done" screen, shown by confirmFragment after a purchase started
 * from PriceFragment. The twin of PremiumContinueFragment for the paywall activities.
 */
public class ContinueFragment extends Fragment {

    public ContinueFragment() {
        // Required empty public constructor
    }

    public static ContinueFragment newInstance() {
        ContinueFragment fragment = new ContinueFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_continue, container, false);
        view.findViewById(R.id.screens_continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.onContinue();
            }
        });
        return view;
    }
}
