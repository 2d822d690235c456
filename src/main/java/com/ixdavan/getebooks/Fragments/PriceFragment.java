package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.RegisterModule.SubscriberConnector;
import com.ixdavan.getebooks.Utils.PremiumChangeListener;

/**
 * The plans of PriceActivity inside MainActivity, opened by the "subscribe" link. A plan starts
 * MainActivity's purchase, which shows ContinueFragment once it completes.
 */
public class PriceFragment extends Fragment {

    PremiumChangeListener listener;

    public PriceFragment() {
        // Required empty public constructor
    }

    public static PriceFragment newInstance() {
        PriceFragment fragment = new PriceFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * MainActivity passes its listener field, which may be null; it is only kept.
     */
    public void setPremiumChangeListener(PremiumChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_price, container, false);
        // Both plans share one handler and are told apart by view id, as in PriceActivity.
        View.OnClickListener planListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.screens_plan_month:
                        MainActivity.instance.purchase(SubscriberConnector.SUBSCRIPTION_MONTH_FREE);
                        break;
                    case R.id.screens_plan_year:
                        MainActivity.instance.purchase(SubscriberConnector.SUBSCRIPTION_ANUAL_FREE);
                        break;
                }
            }
        };
        view.findViewById(R.id.screens_plan_month).setOnClickListener(planListener);
        view.findViewById(R.id.screens_plan_year).setOnClickListener(planListener);
        return view;
    }
}
