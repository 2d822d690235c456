/*
 * Hosts the bottom-bar tabs and every screen opened from them in one container, switching screens
 * through switchContent. Tabs replace the content and clear all history, while detail, search,
 * notification and link screens are added over the current screen, which is hidden. A local
 * fragment stack tracks the screens that are stacked, and a back-stack listener trims it after
 * each pop. Connectivity events decide whether navigation shows NoInternetFragment, and coming
 * back online rebuilds the current tab. On resume while online, it refreshes the notification
 * badge and premium flag and sends queued stats, offline notes and note deletions to the server.
 */
package com.ixdavan.getebooks.Activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.cunoraz.gifview.library.GifView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Fragments.AuthorFragment;
import com.ixdavan.getebooks.Fragments.CategoriesFragment;
import com.ixdavan.getebooks.Fragments.CollectionFragment;
import com.ixdavan.getebooks.Fragments.ContinueFragment;
import com.ixdavan.getebooks.Fragments.DestacadosFragment;
import com.ixdavan.getebooks.Fragments.FavouritesFragment;
import com.ixdavan.getebooks.Fragments.MiRootinksFragmet;
import com.ixdavan.getebooks.Fragments.NoInternetFragment;
import com.ixdavan.getebooks.Fragments.NotificationFragment;
import com.ixdavan.getebooks.Fragments.PriceFragment;
import com.ixdavan.getebooks.Fragments.SearchFragment;
import com.ixdavan.getebooks.Fragments.UserFragment;
import com.ixdavan.getebooks.Model.Author;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.OfflineComment;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.RegisterModule.SubscriptionListener;
import com.ixdavan.getebooks.RegisterModule.SubscriptionManager;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.ConnectionBuddyActivitySupport;
import com.ixdavan.getebooks.Utils.PopUpBuilder;
import com.ixdavan.getebooks.Utils.PremiumChangeListener;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;
import com.zplesac.connectionbuddy.models.ConnectivityEvent;

import hotchemi.android.rate.AppRate;

import java.util.Locale;
import java.util.Stack;

