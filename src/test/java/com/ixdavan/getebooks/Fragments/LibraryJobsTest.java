/*
 * Drives a signed-in user's library screens against the backend replacement: comic detail,
 * collection, reading list, favourites and downloads. Each test checks both what the screen shows
 * and the server's state, read through direct HTTP calls made with the same account. The private
 * start signs in, stores the account token, and clears that account's favourites and bookmarks, so
 * every test begins with an empty library; the same cleanup runs again after each test. Screens
 * are opened by switching content on the main activity, and the comic handed to the reader is read
 * from the intent that a tap starts. Dialogs are confirmed by checking their texts, and going
 * offline is simulated by clearing the active network.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.JobTestCase;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library jobs of a signed-in user: comic detail, collection, Mi Rootinks, favourites, downloads. */
public class LibraryJobsTest extends JobTestCase {

    /**
     * Set by start. It stays null when a test never signed in, and cleanup then skips the server
     * calls.
     */
    private String token;

    @After
    public void cleanLibrary() throws Exception {
        if (token != null) {
            // These ids cover every publication and collection comic that the tests favourite or
            // bookmark.
            for (int id : new int[]{101, 102, 103, 200, 201, 202, 203}) {
                http("DELETE", "api/favorites/" + id + "/", null);
                http("DELETE", "api/bookmark/" + id + "/", null);
            }
        }
        // ReaderActivity keeps a static instance, and clearing it stops a reader left by one test
        // from being seen by the next.
        ReaderActivity.instance = null;
    }

    /**
     * Puts the bookmarks (publication, then form) in order and last El faro perdido's, which heads
     * the reading list; opens Mi Rootinks and waits for it.
     */
    private MiRootinksFragmet readingList(MainActivity main, String... marks) throws Exception {
        // marks come in pairs of publication id and form body, so its length must be even. For
        // example, ("102", "page=1") bookmarks page 1 of 102.
        for (int i = 0; i < marks.length; i += 2) http("PUT", "api/bookmark/" + marks[i] + "/", marks[i + 1]);
        // 101's bookmark is written last so that it heads the list, and the wait below spots that
        // by the header title.
        http("PUT", "api/bookmark/101/", "page=4");
        main.findViewById(R.id.tab_mi_rootinks).performClick();
        final MiRootinksFragmet list = shown(main, MiRootinksFragmet.class);
        idleUntil("the reading list", () -> "El faro perdido".equals(list.tvTitle.getText().toString()));
        return list;
    }

    private static Comic readingListed(MiRootinksFragmet list, int id) {
        // The lookup is by id, and an id that is not listed fails the test with an error naming
        // it.
        for (Comic comic : list.comics) {
            if (comic.getId() == id) {
                return comic;
            }
        }
        throw new AssertionError(id + " not in the reading list");
    }

    @Test
    public void comicDetailShowsThePublicationTogglesTheFavouriteSharesAndReadsTheDemo() throws Exception {
        MainActivity main = start();
        final AboutComicFragment about = openComicDetail(main, 102);
        assertEquals("Robots de papel", about.tvTitle.getText().toString());
        assertEquals("Bruno Salas Pérez - Carla Vega Sosa", about.tvAuthor.getText().toString());
        assertEquals("Ciencia ficción - Humor", about.tbCategorie.getText().toString());
        assertEquals("Dos robots aprenden a reír.", about.tvSynopsis.getText().toString());
        // The page and view counts are formatted through the app's own string resources, so the
        // check holds whatever the text is around the number.
        assertEquals(main.getString(R.string.screens_pages, 8), about.pageCount.getText().toString());
        assertEquals(main.getString(R.string.screens_views, 340), about.pageViews.getText().toString());
        assertEquals(about.comic.getDownload_size(), about.downloadSize.getText().toString());
        idleUntil("the rows", () -> about.rvRelated.getAdapter() != null && about.rvAuthorRElated.getAdapter() != null);
        assertTrue(about.rvRelated.getAdapter().getItemCount() > 0);
        // Comic 102 has exactly one other publication by its authors, 103, which the tap at the
        // end of this test opens.
        assertEquals(1, about.rvAuthorRElated.getAdapter().getItemCount());

        tap(about.imgFav);
        idleUntil("the favourite", () -> about.comic.isFavourite());
        // The server's favourite list is checked as well as the icon, by looking for the id inside
        // the JSON body.
        assertTrue(get("api/profile/favorite/").contains("\"id\":102"));
        tap(about.imgFav);
        idleUntil("the favourite to go", () -> !about.comic.isFavourite());
        assertFalse(get("api/profile/favorite/").contains("\"id\":102"));
        shares(about.shareBtn, about.comic);

        // The reader gets 3 pages to read, while the comic carries all 8 thumbnails, matching the
        // 8 pages shown above.
        Comic read = comicReadFrom(about.getView().findViewById(R.id.readComicButton));
        assertEquals(102, read.getId());
        assertEquals(3, read.getComicPages().size());
        assertEquals(8, read.getComic_thumb().size());
        tap(rows(about.rvAuthorRElated).get(0));
        assertEquals(103, shown(main, AboutComicFragment.class).comic.getId());
    }

