package com.ixdavan.getebooks.RegisterModule;

import android.content.Context;

import com.ixdavan.getebooks.Net.Connector;

/**
 * The subscription side of Connector: the Play product ids, their revenue for the purchase event
 * and the server URLs of the purchase flow, which Connector already builds.
 */
public class SubscriberConnector {
    /**
     * The Play licence key given to BillingProcessor. The app's real key is not in this project;
     * this placeholder is no key, so the library's purchase-signature check stays on and fails.
     */
    public static final String GOOGLE_KEY = "not-the-play-licence-key";
    public static final String PACKAGE_NAME = "com.ixdavan.getebooks";

    public static final String SUBSCRIPTION_MONTH_FREE = "subscription_month_free";
    public static final String SUBSCRIPTION_ANUAL_FREE = "subscription_anual_free";
    /**
     * Reported as "af_revenue" with a purchase; placeholder amounts.
     */
    public static final String SUBSCRIPTION_MONTH_REVENUE = "1.99";
    public static final String SUBSCRIPTION_ANUAL_REVENUE = "19.99";

    /**
     * Subscription status of the account.
     */
    public static String getInfo() {
        return Connector.getStatus();
    }

    public static String setVerifyPurchaseGoogle() {
        return Connector.reSynchSubscriptions();
    }

    public static String setPurchase() {
        return Connector.setPurchase();
    }

    public static String getHeaderValue(Context context) {
        return Connector.getHeaderValue(context);
    }
}
