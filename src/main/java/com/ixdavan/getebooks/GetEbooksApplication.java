package com.ixdavan.getebooks;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.thefinestartist.Base;
import com.zplesac.connectionbuddy.ConnectionBuddy;
import com.zplesac.connectionbuddy.ConnectionBuddyConfiguration;

/**
 * Starts the app-wide services before any screen: the application context used by Singleton,
 * ContextUtil and ServiceUtil, the connectivity events of MainActivity, and the Facebook SDK that
 * the Facebook login and logout need.
 */
public class GetEbooksApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Base.initialize(this);
        ConnectionBuddy.getInstance().init(new ConnectionBuddyConfiguration.Builder(this).build());
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
    }
}
