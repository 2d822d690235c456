/*
 * Runs the subscription screens with no store billing available, so each plan tap shows the
 * spinner, ends in the "Registrado erroneo" toast and hides the spinner again. Before each test
 * the PremiumSingleton flag and ReaderActivity.instance are cleared, and after each the main
 * looper is idled so debounced clicks work again. The page and paywall helpers reach a pager
 * page's view and wait until a screen holds the manager it shares with MainActivity. The tests
 * cover the paywall pages, the interstitial and plans screens, how PopUpBuilder.init keeps to one
 * paywall at a time, when the interstitial appears, and two status checks that only toast.
 */
package com.ixdavan.getebooks.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.ixdavan.getebooks.Fragments.UserFragment;
import com.ixdavan.getebooks.JobTestCase;
import com.ixdavan.getebooks.Model.User;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.RegisterModule.SubscriberConnector;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.PopUpBuilder;
import com.ixdavan.getebooks.Utils.PremiumSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscription jobs with billing as it is on this machine: Play is not there, so every plan
 * ends in the error path.
 */
public class SubscriptionJobsTest extends JobTestCase {

    /**
     * Static state left by one test would otherwise carry into the next.
     */
    @Before
    public void noPaywallShown() {
        PremiumSingleton.getInstance().setCreated(false);
        ReaderActivity.instance = null;
    }

    /** ButterKnife's debounced clicks stay off until the main looper runs again. */
    @After
    public void clicksEnabledAgain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Jumps to the page without smooth scrolling and idles so the page fragment exists, then asks
     * the adapter for the item at that position and returns its view.
     */
    static View page(SuscriptionActivity paywall, int position) {
        paywall.mPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        PagerAdapter pages = paywall.mPager.getAdapter();
        return ((android.support.v4.app.Fragment) pages.instantiateItem(paywall.mPager, position)).getView();
    }

