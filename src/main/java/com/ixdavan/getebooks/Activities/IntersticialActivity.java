package com.ixdavan.getebooks.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.RegisterModule.SubscriptionManager;
import com.ixdavan.getebooks.Utils.PopUpBuilder;
import com.ixdavan.getebooks.Utils.PremiumSingleton;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The premium interstitial that PopUpBuilder shows to users without premium (the first launch and
 * every third comic opened). The twin of SuscriptionActivity: one paywall screen at a time through
 * PremiumSingleton, and the manager handed over by setManager. Its button leads to PriceActivity.
 */
public class IntersticialActivity extends AppCompatActivity {

    public static IntersticialActivity instance;
    SubscriptionManager manager;
    /**
     * True while this instance holds the PremiumSingleton flag.
     */
    boolean holdsFlag;

    /**
     * Called from PopUpBuilder's Timer thread, so it only keeps the manager.
     */
    public void setManager(SubscriptionManager manager) {
        this.manager = manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_activity_intersticial);
        // Another paywall screen is already shown, so this one closes at once.
        if (PremiumSingleton.getInstance().isCreated()) {
            finish();
        } else {
            PremiumSingleton.getInstance().setCreated(true);
            holdsFlag = true;
            instance = this;

            findViewById(R.id.screens_intersticial_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.screens_intersticial_plans).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PriceActivity closes itself while the flag is set, so it is released first.
                    PremiumSingleton.getInstance().setCreated(false);
                    holdsFlag = false;
                    PopUpBuilder.initPriceActivity(IntersticialActivity.this, manager);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (holdsFlag) {
            PremiumSingleton.getInstance().setCreated(false);
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Every result goes to the manager, as in SuscriptionActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (manager != null) {
            manager.onPurchased();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
