/*
 * Drives a signed-in user's browsing through the real main activity, with the backend replacement
 * answering every call. Each test taps views, then waits on fragment fields such as item lists and
 * adapter counts before it asserts, so it does not depend on fixed delays. The static helpers
 * reach a screen the way a user would and hand back its fragment. Several tests first slow down or
 * fail one backend path, which checks that a late or failed answer leaves the screen in a
 * consistent state. The fixture data opens comic 102 in the comic detail and collection 200 in the
 * collection screen.
 */
package com.ixdavan.getebooks.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixdavan.getebooks.Activities.MainActivity;
import com.google.gson.JsonArray;
import com.ixdavan.getebooks.JobTestCase;
import com.ixdavan.getebooks.Model.Author;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Utils.DestacadosSingleton;
import com.ixdavan.getebooks.Utils.SectionItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The browsing jobs of a signed-in user: home, categories, search, authors and notifications. */
public class BrowseJobsTest extends JobTestCase {

    /** The auto-scrolling banner pager in the home list's header. */
    static ViewPager pager(DestacadosFragment home) {
        // Row 0 of showcaseList is the header that holds the pager, and the carousels start at row
        // 1, which is why the home test reads carousel titles from rows 1 and 2.
        return rows(home.showcaseList).get(0).findViewById(R.id.viewwPager);
    }

    static List<Integer> ids(List<Comic> comics) {
        // Keeps the list order, so comparing the result with equals checks both which comics are
        // present and how they are sorted. For example, A-Z in Humor gives [103, 102].
        List<Integer> ids = new ArrayList<>();
        for (Comic c : comics) ids.add(c.getId());
        return ids;
    }

    /** Opens the search from the header and types the query. */
    static SearchFragment searchFor(MainActivity main, String query) throws Exception {
        // The query runs from setText alone, with no submit step, which is why the tests wait on
        // search.items right after setting the text.
        main.findViewById(R.id.search_image).performClick();
        SearchFragment search = shown(main, SearchFragment.class);
        search.searchBox.setText(query);
        return search;
    }

    /** Taps the category of that name in the categories tab. */
    static CategorieDetail openCategory(MainActivity main, String name) throws Exception {
        main.findViewById(R.id.tab_cateogiras).performClick();
        CategoriesFragment categories = shown(main, CategoriesFragment.class);
        // The grid fills asynchronously, so all 3 fixture categories must be present before the
        // cells are scanned; otherwise the wanted name could still be missing.
        idleUntil("the categories", () -> categories.categorieGrid.getCount() == 3);
        // Each cell whose name matches is clicked. A name that is not in the grid clicks nothing.
        for (View cell : rows(categories.categorieGrid)) {
            if (name.equals(text(cell, R.id.categorie_name))) cell.performClick();
        }
        return shown(main, CategorieDetail.class);
    }

    @Test
    public void homeShowsTheShowcaseOpensItsPublicationsAndRefreshesPastTheCache() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        DestacadosFragment home = shown(main, DestacadosFragment.class);
        // Waiting for both carousels, Destacados and Humor, makes sure the list rows exist before
        // they are read.
        idleUntil("the showcase", () -> home.carrouselsList.size() == 2);
        // The 4 banners are the same ones the banner test walks through by type.
        assertEquals(4, pager(home).getAdapter().getCount());
        List<View> rows = rows(home.showcaseList);
        assertEquals("Destacados", text(rows.get(1), R.id.carrouselTittle));
        assertEquals("Humor", text(rows.get(2), R.id.carrouselTittle));
        RecyclerView first = rows.get(1).findViewById(R.id.carrouselList);
        // One carousel mixes both kinds of item: its first item is comic 102, which opens the
        // comic detail, and its second is collection 200, which opens the collection screen.
        rows(first).get(0).performClick();
        assertEquals(102, shown(main, AboutComicFragment.class).comic.getId());
        back(main);
        rows(first).get(1).performClick();
        assertEquals(200, shown(main, CollectionFragment.class).comic.getId());
        back(main);

