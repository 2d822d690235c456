package com.ixdavan.getebooks.RegisterModule;

/**
 * Receives the steps of a subscription purchase run by SubscriptionManager.
 */
public interface SubscriptionListener {
    void onSubscriptionStart();

    void onSubscribedCompleted();

    void onSubscribedError();

    void onDemoSubscribedCompleted();
}