    @Test
    public void collectionShowsItsComicsResumesAtTheBookmarkAndKeepsItsFavourite() throws Exception {
        MainActivity main = start();
        // A bookmark on page 1 of comic 202 inside collection 200 makes the read button say
        // Continuar and resume at that page.
        http("PUT", "api/bookmark/200/", "page=1&comic=202");
        final CollectionFragment collection = openCollection(main);
        assertEquals("Crónicas del puerto", collection.tvColectionName.getText().toString());
        assertEquals("3 Comics", collection.tvCollectionsCount.getText().toString());
        assertEquals("Tres historias del mismo puerto.", collection.collectionSinops.getText().toString());
        assertEquals(3, collection.rvCollection.getAdapter().getItemCount());
        assertEquals("Ana Ríos Montes - Carla Vega Sosa", text(rows(collection.rvCollection).get(0), R.id.tvAuthorComicShowCase));
        assertEquals("Aventura", text(rows(collection.rvCollection).get(0), R.id.tvCategorieComicShowCase));
        assertEquals("Continuar", collection.btnReadColection.getText().toString());
        tap(collection.imgFav);
        idleUntil("the favourite", () -> collection.comic.isFavourite());
        back(main);
        final CollectionFragment again = openCollection(main);
        assertTrue(again.comic.isFavourite());
        // A second copy opened over it and left before it loads does not change what it resumes.
        BackendServer.delayNext("api/publications/200", 500);
        // This second copy is pushed and popped before its slowed answer arrives. The 800 ms idle
        // lets that answer come in, and the first copy must still resume 202 at page index 1.
        open(main, CollectionFragment.newInstance(comic(200)), CollectionFragment.class);
        back(main);
        idleFor(800);
        Comic read = comicReadFrom(again.btnReadColection);
        assertEquals(202, read.getId());
        assertEquals(1, read.getLastPageReaded().getIndex());
        // After reading, the heart still acts on the collection.
        tap(again.imgFav);
        idleUntil("the favourite to go", () -> !again.comic.isFavourite());
        assertFalse(get("api/profile/favorite/").contains("\"id\":200"));
        // Tapping a row reads that row's comic, 201, not the bookmarked 202.
        assertEquals(201, comicReadFrom(rows(again.rvCollection).get(0)).getId());
        shares(again.shareBtn, again.comic);
    }

