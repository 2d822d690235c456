/*
 * Robolectric tests that drive MainActivity through tab clicks, opened links, back presses and
 * changes of connection, then check which fragment ends up on top. Each test first signs in, or in
 * one case calls newAccount, through the JobTestCase helpers. setOnline and open are the two local
 * helpers: setOnline changes the shadowed network and tells the app about it, and open launches
 * MainActivity from a web link.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Fragments.AuthorFragment;
import com.ixdavan.getebooks.Fragments.CategoriesFragment;
import com.ixdavan.getebooks.Fragments.CollectionFragment;
import com.ixdavan.getebooks.Fragments.DestacadosFragment;
import com.ixdavan.getebooks.Fragments.FavouritesFragment;
import com.ixdavan.getebooks.Fragments.MiRootinksFragmet;
import com.ixdavan.getebooks.Fragments.NoInternetFragment;
import com.ixdavan.getebooks.Fragments.NotificationFragment;
import com.ixdavan.getebooks.Fragments.SearchFragment;
import com.ixdavan.getebooks.Fragments.UserFragment;
import com.ixdavan.getebooks.JobTestCase;
import com.ixdavan.getebooks.Model.Author;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's own jobs: the tabs, shared links and the offline screen. */
public class MainActivityJobsTest extends JobTestCase {

    /** A real change of connection: the active network changes and the system broadcasts it. */
    void setOnline(boolean online) throws Exception {
        // A connected Wi-Fi NetworkInfo means online, and a null active network means offline.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Changing the shadow alone notifies no one, so the connectivity broadcast is sent by
        // hand, as the system would send it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling lets the receivers run and swap fragments before the caller asserts.
        idleFor(100);
    }

    MainActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://getebooks.example" + link));
        // This fails if MainActivity's intent filter does not claim the link.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        MainActivity main = launch(MainActivity.class, intent);
        // A second of main-looper time lets the link's fragment transaction complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    @Test
    public void theTabsSwitchScreensAndBackAtATabRootAsksBeforeLeaving() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        shown(main, DestacadosFragment.class);
        // The tabs are clicked in bar order starting from the second one, so the expected position
        // is (i + 1) % 5: categories is 1, and destacados, clicked last (i = 4), is 0.
        int[] tabs = {R.id.tab_cateogiras, R.id.tab_mi_rootinks, R.id.tab_favoritos, R.id.tab_usuario, R.id.tab_destacados};
        Class<?>[] screens = {CategoriesFragment.class, MiRootinksFragmet.class, FavouritesFragment.class,
                UserFragment.class, DestacadosFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shown(main, screens[i].asSubclass(android.app.Fragment.class));
            assertEquals((i + 1) % 5, main.bottomBar.getCurrentTabPosition());
        }
        // After the loop, home is the destacados fragment again.
        android.app.Fragment home = top(main);
        main.findViewById(R.id.search_image).performClick();
        shown(main, SearchFragment.class);
        // Back from search, then notifications over the same home, which is hidden under them.
        back(main);
        // Clearing it stops a stale static instance from satisfying the next check.
        NotificationFragment.instance = null; // an earlier test's screen may still hold it
        main.findViewById(R.id.notifications_).performClick();
        shown(main, NotificationFragment.class);
        assertTrue(home.isHidden());
        main.findViewById(R.id.tab_destacados).performClick();
        shown(main, DestacadosFragment.class);
        // Going back to a tab leaves nothing on the back stack, so the next back press is at a tab
        // root.
        assertEquals(0, main.getFragmentManager().getBackStackEntryCount());

        // Robolectric's toasts have no view and never show: give the toast the text view that
        // makeText gives on a device (apps targeting API < 30), and show it in a window as it does.
        main.toast = Toast.makeText(main, "", Toast.LENGTH_LONG);
        main.toast.setView(new TextView(main));
        // The first back press at a root only shows the toast and keeps the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount());
        // With the toast's view now attached to a window, the second back press finishes the
        // activity.
        main.getWindowManager().addView(main.toast.getView(), new WindowManager.LayoutParams());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSharedComicLinkOpensTheComicOverHome() throws Exception {
        signIn(MAIL, PASSWORD);
        MainActivity main = open("/es/comic/robots-de-papel-102");
        // The comic id, 102, is the number after the slug's last dash.
        assertEquals(102, shown(main, AboutComicFragment.class).comic.getId());
        // The comic sits one entry above home, so a single back returns to destacados.
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
        back(main);
        shown(main, DestacadosFragment.class);
    }

    @Test
    public void authorAndCollectionLinksOpenTheirScreens() throws Exception {
        newAccount(null);
        AuthorFragment author = shown(open("/es/author/bruno-salas-2"), AuthorFragment.class);
        // "bruno-salas-2" yields author id 2.
        assertEquals(2, ((Author) author.getArguments().getSerializable("author")).getId());
        CollectionFragment collection = shown(open("/en/collection/cronicas-del-puerto-200"), CollectionFragment.class);
        // "cronicas-del-puerto-200" yields collection id 200.
        assertEquals(200, ((Comic) collection.getArguments().getSerializable("comic")).getId());
        // A link without a slug or without an id in it leaves home open.
        shown(open("/es/comic/"), DestacadosFragment.class);
        // Here the slug has no trailing number, so no screen is pushed.
        shown(open("/es/author/bruno-salas"), DestacadosFragment.class);
    }

    @Test
    public void offlineTabsShowNoInternetAndComingBackOnlineReloadsTheTab() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        shown(main, DestacadosFragment.class);
        setOnline(false);
        shown(main, NoInternetFragment.class);
        main.findViewById(R.id.search_image).performClick();
        // Search also gives way to the offline screen while there is no connection.
        shown(main, NoInternetFragment.class);
        setOnline(true);
        // Reconnecting reloads the destacados tab at position 0.
        shown(main, DestacadosFragment.class);
        assertEquals(0, main.bottomBar.getCurrentTabPosition());
    }

    @Test
    public void losingTheConnectionKeepsOnlyTheUserTab() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        main.findViewById(R.id.tab_usuario).performClick();
        shown(main, UserFragment.class);
        setOnline(false);
        // The user tab is the one screen left in place when the connection drops.
        assertTrue(top(main) instanceof UserFragment);
        setOnline(true);
        main.findViewById(R.id.tab_favoritos).performClick();
        shown(main, FavouritesFragment.class);
        setOnline(false);
        shown(main, NoInternetFragment.class);
        main.findViewById(R.id.tab_cateogiras).performClick();
        shown(main, NoInternetFragment.class);
        setOnline(true);
        shown(main, CategoriesFragment.class);
        // The categories tab, picked while offline, is reloaded at position 1.
        assertEquals(1, main.bottomBar.getCurrentTabPosition());
    }
}
