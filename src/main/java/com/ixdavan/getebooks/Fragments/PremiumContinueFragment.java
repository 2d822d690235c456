/*
 * Inflates the continue screen and wires its single button to the host's onContinue, choosing the
 * host by its runtime type at the moment of the click rather than when the view is created.
 */
package com.ixdavan.getebooks.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdavan.getebooks.Activities.PriceActivity;
import com.ixdavan.getebooks.Activities.SuscriptionActivity;
import com.ixdavan.getebooks.R;

/**
 * The "subscription done" screen of PriceActivity and SuscriptionActivity. Its button hands back
 * to whichever of the two hosts it.
 */
public class PremiumContinueFragment extends Fragment {

    /**
     * Android recreates fragments through this no-argument constructor after a configuration
     * change or process restore, so it has to stay public and take no arguments.
     */
    public PremiumContinueFragment() {
        // Required empty public constructor
    }

    public static PremiumContinueFragment newInstance() {
        PremiumContinueFragment fragment = new PremiumContinueFragment();
        // No keys are put in the Bundle; attaching it only means getArguments returns a Bundle
        // instead of null.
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
                // If the fragment is detached, getActivity is null and both instanceof checks are
                // false, so the click is ignored, as it is under any other host.
                if (getActivity() instanceof PriceActivity) {
                    ((PriceActivity) getActivity()).onContinue();
                } else if (getActivity() instanceof SuscriptionActivity) {
                    ((SuscriptionActivity) getActivity()).onContinue();
                }
            }
        });
        return view;
    }
}