    @Test
    public void miRootinksShowsTheReadingListTogglesFavouritesReadsAgainAndRemovesEntries() throws Exception {
        MainActivity main = start();
        // Bookmarks 102 and then 101, so 101 becomes the header and 102 the only row.
        final MiRootinksFragmet list = readingList(main, "102", "page=1");
        assertEquals("2 comics en tu biblioteca", list.tvComicCount.getText().toString());
        assertEquals(View.VISIBLE, list.viewAgainButton.getVisibility());
        assertEquals(View.GONE, list.headerProgress.getVisibility());
        View row = rows(list.miRootinksList).get(0);
        assertEquals("Robots de papel", text(row, R.id.tvTitleComicShowCase));
        tap(row.findViewById(R.id.img_fav));
        idleUntil("the row's favourite", () -> readingListed(list, 102).isFavourite());
        assertTrue(get("api/profile/favorite/").contains("\"id\":102"));
        tap(row.findViewById(R.id.img_fav));
        idleUntil("the row's favourite to go", () -> !readingListed(list, 102).isFavourite());
        assertFalse(get("api/profile/favorite/").contains("\"id\":102"));

        // The header's heart acts on the header comic, 101.
        tap(list.imgFav);
        idleUntil("the favourite", () -> list.headerComic.isFavourite());
        tap(list.imgFav);
        idleUntil("the favourite to go", () -> !list.headerComic.isFavourite());
        assertFalse(get("api/profile/favorite/").contains("\"id\":101"));
        shares(list.shareBtn, list.headerComic);

        Comic read = comicReadFrom(list.viewAgainButton);
        assertEquals(101, read.getId());
        // Read again starts over, so no last page is passed to the reader.
        assertNull(read.getLastPageReaded());
        tap(list.headerLayout);
        assertEquals(101, shown(main, AboutComicFragment.class).comic.getId());
        back(main);

        // Removing row 102 leaves 101 as the header. A long press on the header then removes 101
        // with a different dialog text, which empties the list.
        longPress(rows(list.miRootinksList).get(0));
        assertSame(list, top(main));
        confirm(R.string.delete_my_rootinks, app.getString(R.string.delete_comic_rootinks));
        idleUntil("the row to go", () -> list.miRootinksList.getAdapter().getItemCount() == 0);
        assertEquals("El faro perdido", list.tvTitle.getText().toString());
        list.headerLayout.performLongClick();
        confirm(R.string.del_my_rootinks, app.getString(R.string.del_comic_rootik));
        idleUntil("the empty view", () -> list.emptyLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void favouritesListsTheFavouritesOpensOneAndRemovesThemUntilEmpty() throws Exception {
        MainActivity main = start();
        // The list shows these favourites in the reverse of the order they were added, so row 0 is
        // 200, row 1 is 103 and row 2 is 101.
        http("POST", "api/favorites/", "publication=101");
        http("POST", "api/favorites/", "publication=103");
        http("POST", "api/favorites/", "publication=200");
        main.findViewById(R.id.tab_favoritos).performClick();
        final FavouritesFragment favourites = shown(main, FavouritesFragment.class);
        idleUntil("the favourites", () -> favourites.rvFavorites.getAdapter().getItemCount() == 3);
        assertEquals("Risas en el bus", text(rows(favourites.rvFavorites).get(1), R.id.tvTitleComicShowCase));
        tap(rows(favourites.rvFavorites).get(1));
        assertEquals(103, shown(main, AboutComicFragment.class).comic.getId());
        back(main);
        shown(main, FavouritesFragment.class);
        tap(rows(favourites.rvFavorites).get(0));
        assertEquals(200, shown(main, CollectionFragment.class).comic.getId());
        back(main);
        shown(main, FavouritesFragment.class);

        longPress(rows(favourites.rvFavorites).get(0));
        assertSame(favourites, top(main));
        confirm(R.string.del_fav, "¿Querés quitar Crónicas del puerto de tus favoritos?");
        idleUntil("two left", () -> favourites.rvFavorites.getAdapter().getItemCount() == 2);
        // After 200 goes, the rows are 103 and then 101. They are captured before the next deletes
        // so that the second long press still hits the 101 row view.
        List<View> rows = rows(favourites.rvFavorites);
        rows.get(0).performLongClick();
        confirm(R.string.del_fav, "¿Querés quitar Risas en el bus de tus favoritos?");
        // Runs the tap on yes, which sends the first delete; the app handles its answer only after
        // the second row is long pressed.
        shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(500);
        rows.get(1).performLongClick();
        confirm(R.string.del_fav, "¿Querés quitar El faro perdido de tus favoritos?");
        idleUntil("the empty view", () -> favourites.emptyLayout.getVisibility() == View.VISIBLE);
        // The server's favourite list must now be exactly an empty results array.
        assertEquals("{\"results\":[]}", get("api/profile/favorite/"));

        AboutComicFragment about = openComicDetail(main, 103);
        tap(about.imgFav);
        idleUntil("the favourite", () -> about.comic.isFavourite());
        back(main);
        // A favourite added from another screen shows up here only after a pull, and the pull also
        // hides the empty view.
        pullToRefresh(favourites.refreshLayoutFavourites);
        idleUntil("the favourite back", () -> favourites.rvFavorites.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, favourites.emptyLayout.getVisibility());
    }

    @Test
    public void downloadStoresTheComicAndDownloadsOpensItInTheReaderOffline() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.tab_usuario).performClick();
        tap(shown(main, UserFragment.class).downloads);
        DownloadFragment downloads = shown(main, DownloadFragment.class);
        // No comic has been downloaded yet, so the list shows its empty view.
        assertEquals(View.VISIBLE, downloads.emptyLayout.getVisibility());
        back(main);

        // download returns the folder recorded for the comic in the signed-in user, and the stored
        // images are looked up inside it.
        File dir = download(main, 101);
        assertTrue(new File(dir, "c_101.jpg").length() > 0);
        assertTrue(new File(dir, "t_0_10100.jpg").length() > 0);
        assertTrue(new File(dir, "f_4_10104.jpg").length() > 0);
        // The saved user in default preferences must record the download folder, which the offline
        // downloads list below depends on.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("user", "").contains(dir.getPath()));

        offline();
        tap(shown(main, UserFragment.class).downloads);
        downloads = shown(main, DownloadFragment.class);
        assertEquals(View.GONE, downloads.emptyLayout.getVisibility());
        Comic read = comicReadFrom(rows(downloads.rvFavorites).get(0));
        assertEquals(101, read.getId());
        // Offline, the reader must get the 5 stored pages, whose image paths point into the
        // download folder.
        assertEquals(5, read.getComicPages().size());
        assertEquals(new File(dir, "f_0_10100.jpg").getPath(), read.getComicPages().get(0).getImage_path());
    }

