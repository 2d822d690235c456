/*
 * Shows a subscription's expiration date and offers cancellation. newInstance stores the date in
 * the arguments, onCreate reformats it, and onCreateView shows it in the bound text view. The
 * cancel button passes the same reformatted text to PopUpBuilder.deleteSuscription.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.RegisterModule.SubscriptionManager;
import com.ixdavan.getebooks.Utils.PopUpBuilder;

import java.util.regex.Pattern;

public class PremiumDetailsFragment extends Fragment {

    String exp_date;
    @BindView(R.id.expDate_tv)
    TextView expDateTV;
    Unbinder unbinder;
    public static PremiumDetailsFragment newInstance(String expiration_date) {
        PremiumDetailsFragment fragment = new PremiumDetailsFragment();
        Bundle args = new Bundle();
        args.putString("expiration",expiration_date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            exp_date=getArguments().getString("expiration");
            if(exp_date != null){
                // The placeholder text is kept as is. Any other value is split into dash-separated
                // parts and rearranged with slashes, so a-b-c becomes c/b/a; a value with fewer
                // than two dashes throws.
                if(!exp_date.equalsIgnoreCase("Fecha desconocida")){
                    String[] spitted = exp_date.split(Pattern.quote("-"));
                    exp_date = spitted[2]+"/"+spitted[1]+"/"+spitted[0];
                }
            }else{
                super.onDestroy();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_premium_details, container, false);

        unbinder = ButterKnife.bind(this, view);

        // exp_date is still null here when no arguments were given or the expiration entry was
        // absent.
        expDateTV.setText(exp_date);

        return view;
    }

    @OnClick({R.id.cancelBT})
    public void onViewClicked() {
        PopUpBuilder.deleteSuscription(exp_date,getActivity(),new SubscriptionManager("",getActivity()));
    }
}
