/*
 * One page of the premium subscription slider, laid out according to its position. newInstance
 * stores the position in the arguments, onCreate reads it back, and onCreateView binds the views
 * and calls setPosition to choose what the page shows. Position 0 is the subscription offer with
 * monthly and yearly options, 6 is the payment layout, and 1 to 5 are feature pages with an image
 * and a title. Clicks on the two plan layouts, and the last page becoming visible, are forwarded
 * to the shared SuscriptionActivity instance.
 */
package com.ixdavan.getebooks.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixdavan.getebooks.Activities.SuscriptionActivity;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.RegisterModule.SubscriberConnector;
import com.ixdavan.getebooks.Utils.PremiumChangeListener;

public class PremiumSlidePageFragment extends Fragment {

    /**
     * Page index read from the arguments. It stays 0 when no arguments are set.
     */
    private int position;
    @BindView(R.id.ftlayout)
    RelativeLayout featureLayout;
    @BindView(R.id.pLayout)
    RelativeLayout payLayout;
    @BindView(R.id.subsLayout)
    RelativeLayout susLayout;
    @BindView(R.id.featureTitle_tv)
    TextView featureTitleTv;
    @BindView(R.id.feature_img)
    ImageView featureImg;
    @BindView(R.id.premiumDescription_tv)
    TextView premiumDescriptionTv;

    Unbinder unbinder1;

    PremiumChangeListener listener;

    public PremiumChangeListener getListener() {
        return listener;
    }

    public void setPremiumChangeListener(PremiumChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Must run after binding because it uses the bound layouts directly.
     */
    public void setPosition(int position){
        if(position == 0 ){
            susLayout.setVisibility(View.VISIBLE);
        }else if(position == 6 ){
            payLayout.setVisibility(View.VISIBLE);
        }else {
            susLayout.setVisibility(View.INVISIBLE);
            featureLayout.setVisibility(View.VISIBLE);
            // A position outside 0 to 6 matches no case, leaving the image resource at 0 and the
            // title empty. For example, position 3 sets the ancho drawable and the teaser_control
            // string.
            int imgR = 0;
            String title = "";
            switch (position){
                case 1:
                    imgR = R.drawable.ilimitado;
                    title = getString(R.string.teaser_access2);
                    break;
                case 2:
                    imgR = R.drawable.descarga;
                    title = getString(R.string.teaser_download);
                    break;
                case 3:
                    imgR = R.drawable.ancho;
                    title = getString(R.string.teaser_control);
                    break;
                case 4:
                    imgR = R.drawable.pantallas;
                    title = getString(R.string.teaser_access3);
                    break;
                case 5:
                    imgR = R.drawable.contribucion;
                    title = getString(R.string.teaser_support);
                    break;
            }
            if(featureTitleTv != null) {
                featureTitleTv.setText(title);
                featureImg.setImageResource(imgR);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_premium_slide, container, false);
        unbinder1 = ButterKnife.bind(this, rootView);

        this.setPosition(position);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        boolean isVisible = isVisibleToUser;
        // Only becoming visible matters here. For the last page, position 6, the activity's
        // buttons are hidden.
        if (isVisible) {
            Log.e("position",String.valueOf(position));
            if(position == 6){
                SuscriptionActivity.instance.hideButtons();
            }
        }
    }

    public static PremiumSlidePageFragment newInstance(int position)
    {
        PremiumSlidePageFragment fragment = new PremiumSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt("position",position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position=getArguments().getInt("position");
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references taken in onCreateView. The bound fields are null
        // afterwards, so setPosition must not run until the view is recreated.
        unbinder1.unbind();
    }

    @OnClick({R.id.montsubLayout, R.id.yearsubLayout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The clicked view's id selects the plan: the monthly layout buys the monthly product
            // and the yearly layout buys the annual one.
            case R.id.montsubLayout:
                SuscriptionActivity.instance.purchase(SubscriberConnector.SUBSCRIPTION_MONTH_FREE);
                break;
            case R.id.yearsubLayout:
                SuscriptionActivity.instance.purchase(SubscriberConnector.SUBSCRIPTION_ANUAL_FREE);
                break;
        }
    }
}
