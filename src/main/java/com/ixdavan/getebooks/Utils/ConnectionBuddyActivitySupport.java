package com.ixdavan.getebooks.Utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener;

/**
 * The support-library form of ConnectionBuddy's activity: while the activity is started it receives
 * connectivity changes through onConnectionChange, which the subclass implements.
 */
public abstract class ConnectionBuddyActivitySupport extends AppCompatActivity implements ConnectivityChangeListener {

    /**
     * A fresh start forgets the network state cached for this activity, so the first change is
     * measured against the current state; a recreated activity keeps it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ConnectionBuddy.getInstance().clearNetworkCache(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ConnectionBuddy.getInstance().registerForConnectivityEvents(this, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ConnectionBuddy.getInstance().unregisterFromConnectivityEvents(this);
    }
}