    static SuscriptionActivity paywall(final SuscriptionActivity paywall) throws Exception {
        // The manager is handed to the screen after it starts, so tests comparing managers wait
        // for it here.
        idleUntil("the manager handed over", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return paywall.manager != null;
            }
        });
        return paywall;
    }

    @Test
    public void paywallPlanWithoutPlayEndsInTheErrorPath() throws Exception {
        final MainActivity main = signIn(MAIL, PASSWORD);
        // Drops the intents sign-in started, so nextStarted finds the paywall.
        shadowOf(app).clearNextStartedActivities();
        main.bottomBar.selectTabAtPosition(4);
        tap(shown(main, UserFragment.class).getView().findViewById(R.id.premium_free));
        SuscriptionActivity paywall = paywall(launch(SuscriptionActivity.class, nextStarted(SuscriptionActivity.class)));
        assertSame(main.manager, paywall.manager);
        // Seven pages: positions 1 to 5 carry the teasers checked below and position 6 the plans.
        assertEquals(7, paywall.mPager.getAdapter().getCount());
        int[] teasers = {R.string.teaser_access2, R.string.teaser_download, R.string.teaser_control,
                R.string.teaser_access3, R.string.teaser_support};
        for (int i = 1; i <= 5; i++) {
            TextView title = page(paywall, i).findViewById(R.id.featureTitle_tv);
            assertEquals(app.getString(teasers[i - 1]), title.getText().toString());
        }
        tap(paywall, R.id.terms_cond);
        assertEquals("https://help.readerapp.example/terms_google.html", shadowOf(app).getNextStartedActivity().getDataString());

        tap(paywall, R.id.sus_button);
        // The subscribe button jumps to the plans page and hides itself.
        assertEquals(6, paywall.mPager.getCurrentItem());
        assertEquals(View.INVISIBLE, paywall.findViewById(R.id.sus_button).getVisibility());
        page(paywall, 6).findViewById(R.id.yearsubLayout).performClick();
        assertEquals(View.VISIBLE, paywall.spinKit.getVisibility());
        waitForToast("Registrado erroneo");
        assertEquals(View.INVISIBLE, paywall.spinKit.getVisibility());
        // The chosen plan is recorded on the shared manager even though the purchase fails.
        assertEquals(SubscriberConnector.SUBSCRIPTION_ANUAL_FREE, main.manager.getSUBSCRIPTION_ID());
        tap(paywall, R.id.continue_using);
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void interstitialOfTheFirstOpeningLeadsToThePlans() throws Exception {
        final LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        submitMailLogin(login, MAIL, PASSWORD);
        waitUntilFinishing(login);
        // The interstitial starts within the main screen's onCreate, before the manager is handed over.
        ActivityController<MainActivity> opening = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).create();
        final IntersticialActivity interstitial = launch(IntersticialActivity.class, nextStarted(IntersticialActivity.class));
        // The rest of the lifecycle runs only after the interstitial started inside onCreate has
        // been launched.
        MainActivity main = opening.start().postCreate(null).resume().visible().get();
        idleUntil("the manager handed over", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return interstitial.manager != null;
            }
        });
        assertSame(main.manager, interstitial.manager);
        tap(interstitial, R.id.screens_intersticial_plans);
        assertTrue(interstitial.isFinishing());

        PriceActivity plans = launch(PriceActivity.class, nextStarted(PriceActivity.class));
        plans.findViewById(R.id.montsubLayoutPrice).performClick();
        assertEquals(View.VISIBLE, plans.spinKit.getVisibility());
        waitForToast("Registrado erroneo");
        assertEquals(View.INVISIBLE, plans.spinKit.getVisibility());
        // The monthly row of the plans screen records the monthly plan on its manager.
        assertEquals(SubscriberConnector.SUBSCRIPTION_MONTH_FREE, plans.manager.getSUBSCRIPTION_ID());
    }

    @Test
    public void onePaywallAtATimeAndEachClosingFreesTheNext() throws Exception {
        // A bare Activity serves as the host PopUpBuilder starts screens from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        // The three-argument init starts the paywall; the calls that follow while it is alive
        // start nothing.
        PopUpBuilder.init(null, host, null);
        ActivityController<SuscriptionActivity> paywall =
                Robolectric.buildActivity(SuscriptionActivity.class, nextStarted(SuscriptionActivity.class)).setup();
        PopUpBuilder.init(null, host, null);
        PopUpBuilder.init(host, null);
        assertNull("a second paywall opened", shadowOf(app).getNextStartedActivity());
        // Destroying the paywall frees the slot for the next one.
        paywall.pause().stop().destroy();

        // The two-argument init starts the interstitial, whose plans button opens PriceActivity.
        PopUpBuilder.init(host, null);
        ActivityController<IntersticialActivity> interstitial =
                Robolectric.buildActivity(IntersticialActivity.class, nextStarted(IntersticialActivity.class)).setup();
        tap(interstitial.get(), R.id.screens_intersticial_plans);
        ActivityController<PriceActivity> plans =
                Robolectric.buildActivity(PriceActivity.class, nextStarted(PriceActivity.class)).setup();
        // With the interstitial gone but the plans screen still alive, a paywall still may not
        // open.
        interstitial.pause().stop().destroy();
        PopUpBuilder.init(null, host, null);
        assertNull("a paywall opened over the plans", shadowOf(app).getNextStartedActivity());
        plans.pause().stop().destroy();

        // Once the plans screen is destroyed the paywall opens again.
        PopUpBuilder.init(null, host, null);
        nextStarted(SuscriptionActivity.class);
    }

    @Test
    public void interstitialOnlyOnTheFirstOpeningAndEveryThirdReadingWithoutPremium() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        // The first opening after sign-in starts the interstitial; a later opening does not.
        nextStarted(IntersticialActivity.class);
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        assertNull("interstitial on a later opening", shadowOf(app).getNextStartedActivity());

        Intent reading = readFromDetail(main, 101);
        User user = Singleton.getInstance().getUser();
        // Of three readings only the third starts the interstitial.
        for (int opening = 1; opening <= 3; opening++) {
            launch(ReaderActivity.class, new Intent(reading));
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(opening == 3, next != null && next.getComponent().getClassName().equals(IntersticialActivity.class.getName()));
        }
        user.setPremium(true);
        // Five openings make the next one the sixth, a multiple of three, so premium is the only
        // reason it is skipped.
        user.setComics_opened(5);
        launch(ReaderActivity.class, new Intent(reading));
        assertNull("interstitial for a premium user", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void premiumRowWithoutExpirationOnlyToasts() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        main.bottomBar.selectTabAtPosition(4);
        idleFor(300);
        Fragment user = top(main);
        // With no expiration known, the premium row only toasts and the user tab stays on top.
        tap(user.getView().findViewById(R.id.premium));
        waitForToast("Error al obtener informacion de suscripción");
        assertSame(user, top(main));
    }

    @Test
    public void statusCheckOfAnUnknownAccountOnlyInforms() throws Exception {
        // A token the backend does not know gets a 404 answer on the plan row.
        User stranger = new User();
        stranger.setAcces_token("unknown-token");
        Singleton.getInstance().setUser(stranger);
        PriceActivity plans = launch(PriceActivity.class, new Intent(app, PriceActivity.class));
        tap(plans, R.id.yearsubLayoutPrice);
        waitForToast("404 INFO");
        idleFor(300);
        // After a further idle the 404 toast is still the latest, and the user has not become
        // premium.
        assertEquals("404 INFO", ShadowToast.getTextOfLatestToast());
        assertFalse(stranger.isPremium());
    }
}