    @Test
    public void aDownloadedComicOfACollectionOpensItsStoredCopy() throws Exception {
        MainActivity main = start();
        File dir = download(main, 201);
        CollectionFragment collection = openCollection(main);
        // Both the comic's row and the collection's read button must hand the reader the stored
        // copy of 201.
        for (View button : new View[] {rows(collection.rvCollection).get(0), collection.btnReadColection}) {
            Comic read = comicReadFrom(button);
            assertEquals(201, read.getId());
            assertTrue(read.getComicPages().get(0).getImage_path().startsWith(dir.getPath()));
        }
    }

    @Test
    public void aReadingListRowThatShowedACollectionShowsTheComicsRating() throws Exception {
        MainActivity main = start();
        MiRootinksFragmet list = readingList(main, "102", "page=1", "200", "page=1&comic=202");
        // list.comics holds 102 and collection 200, so 1 - comic is the collection's position. The
        // row view is rebound from the collection to 102 and must show the rating.
        int comic = list.comics.indexOf(readingListed(list, 102));
        assertEquals(View.VISIBLE, recycled(list.miRootinksList, 1 - comic, comic).findViewById(R.id.comicrate).getVisibility());
    }

    @Test
    public void offlineTheDetailShowsTheDownloadedCopyAndOtherwiseGivesWayToNoInternet() throws Exception {
        MainActivity main = start();
        download(main, 101);
        // Comic 101 was downloaded, so offline its detail is built from the stored copy. Comic 103
        // and collection 200 were not downloaded, so the no-internet screen replaces them.
        offline();
        AboutComicFragment about = open(main, AboutComicFragment.newInstance(comic(101)), AboutComicFragment.class);
        assertEquals("El faro perdido", about.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, about.downloadedComicOk.getVisibility());
        main.switchContent(AboutComicFragment.newInstance(comic(103)), true);
        shown(main, NoInternetFragment.class);
        main.switchContent(CollectionFragment.newInstance(comic(200)), true);
        shown(main, NoInternetFragment.class);
    }

    @Test
    public void collectionWithoutABookmarkReadsItsFirstComicFromTheStart() throws Exception {
        MainActivity main = start();
        CollectionFragment collection = openCollection(main);
        // With no bookmark, the button reads Leer and hands over the collection's first comic,
        // 201, starting from the beginning.
        assertEquals("Leer", collection.btnReadColection.getText().toString());
        Comic read = comicReadFrom(collection.btnReadColection);
        assertEquals(201, read.getId());
        assertNull(read.getLastPageReaded());
        assertEquals(5, read.getComicPages().size());
    }

