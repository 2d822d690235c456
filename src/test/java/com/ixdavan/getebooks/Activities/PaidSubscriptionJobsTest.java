/*
 * Robolectric tests of the subscription purchase flows, with the Play billing library replaced by
 * a shadow whose static fields record owned products, whether the user pays, and how many
 * checkouts began. Each test opens an account and triggers a purchase from a link, the reader, the
 * profile or the paywall. It then answers the shadow's checkout intent with a result code through
 * checkout(), and polls with idleUntil for premium status or the continue screen. The @Before
 * method resets the shadow's state and installs the backend's token predicate as a system
 * property, and the @After method removes it again.
 */
package com.ixdavan.getebooks.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.ixdavan.getebooks.Fragments.PremiumDetailsFragment;
import com.ixdavan.getebooks.Fragments.PriceFragment;
import com.ixdavan.getebooks.Fragments.UserFragment;
import com.ixdavan.getebooks.JobTestCase;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.RegisterModule.SubscriberConnector;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.PopUpBuilder;
import com.ixdavan.getebooks.Utils.PremiumSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static com.ixdavan.getebooks.Activities.SubscriptionJobsTest.page;
import static com.ixdavan.getebooks.Activities.SubscriptionJobsTest.paywall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscription jobs with Google Play answering paid, which only this test's shadow of the
 * billing library does. Each purchase is made by a fresh account, registered through Facebook.
 */
@Config(shadows = PaidSubscriptionJobsTest.PlayAnswersPaid.class, instrumentedPackages = "com.anjlab.android.iab.v3")
public class PaidSubscriptionJobsTest extends JobTestCase {

    /** Play's checkout stands in for the user: it buys the plan, unless told the user cancels. */
    @Implements(BillingProcessor.class)
    public static class PlayAnswersPaid {
        static final Set<String> owned = new HashSet<>();
        /**
         * When false, subscribe still starts the checkout but adds nothing to owned, so
         * isSubscribed stays false for that plan.
         */
        static boolean userPays;
        /**
         * Counts every subscribe call, whether or not the user pays; tests assert 1 to prove a
         * later purchase finished without a second checkout.
         */
        static int checkouts;

        @Implementation
        protected boolean loadOwnedPurchasesFromGoogle() {
            // Reports a successful load without any network call.
            return true;
        }

        @Implementation
        protected boolean isSubscribed(String productId) {
            return owned.contains(productId);
        }

        @Implementation
        protected boolean subscribe(Activity activity, String productId) {
            checkouts++;
            if (userPays) {
                owned.add(productId);
            }
            // checkout() looks for this action among the host's activities started for result and
            // answers it. The host is whatever activity the app passed to subscribe.
            activity.startActivityForResult(new Intent("play.checkout"), 32459);
            return true;
        }

        @Implementation
        protected TransactionDetails getSubscriptionTransactionDetails(String productId) {
            // The token is "token-" plus a random UUID, so every call gives a new token that the
            // backend.play predicate set in nothingOwned accepts.
            return new TransactionDetails(new PurchaseInfo("{\"productId\":\"" + productId
                    + "\",\"purchaseToken\":\"token-" + UUID.randomUUID() + "\"}", ""));
        }
    }

    @Before
    public void nothingOwned() {
        // The backend's Play check accepts the tokens this shadow hands out.
        System.getProperties().put("backend.play", (Predicate<String>) token -> token.startsWith("token-"));
        // The shadow's fields are static and would carry one test's purchases and counts into the
        // next, so all three are reset here.
        PlayAnswersPaid.owned.clear();
        PlayAnswersPaid.userPays = true;
        PlayAnswersPaid.checkouts = 0;
        // ReaderJobsTest sets this flag to true before its tests; every test here starts from
        // false.
        PremiumSingleton.getInstance().setCreated(false);
        // Clearing this keeps a reader left by an earlier test from passing the "shown != reader"
        // check in paidPurchaseMakesTheReaderShowTheFullPages.
        ReaderActivity.instance = null;
    }

    @After
    public void clicksEnabledAgain() {
        // Removed so that tests run after this class don't get a backend that accepts these
        // tokens.
        System.getProperties().remove("backend.play");
        // Runs SubscriptionJobsTest's own teardown through a fresh instance of that class.
        new SubscriptionJobsTest().clicksEnabledAgain();
    }

