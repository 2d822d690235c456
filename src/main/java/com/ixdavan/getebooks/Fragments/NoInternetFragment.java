package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.R;

/**
 * Shown in place of a tab's content while there is no connection. Its button asks MainActivity to
 * load the current tab again.
 */
public class NoInternetFragment extends Fragment {

    public NoInternetFragment() {
        // Required empty public constructor
    }

    public static NoInternetFragment newInstance() {
        NoInternetFragment fragment = new NoInternetFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_no_internet, container, false);
        view.findViewById(R.id.screens_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.instance.retryConn();
            }
        });
        return view;
    }
}