import org.json.JSONException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends ConnectionBuddyActivitySupport {

    @BindView(R.id.search_image)
    ImageView searchImage;
    @BindView(R.id.bottomBar)
    public BottomBar bottomBar;


    @BindView(R.id.main_header)
    RelativeLayout mainHeader;
    /**
     * Shared user state; every change made here to the user is followed by save() so it persists.
     */
    Singleton singleton = Singleton.getInstance();
    /**
     * Starts true so the connected report at start is not seen as a return from offline; only a
     * change from false to true calls retryConn.
     */
    boolean isConected = true;
    @BindView(R.id.linearLayout)
    RelativeLayout loading;

    int selectedTab;
    /**
     * Set to this activity in onCreate; the handlers below call showHeader through it, and the
     * link code checks it before logging analytics.
     */
    public static MainActivity instance;
    boolean isSearch;
    /**
     * True while the user tab is current; onConnectionChange then leaves the user screen in place
     * instead of showing NoInternetFragment.
     */
    boolean userTabselected;
    public SubscriptionManager manager;
    @BindView(R.id.spin_kit)
    GifView spinKit;


    RelativeLayout.LayoutParams loadingLayout;

    @BindView(R.id.notifications_)
    ImageView notifications;
    @BindView(R.id.notifications_springy_bubble)
    ImageView notificationBadge;

    Uri appLinkData;

    Toast toast;
    PremiumChangeListener listener;


    /**
     * Passing true puts the loading overlay 40sdp below the top; passing false puts it at the top
     * edge. The overlay's own layout params are changed.
     */
    public void setMarginLoading(boolean visible) {
        loadingLayout = (RelativeLayout.LayoutParams) loading.getLayoutParams();
        if (!visible)
            loadingLayout.setMargins(0, 0, 0, 0);
        else
            loadingLayout.setMargins(0, this.getResources().getDimensionPixelSize(R.dimen._40sdp), 0, 0);

    }

    private FragmentManager mFragmentManager;
    /**
     * Holds the screens shown in the container, with the current one last. A stacked switchContent
     * hides the last element, so the stack must already hold a tab screen. On an empty stack,
     * lastElement throws; switchContent catches that and logs it, and nothing is shown.
     */
    private Stack<Fragment> fragmentStack = new Stack<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);
        instance = this;

        // The subscription id starts empty; purchase sets the real one before calling init.
        manager = new SubscriptionManager("", this);
        // Runs before initRate increments the open count, so it sees the stored count. A
        // non-premium user with a stored count of 0 gets the popup; once initRate has saved 1, it
        // no longer does.
        openIntersticial();
        initRate();


        mFragmentManager = getFragmentManager();
        // Back, a screen's own back button and a tab's reselect pop the back stack; the local
        // stack drops what they popped, so its last element stays the fragment shown.
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Example: a tab plus one stacked screen gives a stack of size 2 and 1 back-stack
                // entry; Back drops the count to 0, so the loop pops until size 1 and leaves only
                // the tab.
                while (fragmentStack.size() > mFragmentManager.getBackStackEntryCount() + 1)
                    fragmentStack.pop();
            }
        });
        // Builds the first tab before any link screen is stacked, so the link handler has a screen
        // to hide.
        initBottomBar();


        Intent appLinkIntent = getIntent();
        String appLinkAction = appLinkIntent.getAction();
        appLinkData = appLinkIntent.getData();


        // The link is handled one second later, with the loading overlay shown until then.
        if (appLinkData != null) {

            showLoading();

            Handler h = new Handler();

            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();

                    String path = appLinkData.getEncodedPath();

                    if (!path.isEmpty()) {

                        // Splitting a path that starts with a slash gives an empty first element.
                        // For "/x/comic/title-42", parts is ["", "x", "comic", "title-42"]:
                        // parts[2] names the kind and parts[3] is the slug. The first segment is
                        // not read.
                        String[] parts = path.split("/");
                        // A link without a slug, or with a slug that does not end in a number,
                        // opens nothing and the user stays on the tab.
                        if (parts.length < 3 || !parts[2].equals("subscribe") && (parts.length < 4 || !parts[3].matches("(.*-)?\\d+"))) return;
                        String pre = parts[2];

                        // Any other kind matches no case, so nothing opens.
                        switch (pre) {
                            case "author":
                                // Offline, NoInternetFragment is added to the back stack, so Back
                                // returns to the tab.
                                if (!isConected()) {
                                    instance.showHeader();
                                    switchContent(NoInternetFragment.newInstance(), true);

                                    return;
                                }

                                // The slug passed the check above, so its last dash-separated
                                // piece is digits. For "name-15", the id is 15; a bare "15" also
                                // gives 15.
                                String[] author_parts = parts[3].split("-");
                                Author author = new Author();
                                author.setId(Integer.parseInt(author_parts[author_parts.length - 1]));

                                switchContent(AuthorFragment.newInstance(author), true);

                                Bundle bundle = new Bundle();
                                bundle.putString("controller", "External");
                                if (MainActivity.instance != null) {


                                    FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("author_page", bundle);
                                }
                                break;

                            case "comic":

                                if (!isConected()) {
                                    instance.showHeader();
                                    switchContent(NoInternetFragment.newInstance(), true);
                                    return;
                                }

                                String[] comic_parts = parts[3].split("-");
                                Comic comic = new Comic();
                                comic.setId(Integer.parseInt(comic_parts[comic_parts.length - 1]));
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("controller", "External");
                                if (MainActivity.instance != null) {

                                    FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("comic_page", bundle2);
                                }

                                switchContent(AboutComicFragment.newInstance(comic), true);
                                break;

                            case "collection":

                                if (!isConected()) {
                                    instance.showHeader();
                                    switchContent(NoInternetFragment.newInstance(), true);

                                    return;
                                }

                                String[] collection_parts = parts[3].split("-");
                                Comic comic2 = new Comic();
                                comic2.setId(Integer.parseInt(collection_parts[collection_parts.length - 1]));

                                switchContent(CollectionFragment.newInstance(comic2), true);
                                break;

                            // A subscribe link needs no slug: "/x/subscribe" splits into three
                            // parts and passes the check.
                            case "subscribe":
                                if (!isConected()) {
                                    instance.showHeader();
                                    switchContent(NoInternetFragment.newInstance(), true);

                                    return;
                                } else if (!Singleton.getInstance().getUser().isPremium()) {

                                    PriceFragment fragment = PriceFragment.newInstance();
                                    fragment.setPremiumChangeListener(listener);
                                    switchContent(fragment, true);
                                }
                                break;
                        }
                    }
                }
            }, 1000 * 1);
        }
    }

    /**
     * Posts one queued stat. Only a 201 response removes that stat from the user's queue and
     * saves; any error or other status leaves it queued for the next onResume. Statuses above 299
     * are logged with the request URI.
     */
    private void updateStats(JsonObject stat, int position) {
        Ion.with(this)
                .load("POST", Connector.setUpdateStats())
                .setLogging("SERVICE ION", Log.DEBUG)
                .setHeader("User-Agent", Connector.getHeaderValue(this))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setJsonObjectBody(stat)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        boolean guardo = false;
                        if (e == null) {
                            if (result.getHeaders().code() > 299)
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            int status = result.getHeaders().code();
                            if (status == 201) {
                                Log.e("SERVICE", "SE GUARDO");
                                guardo = true;
                            }
                        }

                        if (guardo) {
                            // Removed by value: earlier callbacks may already have shifted the indexes
                            singleton.getUser().getStatsToSend().remove(stat);
                            singleton.save();
                        }
                    }
                });

    }

    /**
     * True when any screen is stacked above the tab, meaning Back will pop instead of leaving.
     */
    public boolean hasStack() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // At the tab level, the first Back shows a long toast, and a second Back while that same
        // toast is still on screen closes the activity.
        if (!hasStack()) {

            if (toast == null) {
                // Made once and reused, so isShown below checks the toast from the previous press.
                toast = Toast.makeText(this, "Presiona otra vez ATR\u00c1S para salir", Toast.LENGTH_LONG);
            }

            if (toast.getView().isShown()) {
                toast.cancel();
                super.onBackPressed();
            } else {
                toast.show();
            }

        } else {
            super.onBackPressed();
        }

    }

    private void openIntersticial() {
        if (!Singleton.getInstance().getUser().isPremium() && Singleton.getInstance().getUser().getApp_open_count() == 0) {
            PopUpBuilder.init(MainActivity.this, manager);
        }
    }

    /**
     * Shows the spinner, sets the subscription id and starts the manager's flow. The spinner is
     * hidden when the flow starts or fails. Both real and demo completion stack ContinueFragment.
     */
    public void purchase(String SUBSCRIPTION_ID) {
        spinKit.setVisibility(View.VISIBLE);
        final Activity activity = this;
        manager.setSUBSCRIPTION_ID(SUBSCRIPTION_ID);
        manager.init(new SubscriptionListener() {
            @Override
            public void onSubscriptionStart() {
                spinKit.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSubscribedCompleted() {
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
        switchContent(ContinueFragment.newInstance(), true);
    }

    /**
     * This reloads an open reader with full access, then leaves ContinueFragment for the screen
     * under it.
     */
    public void onContinue() {
        // The reader is reloaded only if one is open.
        if (ReaderActivity.instance != null)
            ReaderActivity.instance.reloadWithFullAcces();
        mFragmentManager.popBackStack();
    }


    /**
     * Increments and saves the open count, then offers the rating dialog at count 6 and at every
     * multiple of 10 except 10. The counts that qualify are 6, 20, 30 and so on.
     */
    private void initRate() {
        if (Singleton.getInstance().getUser() != null) {
            Singleton.getInstance().getUser().setApp_open_count(Singleton.getInstance().getUser().getApp_open_count() + 1);
            Singleton.getInstance().save();
        }

        // For example, count 20 gives true, while count 15 gives false.
        boolean doitForModT = Singleton.getInstance().getUser().getApp_open_count() % 10 == 0 ? true : false;

        if (Singleton.getInstance().getUser().getApp_open_count() == 6 || doitForModT) {
            // Count 10 passes the modulo test but is excluded here.
            if (Singleton.getInstance().getUser().getApp_open_count() != 10) {
                AppRate.with(this).showRateDialog(this);
            }
        }
    }

    @Override
    public void onConnectionChange(ConnectivityEvent event) {

        // A state value of 1 is treated as connected. Coming back online reloads the tab the user
        // is on, as NoInternetFragment's retry does; the report at start, already online, does not.
        if (event.getState().getValue() == 1) {
            boolean wasOffline = !isConected;
            isConected = true;
            if (wasOffline) {
                retryConn();
            }

        } else {
            // Going offline also hides any loading overlay, which otherwise stays up waiting for a
            // response.
            hideLoading();

            isConected = false;
            if (!userTabselected) {
                instance.showHeader();
                // Replacing clears the stacked screens, so while offline the tab shows only the
                // offline screen.
                switchContent(NoInternetFragment.newInstance(), false);
            }

        }
    }

    public boolean isConected() {
        return isConected;
    }

    /**
     * Position 0 is selected first, so the select handler below builds the first tab screen.
     */
    private void initBottomBar() {
        bottomBar.selectTabAtPosition(0);

        // Reselecting the user tab rebuilds the user screen. For any other tab, offline shows
        // NoInternetFragment, and online pops every stacked screen to return to the tab's root;
        // the back-stack listener then trims fragmentStack.
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(int tabId) {


                if (tabId == R.id.tab_usuario) {
                    userTabselected = true;
                    // selectedTab follows bottom-bar positions 0 to 4.
                    selectedTab = 4;
                    instance.showHeader();
                    switchContent(UserFragment.newInstance(), false);
                    hideLoading();
                } else {
                    try {

                        if (!isConected()) {
                            instance.showHeader();
                            switchContent(NoInternetFragment.newInstance(), false);
                        } else {

                            // popBackStack is asynchronous, so the count stays fixed during the
                            // loop and one pop is queued for each entry.
                            for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); i++)
                                mFragmentManager.popBackStack();
                        }
                    } catch (Exception e) {
                        // Failures here are only logged, so a reselect that throws leaves the
                        // screen as it was.
                        Crashlytics.logException(e);
                    }
                }
            }
        });

        // The user tab is built even offline; every other tab shows NoInternetFragment while
        // offline. Tab ids map to selectedTab positions 0 to 3, and an unknown id shows nothing.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if (tabId == R.id.tab_usuario) {
                    userTabselected = true;
                    selectedTab = 4;
                    instance.showHeader();
                    switchContent(UserFragment.newInstance(), false);
                    hideLoading();
                } else {
                    // Cleared before the offline check, so a later disconnect can also replace
                    // this tab.
                    userTabselected = false;
                    if (!isConected()) {
                        instance.showHeader();
                        switchContent(NoInternetFragment.newInstance(), false);

                    } else {
                        switch (tabId) {
                            case R.id.tab_destacados:
                                selectedTab = 0;
                                instance.showHeader();
                                switchContent(DestacadosFragment.newInstance(), false);
                                break;

                            case R.id.tab_cateogiras:
                                selectedTab = 1;
                                instance.showHeader();
                                switchContent(CategoriesFragment.newInstance(), false);
                                break;

                            case R.id.tab_mi_rootinks:
                                selectedTab = 2;
                                instance.showHeader();
                                switchContent(MiRootinksFragmet.newInstance(), false);
                                break;

                            case R.id.tab_favoritos:
                                selectedTab = 3;
                                instance.showHeader();
                                switchContent(FavouritesFragment.newInstance(), false);
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        });

    }

    /**
     * Search and notifications are added to the back stack over the current screen. Notifications
     * opens only when no NotificationFragment instance exists, which prevents a second copy, and
     * opening it hides the badge.
     */
    @OnClick({R.id.search_image, R.id.notifications_})
    public void onViewClicked(View view) {

        switch (view.getId()) {

            case R.id.search_image:
                if (!isConected()) {
                    instance.showHeader();
                    switchContent(NoInternetFragment.newInstance(), false);
                } else {
                    switchContent(SearchFragment.newInstance(), true);
                }
                break;

            case R.id.notifications_:
                if (!isConected()) {
                    instance.showHeader();
                    switchContent(NoInternetFragment.newInstance(), false);
                } else if (NotificationFragment.instance == null) {
                    switchContent(NotificationFragment.newInstance(), true);
                    updateNotification(false);
                }
                break;
        }
    }

    /**
     * Network calls run only when Util.isOnline() reports a connection. Each queue is cleared by
     * its own callback, only on that request's success status.
     */
    @Override
    protected void onResume() {
        if (Util.isOnline()) {
            getNewNotifications();
            // Each stat goes in its own request, passing its index at the time of the call.
            for (int i = 0; i < singleton.getUser().getStatsToSend().size(); i++) {
                updateStats(singleton.getUser().getStatsToSend().get(i).getAsJsonObject(), i);
            }
            // Notes added and deleted offline are queued on the user and sent the same way.
            try {
                if (!singleton.getUser().getOfflineComments().isEmpty()) {
                    updateAnnotations(this);
                }
            } catch (JSONException e) {
                Crashlytics.logException(e);
            }
            if (!singleton.getUser().getDelete_comments().isEmpty()) {
                deleteComment(this);
            }
        }
        super.onResume();
    }

    /**
     * INVISIBLE keeps the badge's space in the layout.
     */
    private void updateNotification(boolean hasnew) {
        if (hasnew)
            notificationBadge.setVisibility(View.VISIBLE);
        else
            notificationBadge.setVisibility(View.INVISIBLE);
    }


    /**
     * Requests the profile. A 200 response sets the badge from notifications.has_new. If
     * subscription_v2 is present and not null, a status of "inactive" clears premium and any other
     * status sets it. If subscription_v2 is absent, premium is left unchanged. A 426 response
     * sends the user to the store, and a 401 response logs out.
     */
    public void getNewNotifications() {
        Ion.with(instance)
                .load("GET", Connector.setProfile())
                .setHeader("User-Agent", Connector.getHeaderValue(instance))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null && result.getResult() != null) {

                            if (result.getHeaders().code() > 299)
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            int status = result.getHeaders().code();
                            switch (status) {
                                case 200:
                                    updateNotification(result.getResult().get("notifications").getAsJsonObject().get("has_new").getAsBoolean());

                                    if (result.getResult().has("subscription_v2") && !result.getResult().get("subscription_v2").isJsonNull()) {
                                        if (result.getResult().
                                                get("subscription_v2").
                                                getAsJsonObject().
                                                get("status").
                                                getAsString().
                                                equals("inactive")) {
                                            singleton.getUser().setPremium(false);
                                        } else {
                                            singleton.getUser().setPremium(true);
                                        }
                                        singleton.save();
                                    }
                                    break;

                                case 426:
                                    Util.sendToStore(instance);
                                    break;

                                case 500:
                                    Toaster.showToast(instance, "Server Error");
                                    break;

                                case 401:
                                    singleton.logOut(instance);
                                    break;
                            }
                        }
                    }

                });
    }


    /**
     * Passing true adds the new screen over the current one, records a back-stack entry, and
     * pauses and hides the last screen in fragmentStack. Passing false clears fragmentStack,
     * replaces the container and queues a pop for every back-stack entry. Either way the new
     * screen is pushed last, the transaction is committed, and pending Ion requests grouped under
     * this activity are cancelled.
     */
    public void switchContent(Fragment fragment, boolean addToStack) {
        try {

            FragmentTransaction ft = mFragmentManager.beginTransaction();

            if (addToStack) {

                ft.add(R.id.containerApp, fragment);
                ft.addToBackStack("back");
                ft.setCustomAnimations(
                        R.animator.nothing,
                        R.animator.nothing,
                        R.animator.nothing,
                        R.animator.nothing);
                // Hiding does not pause a fragment, so onPause is called directly for the screen
                // going behind.
                fragmentStack.lastElement().onPause();
                ft.hide(fragmentStack.lastElement());
            } else {
                // Cleared first so the new root becomes the only element after the push below.
                fragmentStack.clear();
                ft.replace(R.id.containerApp, fragment);

                for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); i++)
                    mFragmentManager.popBackStack();
            }
            fragmentStack.push(fragment);
            ft.commit();
            // This runs on every switch, including the ones made from link and connectivity
            // handlers.
            Ion.getDefault(MainActivity.this).cancelAll(MainActivity.this);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Selecting the tab already selected goes to the reselect listener and does not rebuild it. So
     * a neighbour tab is selected, then the current one again, which runs the select handler for
     * the current tab. For example, tab 3 selects 2 and then 3. The user tab, at position 4,
     * matches no branch.
     */
    public void retryConn() {
        if (bottomBar.getCurrentTabPosition() == 0) {
            bottomBar.selectTabAtPosition(1);
            bottomBar.selectTabAtPosition(0);
        } else if (bottomBar.getCurrentTabPosition() == 3) {
            bottomBar.selectTabAtPosition(2);
            bottomBar.selectTabAtPosition(3);
        } else if (bottomBar.getCurrentTabPosition() == 1) {
            bottomBar.selectTabAtPosition(2);
            bottomBar.selectTabAtPosition(1);
        } else if (bottomBar.getCurrentTabPosition() == 2) {
            bottomBar.selectTabAtPosition(1);
            bottomBar.selectTabAtPosition(2);
        }
    }

    public void hideHeader() {
        mainHeader.setVisibility(View.GONE);
    }

    public void showHeader() {
        mainHeader.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the manager, whatever its request or result code.
        manager.onPurchased();
    }

    public void hideLoading() {
        loading.setVisibility(View.INVISIBLE);
    }

    /**
     * Stored here only and read through these accessors.
     */
    public boolean getIsSearch() {
        return isSearch;
    }

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * Sends every queued offline note in one POST as an array of page and comment pairs. A 201
     * response clears the whole queue and saves, a 401 logs out, and a 500 shows a toast; any
     * other result keeps the queue for the next resume.
     */
    private void updateAnnotations(final Activity activity) throws JSONException {
        Singleton singleton = Singleton.getInstance();

        JsonArray payload = new JsonArray();
        for (int i = 0; i < singleton.getUser().getOfflineComments().size(); i++) {
            OfflineComment c = singleton.getUser().getOfflineComments().get(i);
            JsonObject item = new JsonObject();
            item.addProperty("page", c.getPage_id());
            item.addProperty("comment", c.getMessage());
            payload.add(item);
        }

        // The request uses this activity as its Ion group, so a switchContent call before the
        // response arrives cancels it.
        Ion.with(this)
                .load("POST", Connector.setBulkAnnot())
                .setHeader("User-Agent", Connector.getHeaderValue(activity))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + Singleton.getInstance().getUser().getAcces_token())
                .setJsonArrayBody(payload)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null) {

                            if (result.getHeaders().code() > 299)
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            int status = result.getHeaders().code();
                            switch (status) {
                                case 201:
                                    Singleton.getInstance().getUser().getOfflineComments().clear();
                                    Singleton.getInstance().save();
                                    break;

                                case 401:
                                    Singleton.getInstance().logOut(activity);
                                    break;

                                case 500:
                                    Toaster.showToast(activity, "SERVER ERROR");
                                    break;
                            }
                        }
                    }
                });

    }


    /**
     * Joins the queued note ids into one query string; for ids 3, 8 and 12 it builds
     * "?ids=3,8,12". Only a 204 response clears the queue and saves.
     */
    private void deleteComment(final Activity activity) {
        String Ids = "?ids=";

        for (int i = 0; i < Singleton.getInstance().getUser().getDelete_comments().size(); i++) {
            // The first id has no leading comma, and each later id gets one.
            if (i == 0)
                Ids += String.valueOf(singleton.getUser().getDelete_comments().get(i));
            else
                Ids += "," + String.valueOf(singleton.getUser().getDelete_comments().get(i));
        }


        Ion.with(activity)
                .load("DELETE", Connector.deleteNoteBulk(Ids))
                .setHeader("Authorization", "Token " + Singleton.getInstance().getUser().getAcces_token())
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null) {

                            if (result.getHeaders().code() > 299)
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            int status = result.getHeaders().code();
                            switch (status) {

                                case 204:
                                    singleton.getUser().getDelete_comments().clear();
                                    singleton.save();

                                    break;

                                case 401:
                                    Singleton.getInstance().logOut(activity);
                                    break;

                                case 500:
                                    Toaster.showToast(activity, "Server Error");
                                    break;
                            }
                        }
                    }

                });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