    /** Play's checkout answers the host, as the library's purchase flow does. */
    static void checkout(final Activity host, int resultCode) throws Exception {
        // A one-element array lets the anonymous Callable store the intent it finds while the
        // variable itself stays final.
        final Intent[] checkout = new Intent[1];
        idleUntil("the Play checkout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivityForResult removes each entry it returns, so other started
                // activities are dropped while polling.
                ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
                if (started != null && "play.checkout".equals(started.intent.getAction())) {
                    checkout[0] = started.intent;
                }
                // Stays true once found, even though later polls return null.
                return checkout[0] != null;
            }
        });
        // Delivers the result to the host's onActivityResult with the given code and an empty data
        // intent.
        shadowOf(host).receiveResult(checkout[0], resultCode, new Intent());
    }

    static void premium(final boolean expected) throws Exception {
        idleUntil("premium " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Singleton.getInstance().getUser().isPremium() == expected;
            }
        });
    }

    static View continueButton(final Activity host) throws Exception {
        idleUntil("the continue screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.findViewById(R.id.screens_continue_button) != null;
            }
        });
        return host.findViewById(R.id.screens_continue_button);
    }

    @Test
    public void subscribeLinkPlanPaidShowsContinueWhichLeaves() throws Exception {
        // After the link is handled, the looper clock is moved on one second before the top
        // fragment is checked.
        MainActivity main = newAccount(Uri.parse("https://getebooks.example/es/subscribe/planes"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(top(main) instanceof PriceFragment);
        tap(top(main).getView().findViewById(R.id.screens_plan_month));
        checkout(main, Activity.RESULT_OK);
        tap(continueButton(main));
        // Continue leaves the price screen in place and keeps the activity open, with the user now
        // premium.
        assertTrue(top(main) instanceof PriceFragment);
        assertTrue(Singleton.getInstance().getUser().isPremium());
        assertFalse(main.isFinishing());
    }

    @Test
    public void premiumDetailsShowTheBackendsExpirationAndCancelOpensTheStore() throws Exception {
        MainActivity main = newAccount(null);
        // The annual plan is bought, so the details screen must show today plus one year,
        // formatted dd/MM/yyyy.
        main.purchase(SubscriberConnector.SUBSCRIPTION_ANUAL_FREE);
        checkout(main, Activity.RESULT_OK);
        premium(true);
        main.bottomBar.selectTabAtPosition(4);
        final View user = shown(main, UserFragment.class).getView();
        idleUntil("the premium row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row counts as shown once its layout height is above zero.
                return user.findViewById(R.id.premium).getLayoutParams().height > 0;
            }
        });
        tap(user.findViewById(R.id.premium));
        View details = shown(main, PremiumDetailsFragment.class).getView();
        Calendar inAYear = Calendar.getInstance();
        inAYear.add(Calendar.YEAR, 1);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(inAYear.getTime()),
                ((TextView) details.findViewById(R.id.expDate_tv)).getText().toString());
        tap(details.findViewById(R.id.cancelBT));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getActionButton(DialogAction.POSITIVE));
        // The positive button of the cancel dialog opens Play's subscriptions page as a plain
        // activity started by the app.
        assertEquals("https://play.google.com/store/account/subscriptions", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void paidPurchaseMakesTheReaderShowTheFullPages() throws Exception {
        MainActivity main = newAccount(null);
        final ReaderActivity reader = launch(ReaderActivity.class, readFromDetail(main, 102));
        // Demo comic 102 has 3 pages before the purchase; the reader opened after it must show 8.
        assertEquals(3, reader.comic.getComicPages().size());

        reader.launchPremium();
        SuscriptionActivity paywall = paywall(launch(SuscriptionActivity.class, nextStarted(SuscriptionActivity.class)));
        // The paywall shares the reader's manager instance.
        assertSame(reader.manager, paywall.manager);
        tap(page(paywall, 0).findViewById(R.id.montsubLayout));
        // The purchase started from the paywall runs with the reader as the checkout's host, so
        // the result goes to the reader.
        checkout(reader, Activity.RESULT_OK);
        tap(continueButton(paywall));
        assertTrue(paywall.isFinishing());
        idleUntil("the reader with every page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ReaderActivity shown = ReaderActivity.instance;
                // Waits for a new ReaderActivity instance, not the first one, whose pager has 8
                // pages.
                return shown != reader && shown.pager.getAdapter().getCount() == 8;
            }
        });

        // Premium is turned off by hand; fetching notifications must set it back to true from the
        // backend.
        Singleton.getInstance().getUser().setPremium(false);
        main.getNewNotifications();
        premium(true);
    }

    @Test
    public void activeAccountCompletesAtOnceWithoutCheckout() throws Exception {
        MainActivity main = newAccount(null);
        main.purchase(SubscriberConnector.SUBSCRIPTION_MONTH_FREE);
        checkout(main, Activity.RESULT_OK);
        premium(true);
        // The paywall is opened through PopUpBuilder while the account is already premium.
        PopUpBuilder.init(null, main, main.manager);
        SuscriptionActivity paywall = paywall(launch(SuscriptionActivity.class, nextStarted(SuscriptionActivity.class)));
        tap(page(paywall, 0).findViewById(R.id.yearsubLayout));
        tap(continueButton(paywall));
        assertTrue(paywall.isFinishing());
        // Only the first purchase's checkout ran; the year plan on the paywall completed without
        // one.
        assertEquals(1, PlayAnswersPaid.checkouts);
    }

    @Test
    public void cancelledCheckoutFailsAndAnOwnedPlanIsSentWithoutCheckout() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        // The checkout still starts but adds nothing to owned, and it is answered as cancelled.
        PlayAnswersPaid.userPays = false;
        main.purchase(SubscriberConnector.SUBSCRIPTION_MONTH_FREE);
        checkout(main, Activity.RESULT_CANCELED);
        waitForToast("Registrado erroneo");
        assertFalse(Singleton.getInstance().getUser().isPremium());

        MainActivity other = newAccount(null);
        // The new account already owns the annual plan in Play, so buying the monthly plan goes
        // straight to the continue screen. checkouts stays at 1, from the cancelled purchase.
        PlayAnswersPaid.owned.add(SubscriberConnector.SUBSCRIPTION_ANUAL_FREE);
        other.purchase(SubscriberConnector.SUBSCRIPTION_MONTH_FREE);
        continueButton(other);
        premium(true);
        assertEquals(1, PlayAnswersPaid.checkouts);
    }
}
