/*
 * Checks whether the signed-in user already holds an active subscription. When not, it runs the
 * Google Play billing flow and reports the purchase token to the server. Calls go constructor,
 * then init, which stores the listener and runs startValidation and checkStatus. A server answer
 * other than an active subscription leads to initBilling, whose BillingProcessor calls back
 * onBillingInitialized on this object. That callback either opens the Play subscribe screen or
 * sends an owned token through processStorePayment, and onPurchased does the same after a
 * purchase. The listener hears the outcome, and one loading dialog is shared by the steps.
 */
package com.ixdavan.getebooks.RegisterModule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Model.User;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.ConnectivityChecker;
import com.ixdavan.getebooks.Utils.Toaster;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own billing handler, so the BillingProcessor built in initBilling delivers its
 * callbacks to the override methods below.
 */
public class SubscriptionManager implements BillingProcessor.IBillingHandler,  Serializable {

    //region PARAMETERS
    public static SubscriptionManager instance;
    /**
     * Used for every Ion request, toast and the dialog. onBillingInitialized casts it to Activity
     * when no activity was set, so it must then be an Activity.
     */
    Context context;
    /**
     * Created only by initBilling. It stays null until the status check finds no active
     * subscription, and onPurchased does nothing while it is null.
     */
    BillingProcessor bp;

    /**
     * Receives onSubscriptionStart, onSubscribedCompleted and onSubscribedError. Both init
     * overloads set it before validation starts.
     */
    SubscriptionListener listener;
    /**
     * Null as declared. When it holds a value, startValidation replaces the stored user with one
     * carrying this token before the status check.
     */
    String FIXED_USER_TOKEN = null;
    /**
     * Compared case-insensitively with the subscription field of the status reply, so "ACTIVE"
     * also matches.
     */
    String ENABLED = "active";
    /**
     * Product id used to open the Play subscribe screen, sent to the server as subscription_id,
     * and checked by onPurchased.
     */
    String SUBSCRIPTION_ID;
    /**
     * When true, onBillingInitialized does not send an already owned subscription to the server.
     * It still opens the subscribe screen if none is owned.
     */
    private boolean hosToCancelSub;

    Singleton singleton;
    private ProgressDialog progress;
    /**
     * Activity that hosts the Play purchase screen. onBillingInitialized falls back to context if
     * this was never set.
     */
    private Activity activity;
    //endregion

    //region GETTERS & SETTERS

    public boolean isHosToCancelSub() {
        return hosToCancelSub;
    }

