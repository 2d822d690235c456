/*
 * Shows the paywall with monthly and annual subscription options. PremiumSingleton's created flag
 * lets only one such screen stay open: a second launch finishes at once, and the open screen
 * clears the flag in onDestroy. A tap calls purchase, which shows the spinner and starts the
 * SubscriptionManager with a listener. A completed or demo purchase swaps in
 * PremiumContinueFragment, and an error hides the spinner and shows a toast. onContinue reloads an
 * open ReaderActivity with full access and closes the screen, and every activity result is
 * forwarded to the manager.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ixdavan.getebooks.Fragments.PremiumContinueFragment;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.RegisterModule.SubscriberConnector;
import com.ixdavan.getebooks.RegisterModule.SubscriptionListener;
import com.ixdavan.getebooks.RegisterModule.SubscriptionManager;
import com.ixdavan.getebooks.Utils.PremiumChangeListener;
import com.ixdavan.getebooks.Utils.PremiumSingleton;
import com.ixdavan.getebooks.Utils.Toaster;

public class PriceActivity extends AppCompatActivity {

    @BindView(R.id.progress)
    SpinKitView spinKit;

    @BindView(R.id.pricesLayout)
     RelativeLayout priceLayoutView;


    /**
     * Static reference set only by the screen that was not a duplicate; onDestroy compares against
     * it, and the error toast uses it.
     */
    public static PriceActivity instance;

    SubscriptionManager manager;

    /**
     * Held only through getListener and setListener; nothing else in this class reads it.
     */
    private PremiumChangeListener listener;

    public PremiumChangeListener getListener() {
        return listener;
    }

    public void setListener(PremiumChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_price);
        // A manager built with an empty string is created before the duplicate check, so even a
        // screen that finishes at once has one. When extras are present, the manager passed under
        // "manager" replaces it.
        manager = new SubscriptionManager("",this);

        // A duplicate finishes before ButterKnife.bind, so its bound views stay unset; it closes
        // before any click can reach them.
        if(PremiumSingleton.getInstance().isCreated())
        {
            this.finish();
        }else
        {
            this.instance = this;
            PremiumSingleton.getInstance().setCreated(true);
            ButterKnife.bind(this);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null){

                manager = (SubscriptionManager)bundle.getSerializable("manager");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag lets the next launch show a paywall. A duplicate that finished at once
        // never set it, so it leaves the open screen's flag alone.
        if (instance == this) {
            PremiumSingleton.getInstance().setCreated(false);
        }
        super.onDestroy();
    }

    public PriceActivity getAct(){
        return this;
    }

    @OnClick({R.id.montsubLayoutPrice, R.id.yearsubLayoutPrice})
    public void onViewClicked(View view) {

            switch (view.getId()) {
                case R.id.montsubLayoutPrice:
                    // The monthly and annual layouts map to their respective subscription ids in
                    // SubscriberConnector.
                    purchase(SubscriberConnector.SUBSCRIPTION_MONTH_FREE);

                    break;
                case R.id.yearsubLayoutPrice:
                    purchase(SubscriberConnector.SUBSCRIPTION_ANUAL_FREE);
                    break;
            }

    }

    /**
     * The spinner shows until the listener reports the subscription start or an error. Either
     * completion callback leads to confirmFragment.
     */
    public void purchase(String id){

        spinKit.setVisibility(View.VISIBLE);
         manager.init(id,new SubscriptionListener() {
             @Override
             public void onSubscriptionStart() {
                 spinKit.setVisibility(View.INVISIBLE);
             }

             @Override
             public void onSubscribedCompleted() {
                 confirmFragment();
             }
             @Override
             public void onSubscribedError() {
                 spinKit.setVisibility(View.INVISIBLE);
                 Toaster.showToast(PriceActivity.instance,"Registrado erroneo");
             }

             @Override
             public void onDemoSubscribedCompleted() {

                 confirmFragment();

             }

         });
    }

    /**
     * Puts PremiumContinueFragment into content_frame. commit only schedules the swap, while the
     * price layout is hidden right away.
     */
    public void confirmFragment(){

        FragmentManager fragmentManager = getSupportFragmentManager();
        PremiumContinueFragment newF =  new PremiumContinueFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.content_frame, newF);
        fragmentTransaction.commit();
        priceLayoutView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reloads the reader only when ReaderActivity's static instance is set, then closes the
     * paywall.
     */
    public void onContinue(){

        if(ReaderActivity.instance != null)
            ReaderActivity.instance.reloadWithFullAcces();

        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request or result code, is passed to the manager's
        // onPurchased.
        manager.onPurchased();
    }
}
