/*
 * Shows a seven-page premium paywall in a swipeable pager and carries a purchase through a
 * subscription manager. onCreate guards against a second open copy with a flag on
 * PremiumSingleton, and the static instance field records which copy set it so onDestroy can clear
 * it. The inner adapter builds each page fragment and sends analytics as pages are created. A buy
 * request goes through purchase: its callbacks either show an error toast or call confirmFragment,
 * which swaps in the continue screen and hides the paywall controls. onContinue then lets the
 * reader reload and closes the screen.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.appsflyer.AppsFlyerLib;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.thefinestartist.finestwebview.FinestWebView;
import com.ixdavan.getebooks.Fragments.PremiumContinueFragment;
import com.ixdavan.getebooks.Fragments.PremiumSlidePageFragment;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.RegisterModule.SubscriptionListener;
import com.ixdavan.getebooks.RegisterModule.SubscriptionManager;
import com.ixdavan.getebooks.Utils.LockableViewPager;
import com.ixdavan.getebooks.Utils.PremiumChangeListener;
import com.ixdavan.getebooks.Utils.PremiumSingleton;
import com.ixdavan.getebooks.Utils.Toaster;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SuscriptionActivity extends AppCompatActivity {
    Button susButton;
    /**
     * Positions run 0 to 6. Position 6 is the plans page that onViewClicked jumps to and that logs
     * the plans events.
     */
    private static final int NUM_PAGES = 7;
    /**
     * Set in onCreate only by the copy that wins the created flag. onDestroy compares against it
     * to decide whether to clear that flag.
     */
    public static SuscriptionActivity instance;
    public LockableViewPager mPager;
    private PagerAdapter mPagerAdapter;
    public boolean isFrist = true;
    View hideView;
    TextView continueUsing;
    TextView termsCond;
    TextView cancelHide;
    TextView priceHide;

    /**
     * Comes from the "manager" Serializable extra in onCreate or from setManager. purchase and
     * onActivityResult both need it set.
     */
    SubscriptionManager manager;
    SpinKitView spinKit;
    /**
     * Handed to each page fragment when the adapter creates it, so setListener reaches only pages
     * created after the call.
     */
    private PremiumChangeListener listener;

    public void setManager(SubscriptionManager manager) {
        this.manager = manager;
    }

    public PremiumChangeListener getListener() {
        return listener;
    }

    public void setListener(PremiumChangeListener listener) {
        this.listener = listener;
    }

    public SuscriptionActivity getAct() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suscription);
        // If the created flag is already set, this instance finishes at once without binding views
        // or setting the flag. onDestroy clears the flag only for the instance that set it.
        if (PremiumSingleton.getInstance().isCreated()) {
            finish();
        } else {
            AppsFlyerLib.getInstance().trackEvent(SuscriptionActivity.this, "af_in_app_purchase_show_landing", null);
            PremiumSingleton.getInstance().setCreated(true);
            setContentView(R.layout.activity_suscription);
            // Butter Knife fills susButton, hideView, the text views and spinKit, and wires the
            // two button clicks. The listeners set below dereference those fields, so binding must
            // come first.
            ButterKnife.bind(this);
            instance = this;
            mPager = findViewById(R.id.suscription_pager);
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            Bundle bundle = getIntent().getExtras();
            // Without extras the manager keeps whatever setManager gave it.
            if (bundle != null) {
                manager = (SubscriptionManager) bundle.getSerializable("manager");
            }
            continueUsing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the paywall without buying; onDestroy then clears the created flag.
                    finish();
                }
            });
            termsCond.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putString("url", "https://help.readerapp.example/terms_google.html");
                    b.putString("controller", "AboutViewController");
                    if (MainActivity.instance != null) {
                        // The event goes through MainActivity's context and is skipped when no
                        // MainActivity exists. The terms page opens either way.
                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("open_web", b);
                    }
                    new FinestWebView.Builder(SuscriptionActivity.this.getAct())
                            .toolbarColor(getResources().getColor(R.color.color_1))
                            .show("https://help.readerapp.example/terms_google.html");
                }
            });
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Logs at error level on every scroll frame.
                    Log.e("offset", String.valueOf(positionOffset) + "/ " + String.valueOf(positionOffsetPixels));
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
        // Sits outside the if/else, so this landing event is also logged by a copy that has just
        // finished as a duplicate.
        if (MainActivity.instance != null) {
            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("in_app_purchase_show_landing", null);
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag lets the next launch show the paywall. A duplicate that finished at
        // once never set it, so it leaves the open paywall's flag alone.
        if (instance == this) {
            PremiumSingleton.getInstance().setCreated(false);
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so that views inflated by this activity get their
        // configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * FragmentStatePagerAdapter calls getItem whenever a page's fragment must be built. That
     * includes neighbours built before they are shown and pages rebuilt after being dropped, so
     * the events here fire on creation, which may precede viewing and may repeat.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        PremiumChangeListener listener;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            PremiumSlidePageFragment fragment = PremiumSlidePageFragment.newInstance(position);
            // The activity's listener, which setListener may have set after the adapter was made.
            fragment.setPremiumChangeListener(SuscriptionActivity.this.listener);
            // Example: position 3 sends teaser2, because teaser names start at 0 for position 1.
            // Position 0 sends nothing, and position 6 sends the plans event to AppsFlyer and,
            // when MainActivity exists, to Firebase.
            switch (position) {
                case 1:
                    AppsFlyerLib.getInstance().trackEvent(SuscriptionActivity.this.getAct(), "af_in_app_purchase_show_teaser0", null);
                    break;
                case 2:
                    AppsFlyerLib.getInstance().trackEvent(SuscriptionActivity.this.getAct(), "af_in_app_purchase_show_teaser1", null);
                    break;
                case 3:
                    AppsFlyerLib.getInstance().trackEvent(SuscriptionActivity.this.getAct(), "af_in_app_purchase_show_teaser2", null);
                    break;
                case 4:
                    AppsFlyerLib.getInstance().trackEvent(SuscriptionActivity.this.getAct(), "af_in_app_purchase_show_teaser3", null);
                    break;
                case 5:
                    AppsFlyerLib.getInstance().trackEvent(SuscriptionActivity.this.getAct(), "af_in_app_purchase_show_teaser4", null);
                    break;
                case 6:
                    if (MainActivity.instance != null) {
                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("in_app_purchase_show_plans", null);
                    }
                    AppsFlyerLib.getInstance().trackEvent(SuscriptionActivity.this.getAct(), "af_in_app_purchase_show_plans", null);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    @Override
    public void onBackPressed() {
        // Logs the cancel event before the default back handling, which finishes the activity and
        // so runs onDestroy.
        AppsFlyerLib.getInstance().trackEvent(getAct(), "af_in_app_purchase_cancel", null);
        super.onBackPressed();
    }

    public void validatePhone() {
        Intent intent = new Intent(this, PhoneValidation.class);
        startActivity(intent);
    }

    public void purchase(String purchaseID) {
        // The spinner stays visible until the listener's start or error callback hides it.
        spinKit.setVisibility(View.VISIBLE);
        // The chosen purchase ID is stored on the manager before init is called.
        manager.setSUBSCRIPTION_ID(purchaseID);
        // Kept for the toast in the error callback, where "this" would mean the listener.
        SuscriptionActivity activity = this;
        manager.init(new SubscriptionListener() {
            @Override
            public void onSubscriptionStart() {
                spinKit.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSubscribedCompleted() {
                // Real and demo completions end the same way, through confirmFragment.
                confirmFragment();

            }

            @Override
            public void onSubscribedError() {
                spinKit.setVisibility(View.INVISIBLE);
                Toaster.showToast(activity, "Registrado erroneo");
            }

            @Override
            public void onDemoSubscribedCompleted() {
                confirmFragment();
            }
        });

    }

    public void confirmFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PremiumContinueFragment newF = PremiumContinueFragment.newInstance();
        // Puts the continue screen into content_frame2. commit is asynchronous, so the swap
        // happens after this method returns.
        fragmentTransaction.replace(R.id.content_frame2, newF);
        fragmentTransaction.commit();
        // Hides the paywall controls so only the continue screen is left to act on.
        hideButtons();
    }

    /**
     * Called when the user continues after buying. An open reader reloads with full access first,
     * then the paywall closes.
     */
    public void onContinue() {
        if (ReaderActivity.instance != null) {
            ReaderActivity.instance.reloadWithFullAcces();
        }
        finish();
    }

    public void onViewClicked() {


        // Scrolls smoothly to position 6, the last page. hideButtons then hides the controls and
        // calls setLocked(true) on the pager.
        mPager.setCurrentItem(6, true);
        hideButtons();
    }

    /**
     * Touches every control bound by Butter Knife, so it can run only after onCreate's binding.
     */
    public void hideButtons() {
        susButton.setVisibility(View.INVISIBLE);
        hideView.setVisibility(View.INVISIBLE);
        termsCond.setVisibility(View.INVISIBLE);
        continueUsing.setVisibility(View.INVISIBLE);
        hideView.setVisibility(View.INVISIBLE);
        priceHide.setVisibility(View.INVISIBLE);
        cancelHide.setVisibility(View.INVISIBLE);
        mPager.setLocked(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the manager, whatever its request or result code.
        manager.onPurchased();
    }
}