    public void setHosToCancelSub(boolean hosToCancelSub) {
        this.hosToCancelSub = hosToCancelSub;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    //endregion

    //region CONSTRUCTOR

    public SubscriptionManager(String SUBSCRIPTION_ID, Context context) {
        this.SUBSCRIPTION_ID = SUBSCRIPTION_ID;
        this.context = context;

        // Shared user store; the status check and the payment calls read the access token from it.
        singleton = Singleton.getInstance();
    }

    //endregion

    //region INITIALIZERS

    public void init(SubscriptionListener listener) {
        // Publishes the most recently initialized manager through the static field.
        instance = this;
        this.listener = listener;
        startValidation();
    }

    public void init(String SUBSCRIPTION_ID, SubscriptionListener listener) {
        instance = this;
        this.listener = listener;
        // Set before validation so a later subscribe screen and payment report use this product
        // id.
        this.SUBSCRIPTION_ID = SUBSCRIPTION_ID;
        startValidation();
    }

    public void startValidation() {
        if (FIXED_USER_TOKEN != null) {
            singleton.setUser(new User());
            singleton.getUser().setAcces_token(FIXED_USER_TOKEN);
            // Persisted so the replaced user outlives this run; checkStatus then reads its token
            // from the same user object.
            singleton.save();
        }
        checkStatus();
    }
    //endregion

    //region CHECK STATUS
    private void checkStatus() {
        // The status request carries the access token in the JSON body, while the payment call
        // sends it as an Authorization header.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("access_token", singleton.getUser().getAcces_token());
        // Shown before the request and dismissed first thing in the callback, whatever the
        // outcome.
        showLoadingDialog();
        Ion.with(context)
                .load("POST", SubscriberConnector.getInfo())
                .setHeader("User-Agent", SubscriberConnector.getHeaderValue(context))
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        dismissLoadingDialog();
                        if (e == null) {

                            //region FOR CRASHLITYCS
                            if (result.getHeaders().code() > 299) {
                                // Any status of 300 or above is logged with the request URI before
                                // the switch handles it.
                                Crashlytics.log(result.getRequest().getUri().toString() + " "
                                        + String.valueOf(result.getHeaders().code()));
                            }
                            //endregion
                            switch (result.getHeaders().code()) {

                                case 200:
                                    // A 200 reply leads on only when is_active is true. A
                                    // subscription value of "active" finishes at once, and any
                                    // other value starts Play billing to find or buy a
                                    // subscription.
                                    if (result.getResult().get("is_active").getAsBoolean()) {
                                        if (result.getResult().get("subscription").getAsString().equalsIgnoreCase(ENABLED)) {
                                            listener.onSubscribedCompleted();
                                            releaseAll();
                                        } else {
                                            initBilling();
                                        }
                                    }
                                    break;
                                // Codes other than 200, 404 and 500 pass the switch with no toast
                                // and no listener call.
                                case 404:
                                    Toaster.showToast(context, "404 INFO");
                                    break;
                                case 500:
                                    Toaster.showToast(context, "Server Error");
                                    listener.onSubscribedError();
                                    break;
                            }
                        } else {
                            // A transport failure, which has no status code, only shows the
                            // connectivity message; the listener is not told.
                            ConnectivityChecker.ShowConnectivtyError(context);
                        }
                    }
                });
    }

    //endregion

    //region BILLING OVERRIDES
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {


    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Closes the dialog and tracks the failure in AppsFlyer with no event values; the listener
        // is not notified here.
        dismissLoadingDialog();
        AppsFlyerLib.getInstance().trackEvent(context, "af_show_purchase_failed", null);
    }

    @Override
    public void onBillingInitialized() {
        // A host Activity is needed to launch the subscribe screen. Without setActivity the
        // context is cast, which throws ClassCastException if it is not an Activity.
        if (activity == null)
            activity = (Activity) context;
        dismissLoadingDialog();
        boolean is_subscribe = false;
        String transaction_id = "";
        // Refreshes owned purchases from Google. If that fails, the listener gets
        // onSubscribedError and nothing else happens.
        if (bp.loadOwnedPurchasesFromGoogle()) {
            if (bp.isSubscribed(SubscriberConnector.SUBSCRIPTION_ANUAL_FREE)) {
                transaction_id = bp.getSubscriptionTransactionDetails(SubscriberConnector.SUBSCRIPTION_ANUAL_FREE).purchaseInfo.purchaseData.purchaseToken;
                is_subscribe = true;
            }

            // Checked after the annual plan, so when both plans are owned the monthly token is the
            // one kept and sent.
            if (bp.isSubscribed(SubscriberConnector.SUBSCRIPTION_MONTH_FREE)) {
                transaction_id = bp.getSubscriptionTransactionDetails(SubscriberConnector.SUBSCRIPTION_MONTH_FREE).purchaseInfo.purchaseData.purchaseToken;
                is_subscribe = true;
            }

            if (!is_subscribe) {
                // Nothing owned: opens the Play subscribe screen for SUBSCRIPTION_ID on the host
                // activity.
                bp.subscribe(activity, SUBSCRIPTION_ID);
            }else if (!hosToCancelSub){
                // An owned plan's purchase token is reported to the server, and a 200 or 202 reply
                // then stores the user as premium.
                processStorePayment(transaction_id, false);
            }
        } else {
            listener.onSubscribedError();
        }
    }
    //endregion

    //region GOOGLE KEYS
    private void verifyPurchaseFromGoogle(final String purchseToken) {

        Ion.with(context)
                .load("POST", SubscriberConnector.setVerifyPurchaseGoogle())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("User-Agent", SubscriberConnector.getHeaderValue(context))
                .setBodyParameter("purchase_token", purchseToken)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        boolean passed = false;

                        if (e == null) {

                            switch (result.getHeaders().code()) {
                                case 200:
                                case 202:
                                    passed = true;
                                    listener.onSubscribedCompleted();
                                    releaseAll();
                                    break;

                                case 404:
                                    processStorePayment(purchseToken, true);
                                    break;

                                case 401:
                                case 402:
                                    showPopUp();
                                    break;
                                case 500:
                                    Toaster.showToast(context, "Server Error");
                                    listener.onSubscribedError();
                                    releaseAll();
                                    break;
                            }
                        }

                        if (!passed)
                            listener.onSubscribedError();
                    }

                });

    }

    private void initBilling() {
        // Tells the listener the purchase path has started before the processor connects.
        // onBillingInitialized or onBillingError follow on this object.
        listener.onSubscriptionStart();
        bp = new BillingProcessor(context, SubscriberConnector.GOOGLE_KEY, this);
    }

    private void processStorePayment(String purchase_token, boolean retryPayment) {

        // Sends package name, product id and purchase token, with the user's access token in the
        // Authorization header.
        Ion.with(context).load(SubscriberConnector.setPurchase())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setHeader("User-Agent", SubscriberConnector.getHeaderValue(context))
                .setBodyParameter("package_name", SubscriberConnector.PACKAGE_NAME)
                .setBodyParameter("subscription_id", SUBSCRIPTION_ID).
                setBodyParameter("token", purchase_token)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                             @Override
                             public void onCompleted(Exception e, Response<JsonObject> result) {
                                 if (e == null) {
                                     switch (result.getHeaders().code()) {
                                         // 200 and 202 are handled alike: the user is flagged
                                         // premium and saved, then the listener is told of
                                         // success.
                                         case 200:
                                             Singleton.getInstance().getUser().setPremium(true);
                                             Singleton.getInstance().save();
                                             listener.onSubscribedCompleted();
                                             releaseAll();
                                             break;

                                         case 202:
                                             Singleton.getInstance().getUser().setPremium(true);
                                             Singleton.getInstance().save();
                                             listener.onSubscribedCompleted();
                                             releaseAll();
                                             break;
                                         // A 500 shows a toast and reports an error; any other
                                         // status ends without a listener call.
                                         case 500:
                                             Toaster.showToast(context, "Server Error");
                                             listener.onSubscribedError();
                                     }
                                 } else {
                                     // A request failure reports an error to the listener.
                                     listener.onSubscribedError();
                                 }
                             }
                         }

                );
    }

    public void releaseAll() {
    }

    private void showPopUp() {
    }

    public void onPurchased() {
        // Does nothing until initBilling has created the processor and the owned purchases load
        // from Google.
        if (bp != null && bp.loadOwnedPurchasesFromGoogle()) {

            // If SUBSCRIPTION_ID is not among the owned subscriptions, the listener gets
            // onSubscribedError instead.
            if (bp.isSubscribed(SUBSCRIPTION_ID)) {
                // do purchased
                Map<String, Object> eventValues = new HashMap<String, Object>();
                // Revenue reported to AppsFlyer: the monthly id gets the monthly figure, and every
                // other id, the annual one included, gets the annual figure.
                if(SUBSCRIPTION_ID.equalsIgnoreCase(SubscriberConnector.SUBSCRIPTION_MONTH_FREE))
                    eventValues.put("af_revenue", SubscriberConnector.SUBSCRIPTION_MONTH_REVENUE);
                else
                    eventValues.put("af_revenue", SubscriberConnector.SUBSCRIPTION_ANUAL_REVENUE);
                eventValues.put("appsflyer_device_id", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
                AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValues);
                // The purchase token of SUBSCRIPTION_ID is then stored through the same server
                // call used for an already owned plan.
                processStorePayment(bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID).purchaseToken, false);
            } else {
                listener.onSubscribedError();
                releaseAll();
            }
        }
    }

    //region OLD ACTION ON CANCEL PURCHASE
    public void onCancelPurchase() {
    }
    //endregion

    public void showLoadingDialog() {
        // Created once and reused, so repeated calls show the same dialog.
        if (progress == null) {
            progress = new ProgressDialog(context);
            progress.setTitle("Cargando");
            progress.setMessage("Espere porfavor");
        }
        progress.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing before the first show or when the dialog is already hidden, so the
        // callbacks can call it unconditionally.
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }

    }

    //endregion

    public String getSUBSCRIPTION_ID() {
        return SUBSCRIPTION_ID;
    }

    public void setSUBSCRIPTION_ID(String SUBSCRIPTION_ID) {
        // Changing the id after init affects only later subscribe, payment and onPurchased calls.
        this.SUBSCRIPTION_ID = SUBSCRIPTION_ID;
    }
}