    @Test
    public void aFavouriteIsOnlyDroppedWhenTheServerRemovesIt() throws Exception {
        MainActivity main = start();
        http("POST", "api/favorites/", "publication=101");
        main.findViewById(R.id.tab_favoritos).performClick();
        final FavouritesFragment favourites = shown(main, FavouritesFragment.class);
        idleUntil("the favourite", () -> favourites.rvFavorites.getAdapter().getItemCount() == 1);
        // The favourite is removed on the server behind the app's back, so the app's own delete
        // has nothing left to remove, and the row must stay.
        http("DELETE", "api/favorites/101/", null);
        rows(favourites.rvFavorites).get(0).performLongClick();
        confirm(R.string.del_fav, "¿Querés quitar El faro perdido de tus favoritos?");
        idleFor(500);
        assertEquals(1, favourites.rvFavorites.getAdapter().getItemCount());
        assertEquals(View.GONE, favourites.emptyLayout.getVisibility());
    }

    @Test
    public void aCollectionLeftBeforeItsFavouriteIsAnsweredKeepsTheChange() throws Exception {
        MainActivity main = start();
        // The heart is tapped and the screen left before the answer arrives, yet the server's
        // favourite state must still change, first on and then off.
        leaveAfterTapping(main, openCollection(main).imgFav);
        idleUntil("the favourite", () -> get("api/profile/favorite/").contains("\"id\":200"));
        idleFor(300);
        leaveAfterTapping(main, openCollection(main).imgFav);
        idleUntil("the favourite to go", () -> !get("api/profile/favorite/").contains("\"id\":200"));
        idleFor(300);
    }

    // ---- helpers ----

    /** Taps the view and goes back at once, before the app hears the answer. */
    private static void leaveAfterTapping(MainActivity main, View view) {
        // Idling first lets earlier work finish, so only the tap's own answer is still pending
        // when back runs.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        back(main);
    }

    /** Downloads a comic from its detail and returns the folder it went to. */
    private File download(MainActivity main, int id) throws Exception {
        final AboutComicFragment about = openComicDetail(main, id);
        about.downloadComic.performClick();
        // The progress bar is visible while the comic downloads and gone once the done marker
        // shows.
        assertEquals(View.VISIBLE, about.lineProgress.getVisibility());
        idleUntil("the download", () -> about.downloadedComicOk.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, about.lineProgress.getVisibility());
        back(main);
        // The folder path is read from the comic entry stored in the signed-in user.
        return new File(Singleton.getInstance().getUser().getComicByID(id).getDownloaded_path());
    }

    private void offline() {
        // Clearing the active network is what the app sees as being offline in these tests.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private MainActivity start() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        // The token must be stored before cleanLibrary, because cleanup sends its deletes as this
        // account.
        token = Singleton.getInstance().getUser().getAcces_token();
        cleanLibrary();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return main;
    }

    private void shares(View button, Comic comic) {
        tap(button);
        // Sharing starts a chooser that wraps a send intent, and that intent's text must contain
        // the comic's share URL.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(comic.getShare_url()));
    }

    /** Checks the texts of the dialog the app shows and says yes. */
    private void confirm(int title, String message) {
        // Texts are gathered from the whole dialog tree, so the title and message are found
        // whichever views hold them. A failure prints every text that was found.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        texts(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(app.getString(title)));
        assertTrue(texts.toString(), texts.contains(message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private CollectionFragment openCollection(MainActivity main) throws Exception {
        final CollectionFragment collection = open(main, CollectionFragment.newInstance(comic(200)), CollectionFragment.class);
        // The test waits until containerCollection is visible before it reads the collection's
        // fields.
        idleUntil("the collection", () -> collection.containerCollection.getVisibility() == View.VISIBLE);
        return collection;
    }

    private static void texts(View view, List<String> into) {
        // Walks depth first, adding a parent before its children, so a view that is both a
        // TextView and a ViewGroup would be added and then walked.
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    private static <T extends Fragment> T open(MainActivity main, Fragment screen, Class<T> type) throws Exception {
        main.switchContent(screen, true);
        return shown(main, type);
    }

    /** The comic handed to the reader the app starts for a tap on the view. */
    private Comic comicReadFrom(View view) throws Exception {
        // The comic travels to the reader as the serializable extra named "comic".
        return (Comic) readerStartedBy(view).getSerializableExtra("comic");
    }

    private String get(String path) throws Exception {
        return http("GET", path, null);
    }

    /** A direct call to the backend by this test's account. */
    private String http(String method, String path, String form) throws Exception {
        // Uses the token stored by start, which is still null before start runs.
        return http(method, path, token, form);
    }
}