        // The cached result is captured as an object, so the wait below passes only once a refresh
        // has stored a different object, not when the cached one is served again.
        Object cached = DestacadosSingleton.getOurInstance().getResult();
        pullToRefresh(home.refreshLayoutDestacados);
        idleUntil("the new showcase", () -> DestacadosSingleton.getOurInstance().getResult() != cached
                && home.carrouselsList.size() == 2);
        assertEquals(4, pager(home).getAdapter().getCount());
        // The list still has exactly one header after the refresh, so refreshing does not stack a
        // second banner header on the first.
        assertEquals(1, home.showcaseList.getHeaderViewsCount());
    }

    @Test
    public void homeEndsItsLoadingAfterFailuresAndAPullThenShowsTheBanners() throws Exception {
        // The first showcases call fails with 500 and gives the Server Error toast. The next call
        // is set up with 0, which gives the other error toast. The third pull loads normally.
        BackendServer.failNext("api/showcases", 500);
        MainActivity main = signIn(MAIL, PASSWORD);
        DestacadosFragment home = shown(main, DestacadosFragment.class);
        waitForToast("Server Error");
        // The loading layout is hidden even though the first load failed.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.linearLayout).getVisibility());
        BackendServer.failNext("api/showcases", 0);
        pullToRefresh(home.refreshLayoutDestacados);
        waitForToast("Ups hubo un error");
        // The refresh spinner must be off after the failed pull. The third pull below then loads
        // the showcase.
        assertFalse(home.refreshLayoutDestacados.isRefreshing());
        pullToRefresh(home.refreshLayoutDestacados);
        idleUntil("the showcase", () -> home.carrouselsList.size() == 2);
        assertEquals(4, pager(home).getAdapter().getCount());
    }

    @Test
    public void eachBannerOpensItsTargetByType() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        DestacadosFragment home = shown(main, DestacadosFragment.class);
        idleUntil("the banners", () -> home.bannerArrayList.size() == 4);
        ViewPager pager = pager(home);
        // Banners 0 to 3 are, in order, a comic, an author, a web link and a collection, and each
        // should open its own kind of screen.
        for (int i = 0; i < 4; i++) {
            // instantiateItem followed by finishUpdate commits the page fragment, so its
            // slideImage exists without swiping the pager to that page.
            ScreenSlidePageFragment page = (ScreenSlidePageFragment) pager.getAdapter().instantiateItem(pager, i);
            pager.getAdapter().finishUpdate(pager);
            page.slideImage.performClick();
            switch (i) {
                case 0:
                    assertEquals(102, shown(main, AboutComicFragment.class).comic.getId());
                    break;
                case 1:
                    assertEquals(1, shown(main, AuthorFragment.class).author.getId());
                    break;
                case 2:
                    // The web banner starts an outside activity instead of pushing a fragment, so
                    // continue skips the back step.
                    Intent web = shadowOf(app).getNextStartedActivity();
                    assertEquals("https://www.example.com/", web.getDataString());
                    continue;
                default:
                    CollectionFragment collection = shown(main, CollectionFragment.class);
                    idleUntil("the collection", () -> "Crónicas del puerto".equals(collection.tvColectionName.getText().toString()));
            }
            back(main);
        }
    }

    @Test
    public void aCategoryListsItsPublicationsSortedByEachButton() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        CategorieDetail detail = openCategory(main, "Humor");
        assertEquals("Humor", detail.categorieNameDetail.getText().toString());
        // A-Z is the default order, with 103 before 102.
        idleUntil("A-Z", () -> ids(detail.items).equals(Arrays.asList(103, 102)));
        // The next publications call, the one sent by the author tap, is held back 1 s so its
        // answer arrives after the date answer. The date order and its black button text must
        // survive that late reply.
        BackendServer.delayNext("api/publications", 1000);
        tap(detail.authorSearch);
        tap(detail.dateSerach);
        idleUntil("by date", () -> ids(detail.items).equals(Arrays.asList(102, 103)));
        idleFor(1200); // the late answer by author does not replace it
        assertEquals(Arrays.asList(102, 103), ids(detail.items));
        assertEquals(Color.BLACK, detail.dateSerachText.getCurrentTextColor());
        idleFor(100);
        detail.authorSearch.performClick();
        // Sorting by author gives the same 103, 102 as A-Z, so only the text colours tell which
        // button is active: author black, A-Z white.
        idleUntil("by author", () -> ids(detail.items).equals(Arrays.asList(103, 102)));
        assertEquals(Color.BLACK, detail.authorText.getCurrentTextColor());
        assertEquals(Color.WHITE, detail.alphabeticSearchText.getCurrentTextColor());
        // The adapter shows the same 2 items as detail.items.
        assertEquals(2, detail.rvCategorieDetail.getAdapter().getItemCount());
    }

    @Test
    public void aRowThatShowedACollectionShowsTheComicsRatingAndCategory() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        CategorieDetail detail = openCategory(main, "Aventura");
        idleUntil("the publications", () -> detail.items.size() == 2);
        // Aventura holds comic 101 and one collection, so comic is 0 or 1 and 1 - comic is the
        // collection's position. The row view is bound first to the collection and then to the
        // comic, and the comic's rating must show again.
        int comic = ids(detail.items).indexOf(101);
        assertEquals(View.VISIBLE, recycled(detail.rvCategorieDetail, 1 - comic, comic).findViewById(R.id.comicrate).getVisibility());

        // An Author carrying only its id is enough to open the author screen, which then loads its
        // comics, as the wait below shows.
        Author ana = new Author();
        ana.setId(1);
        main.switchContent(AuthorFragment.newInstance(ana), true);
        AuthorFragment author = shown(main, AuthorFragment.class);
        idleUntil("the author's comics", () -> author.rvComicsAuthor.getAdapter().getItemCount() == 2);
        // The same recycling check on the author's comics, here for the category label that a
        // collection row does not show.
        comic = ids(author.authorComicList).indexOf(101);
        assertEquals(View.VISIBLE, recycled(author.rvComicsAuthor, 1 - comic, comic)
                .findViewById(R.id.tvCategorieComicShowCase).getVisibility());
    }

    @Test
    public void searchWithSpacesAndAccentsListsMatchesAndOpensThem() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        // The answer for the first query, "a", is held back 1 s so that it lands after the answer
        // for "el bus".
        BackendServer.delayNext("api/search", 1000);
        SearchFragment search = searchFor(main, "a");
        search.searchBox.setText("el bus");
        idleUntil("the titles", () -> search.items.size() > 0);
        idleFor(1200); // the late answer for "a" does not replace it
        List<View> rows = rows(search.listTest);
        // One section header plus one title: the multi-word query matched only Risas en el bus.
        assertEquals(2, rows.size());
        assertEquals("TITULOS", text(rows.get(0), R.id.sectionTitle));
        assertEquals("Risas en el bus", text(rows.get(1), R.id.tvTitleComicShowCase));
        // A lower-case query with an accent must still find Crónicas del puerto, collection 200,
        // right after its section header at index 1.
        search.searchBox.setText("crónicas");
        idleUntil("the collection", () -> search.items.size() > 1 && ((Comic) search.items.get(1)).getId() == 200);
        rows(search.listTest).get(1).performClick();
        assertEquals(200, shown(main, CollectionFragment.class).comic.getId());
    }

    @Test
    public void searchSectionsComeInOrderAndEachKindOpensItsScreen() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        SearchFragment search = searchFor(main, "a");
        idleUntil("the results", () -> search.items.size() > 0);
        List<String> sections = new ArrayList<>();
        int comic = -1, category = -1;
        // One pass records the section titles in order, the position of the first comic and the
        // position of the last category.
        for (int i = 0; i < search.items.size(); i++) {
            if (search.items.get(i).isSection()) sections.add(((SectionItem) search.items.get(i)).getTitle());
            else if (search.items.get(i).isComic() && comic < 0) comic = i;
            else if (search.items.get(i).isCategorie()) category = i;
        }
        assertEquals(Arrays.asList("TITULOS", "AUTORES", "CATEGORIAS"), sections);
        // Item indexes are used as row indexes because every item, section headers included, takes
        // exactly one row of listTest.
        rows(search.listTest).get(comic).performClick();
        shown(main, AboutComicFragment.class);
        back(main);
        rows(search.listTest).get(category).performClick();
        shown(main, CategorieDetail.class);
    }

    @Test
    public void anAuthorShowsItsPageAndIsFollowedThenUnfollowed() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        SearchFragment search = searchFor(main, "salas");
        // "salas" gives one section header and one author, so the author's row is index 1.
        idleUntil("the author", () -> search.items.size() == 2);
        rows(search.listTest).get(1).performClick();
        AuthorFragment author = shown(main, AuthorFragment.class);
        // Both the page header (backImage) and the comics list must be loaded, because the
        // assertions below read both.
        idleUntil("the author page", () -> author.backImage.getVisibility() == View.VISIBLE
                && author.rvComicsAuthor.getAdapter().getItemCount() == 2);
        assertEquals("Bruno Salas Pérez", author.tvAuthorName.getText().toString());
        assertEquals("Guionista de humor.", author.authorBio.getText().toString());
        assertEquals(2, author.rvBibligorafia.getAdapter().getItemCount());
        int followers = Integer.parseInt(author.tvFollowers.getText().toString());
        String before = author.btnFollow.getText().toString();
        // The account may already follow this author, so the expected change comes from the button
        // label. SEGUIR means not followed yet and the first press adds 1; any other label means
        // it subtracts 1. For example, 5 followers with SEGUIR go to 6, then back to 5.
        int step = "SEGUIR".equals(before) ? 1 : -1;

        author.btnFollow.performClick();
        idleUntil("the first press", () -> !before.equals(author.btnFollow.getText().toString()));
        assertEquals(String.valueOf(followers + step), author.tvFollowers.getText().toString());
        idleFor(100);
        author.btnFollow.performClick();
        idleUntil("the second press", () -> before.equals(author.btnFollow.getText().toString()));
        assertEquals(String.valueOf(followers), author.tvFollowers.getText().toString());
    }

    @Test
    public void notificationsShowTheBadgeListOpenMarkReadAndDelete() throws Exception {
        MainActivity main = newAccount(null);
        View badge = main.findViewById(R.id.notifications_springy_bubble);
        // The badge appears because the new account has unread notifications.
        idleUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.notifications_).performClick();
        NotificationFragment list = shown(main, NotificationFragment.class);
        // Opening the list hides the badge at once, before the list has loaded.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        idleUntil("the list", () -> list.notificationList.getAdapter() != null);
        List<View> rows = rows(list.notificationList);
        assertEquals(3, rows.size());
        // Row 0 is unread, with a transparent background, and row 1 is read, with the dark
        // overlay. Opening rows 0 and 2 below therefore leaves nothing unread.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) rows.get(0).findViewById(R.id.backgroud_notif).getBackground()).getColor());
        assertEquals(Color.parseColor("#95212121"), ((ColorDrawable) rows.get(1).findViewById(R.id.backgroud_notif).getBackground()).getColor());

        rows.get(0).performClick();
        assertEquals(102, shown(main, AboutComicFragment.class).comic.getId());
        back(main);
        rows(list.notificationList).get(2).performClick();
        assertEquals(200, shown(main, CollectionFragment.class).comic.getId());
        back(main);
        // The badge is forced back on, and a new fetch must hide it again because both unread rows
        // have now been opened.
        badge.setVisibility(View.VISIBLE);
        main.getNewNotifications();
        idleUntil("the badge to go once all are read", () -> badge.getVisibility() == View.INVISIBLE);

        // The row views are captured before any delete, so the second long press hits a view from
        // the original list of three.
        List<View> shown = rows(list.notificationList);
        longPress(shown.get(0));
        // A long press only opens the dialog: the notification list stays on top.
        assertSame(list, top(main));
        yes();
        // Runs the tap on yes, which sends the first delete; the app handles its answer only after
        // the second row is long pressed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(500);
        shown.get(1).performLongClick();
        yes();
        // Both deletes must take effect even though the first answer arrived while the second
        // dialog was open.
        idleUntil("the rows to go", () -> list.notifications.size() == 1);
        JsonArray left = getJson("api/notifications/").getAsJsonArray("results");
        assertEquals(1, left.size());
        // The notification the app kept must be the same one the server still has, compared by id.
        assertEquals(left.get(0).getAsJsonObject().get("id").getAsInt(), list.notifications.get(0).getId());
        assertEquals(1, rows(list.notificationList).size());
    }

    /**
     * Presses the positive button of the most recently shown dialog, whichever screen opened it.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
