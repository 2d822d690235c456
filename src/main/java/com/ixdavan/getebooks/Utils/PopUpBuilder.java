/*
 * Opens the app's subscription-related screens and dialogs. The two init overloads start
 * SuscriptionActivity or IntersticialActivity. After 1200 ms, on a Timer thread, they pass the
 * SubscriptionManager to whatever static instance that activity has exposed by then.
 * initPriceActivity swaps the caller for PriceActivity. deleteSuscription shows a confirm dialog
 * that sends the user to the Google Play subscriptions page rather than cancelling anything
 * itself.
 */
package com.ixdavan.getebooks.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.thefinestartist.utils.content.ContextUtil;
import com.ixdavan.getebooks.Activities.IntersticialActivity;
import com.ixdavan.getebooks.Activities.PriceActivity;
import com.ixdavan.getebooks.Activities.SuscriptionActivity;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.RegisterModule.SubscriptionManager;

import java.util.Timer;
import java.util.TimerTask;

public class PopUpBuilder {

    public static void init(final Comic comic, final Activity activity, final SubscriptionManager manager)
    {
        // Nothing is shown when PremiumSingleton reports isCreated or when there is no activity to
        // launch from.
        if (PremiumSingleton.getInstance().isCreated() || activity == null)
        {
            return;
        }

        final Intent intent = new Intent(activity, SuscriptionActivity.class);
        activity.startActivity(intent);

        // Hand the manager over once the activity has had time to start
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread; if the activity has not set its
                // static instance by the 1200 ms mark, the manager is not handed over.
                if (SuscriptionActivity.instance != null)
                    SuscriptionActivity.instance.setManager(manager);
            }

        }, 1200); // 1000 = 1segundo ... 90000 = 90 segundos



    }

    /**
     * Same flow as the other init overload, but it targets IntersticialActivity.
     */
    public static void init(final Activity activity, final SubscriptionManager manager)
    {
        if (PremiumSingleton.getInstance().isCreated() || activity == null)
        {
            return;
        }

        final Intent intent = new Intent(activity, IntersticialActivity.class);
        activity.startActivity(intent);

        // Hand the manager over once the activity has had time to start
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (IntersticialActivity.instance != null)
                    IntersticialActivity.instance.setManager(manager);
            }

        }, 1200); // 1000 = 1segundo ... 90000 = 90 segundos



    }

    public static void initPriceActivity(final Activity activity, SubscriptionManager manager)
    {
        final Intent intent = new Intent(activity, PriceActivity.class);
        activity.startActivity(intent);
        // Finishing the caller takes it off the back stack, so pressing Back in PriceActivity does
        // not return to it.
        activity.finish();

    }

    public static void deleteSuscription(String exp_date, final Activity activity, SubscriptionManager manager)
    {
        // The expiry date is inserted into the title exactly as the caller passes it.
        String tiitle = "¿Cancelar Suscripción?\n\n Tu suscripción seguira activa hasta " + exp_date;

        new MaterialDialog.Builder(activity)
                .title(tiitle)
                .positiveText("OK")
                .negativeText("CANCELAR")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/account/subscriptions"));
                        // OK only opens the Play account subscriptions page; any cancellation
                        // happens there, not in this app.
                        ContextUtil.startActivity(browserIntent);
                    }
                }).show();
    }
}
