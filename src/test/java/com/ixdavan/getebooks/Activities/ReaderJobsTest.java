/*
 * Robolectric tests that drive ReaderActivity against the backend. Each test signs in or
 * registers, opens a comic's detail, and builds the reader from the intent that the detail's read
 * button starts. It then acts through the pager, page fragments, page strip, pin list and the
 * helper activities the reader opens, and checks both the views and the backend's JSON via http
 * and getJson. readFrom stores the reader's controller in a field that close later uses to tear it
 * down. Services the reader starts are taken from the application shadow and run by runService,
 * which steps the main looper until the service stops itself. Tests that change backend data undo
 * it in finally blocks.
 */
package com.ixdavan.getebooks.Activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.ixdavan.getebooks.Adapters.SlidePagerAdapter;
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Fragments.CollectionFragment;
import com.ixdavan.getebooks.Fragments.ComicPageFragment;
import com.ixdavan.getebooks.JobTestCase;
import com.ixdavan.getebooks.Model.User;
import com.ixdavan.getebooks.Model.userSettings;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Service.LastPageUpdaterService;
import com.ixdavan.getebooks.Service.UpdatePageStats;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.PremiumSingleton;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader's jobs, from a comic opened the way the app opens it, against the backend. */
public class ReaderJobsTest extends JobTestCase {
    /**
     * Holds only the reader most recently built by readFrom, so close and manual teardown affect
     * that reader alone.
     */
    ActivityController<ReaderActivity> controller;

    @Before
    public void noReaderNorPaywallOpen() {
        // The header and footer animations of earlier tests would still run on this one's clock.
        ValueAnimator.clearAllAnimations();
        // Clears the static reader instance so a reader from an earlier test isn't seen here.
        ReaderActivity.instance = null;
        // lockedPagesOfADemoOpenThePaywall sets this back to false after its reader opens.
        PremiumSingleton.getInstance().setCreated(true);
    }

    static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the header and footer animations end. */
    static void animate() {
        // Moves the looper clock on 500 ms, running every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Starts the reader that a click on the button opens. */
    ReaderActivity readFrom(View button) throws Exception {
        // setup() takes the activity through create, start, resume and visible before the
        // animations are left to end.
        controller = Robolectric.buildActivity(ReaderActivity.class, readerStartedBy(button)).setup();
        animate();
        return controller.get();
    }

    ReaderActivity read(MainActivity main, int id) throws Exception {
        return readFrom(openComicDetail(main, id).getView().findViewById(R.id.readComicButton));
    }

    void close(ReaderActivity reader) {
        // Clears earlier started services so that started() afterwards sees only those the closing
        // reader starts.
        shadowOf(app).clearStartedServices();
        reader.findViewById(R.id.closeReaderButton).performClick();
        idle();
        // The click only finishes the reader, so the rest of its lifecycle is driven here through
        // the stored controller.
        controller.pause().stop().destroy();
    }

    Intent started(Class<? extends Service> type) {
        // Takes the head of the started-services queue, so callers must ask for services in the
        // order the app started them.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs a service as the system does, started with each intent before any answer: Ion answers a
     * service's request only while the system lists the service as running, which ends once it
     * stops itself. The main looper runs a task at a time until then.
     */
    static void runService(Intent... intents) throws Exception {
        // The service class comes from the first intent; every intent passed is delivered to that
        // same instance.
        ServiceController<? extends Service> started = Robolectric.buildService(
                Class.forName(intents[0].getComponent().getClassName()).asSubclass(Service.class), intents[0]).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = intents[0].getComponent();
        ShadowActivityManager system = shadowOf((ActivityManager) started.get().getSystemService(Context.ACTIVITY_SERVICE));
        // Replaces the whole running list with this one service.
        system.setServices(Collections.singletonList(running));
        // Start ids count up from 1 and every command is delivered before any looper task runs, so
        // a service started twice sees both intents before the first answer.
        for (int i = 0; i < intents.length; i++) started.withIntent(intents[i]).startCommand(0, i + 1);
        // A 15-second wall-clock limit; the assertion fails if the service hasn't stopped itself
        // by then.
        long end = System.currentTimeMillis() + 15000;
        while (!shadowOf(started.get()).isStoppedBySelf()) {
            assertTrue("the service to stop", System.currentTimeMillis() < end);
            // When the looper is idle, answers may still be on other threads, so it sleeps 20 ms;
            // otherwise it runs exactly one task and checks again.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Emptied so that no later request finds the service listed as running.
        system.setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
    }

    static View page(ReaderActivity reader, int position) {
        // Only fragments held by the support fragment manager are searched, so a position whose
        // page isn't held throws AssertionError.
        for (android.support.v4.app.Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (f instanceof ComicPageFragment && f.getArguments().getInt("position") == position) return f.getView();
        }
        throw new AssertionError("no page " + position);
    }

    /** The page strip's number for a position, as its adapter binds it. */
    static View cell(ReaderActivity reader, int position) {
        // Builds and binds a fresh holder outside the strip's RecyclerView; clicking the returned
        // view runs what the adapter bound for that position.
        SlidePagerAdapter.PageHolder holder = reader.adapter.createViewHolder(reader.recyclerBotton, 0);
        reader.adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.index_comic);
    }

    static void turn(ReaderActivity reader, int position) {
        reader.pager.setCurrentItem(position);
        idle();
    }

    static void note(ReaderActivity reader, String text) {
        reader.commentEdittext.setText(text);
        reader.findViewById(R.id.saveNotes).performClick();
        // Moves the clock on 100 ms so the save's posted work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Deletes the note in the given row of the reader's pin list. */
    static void deleteFromPin(ReaderActivity reader, int row) {
        ListView pin = reader.slidingRecyclerView;
        // Builds the row's view from the pin adapter and clicks its delete button, without any
        // on-screen list layout.
        pin.getAdapter().getView(row, null, pin).findViewById(R.id.delete_comment).performClick();
    }

    static JsonArray notesOf101() throws Exception {
        // Each result is a page object with an "annotations" array, which clearNotesOf101 walks.
        return getJson("api/annotations/?publication=101").getAsJsonArray("results");
    }

    static void clearNotesOf101() throws Exception {
        for (JsonElement page : notesOf101()) {
            for (JsonElement note : page.getAsJsonObject().getAsJsonArray("annotations")) {
                // Deletes every note of comic 101 one by one, by id, with the signed-in token.
                http("DELETE", "api/annotations/" + note.getAsJsonObject().get("id").getAsInt() + "/", token(), null);
            }
        }
    }

    @Test
    public void readerOpensAtTheBookmarkTurnsByTheStripAndATapTogglesTheChrome() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        // With the bookmark at page 2, the reader opens at pager index 2 and its title shows
        // "3/6": the position plus one, over the page count.
        http("PUT", "api/bookmark/101/", token(), "page=2");
        try {
            ReaderActivity reader = read(main, 101);
            assertEquals(6, reader.pager.getAdapter().getCount());
            assertEquals(2, reader.pager.getCurrentItem());
            assertEquals("3/6", reader.comicTitleReader.getText().toString());
            // Whatever the starting state, one tap flips the header and a second tap restores it.
            boolean shown = reader.headerVisible;
            page(reader, 2).findViewById(R.id.contentImage).performClick();
            animate();
            assertEquals(!shown, reader.headerVisible);
            page(reader, 2).findViewById(R.id.contentImage).performClick();
            animate();
            assertEquals(shown, reader.headerVisible);
            // Clicking strip cell 4 turns the pager to index 4, so the title becomes "5/6".
            cell(reader, 4).performClick();
            idle();
            assertEquals(4, reader.pager.getCurrentItem());
            assertEquals("5/6", reader.comicTitleReader.getText().toString());
        } finally {
            http("DELETE", "api/bookmark/101/", token(), null);
        }
    }

    @Test
    public void lockedPagesOfADemoOpenThePaywall() throws Exception {
        ReaderActivity reader = read(signIn(MAIL, PASSWORD), 102);
        // Set only after the reader opened.
        PremiumSingleton.getInstance().setCreated(false);
        // Demo 102 has 3 pages, and only the last one, index 2, shows the subscription layout.
        assertEquals(3, reader.pager.getAdapter().getCount());
        turn(reader, 2);
        assertEquals(View.VISIBLE, page(reader, 2).findViewById(R.id.subsription_layout).getVisibility());
        assertEquals(View.GONE, page(reader, 1).findViewById(R.id.subsription_layout).getVisibility());

        // Cleared so that nextStarted finds the paywall opened by the swipe and not an older
        // activity.
        shadowOf(app).clearNextStartedActivities();
        long t = SystemClock.uptimeMillis();
        // A right-to-left swipe, from x 600 to x 200 over 40 ms, on the last demo page must open
        // the paywall.
        reader.pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
        reader.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 400, 0));
        reader.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 400, 0));
        nextStarted(SuscriptionActivity.class);
        cell(reader, 5).performClick();
        nextStarted(SuscriptionActivity.class);
        // Neither the swipe nor strip cell 5 moves the pager off index 2.
        assertEquals(2, reader.pager.getCurrentItem());
    }

    @Test
    public void allPagesReturnsTheTappedPageAndTheReaderTurnsThere() throws Exception {
        ReaderActivity reader = read(signIn(MAIL, PASSWORD), 101);
        reader.findViewById(R.id.viewAllPages).performClick();
        Intent asked = nextStarted(AllPagesActivity.class);
        // Launched with the intent the reader asked for, so its result can be handed back to the
        // reader.
        AllPagesActivity all = launch(AllPagesActivity.class, asked);
        GridView grid = all.findViewById(R.id.screens_all_pages_grid);
        assertEquals(5, grid.getAdapter().getCount());
        TextView number = grid.getAdapter().getView(3, null, grid).findViewById(R.id.pageNumber);
        assertEquals(app.getColor(R.color.pf_white), number.getCurrentTextColor());
        // Clicking cell 3 finishes the activity with a result; handing that result to the reader
        // turns the pager to index 3.
        grid.performItemClick(null, 3, 0);
        assertTrue(all.isFinishing());
        shadowOf(reader).receiveResult(asked, Activity.RESULT_OK, shadowOf(all).getResultIntent());
        assertEquals(3, reader.pager.getCurrentItem());
    }

    @Test
    public void notesAreSavedShownByThePinListedByPageAndDeleted() throws Exception {
        final ReaderActivity reader = read(signIn(MAIL, PASSWORD), 101);
        try {
            note(reader, "Buen comienzo");
            // Each saved note adds one row to the pin list; idleUntil waits for the backend
            // answer.
            idleUntil("the first note", () -> reader.slidingRecyclerView.getAdapter().getCount() == 1);
            note(reader, "Otra nota");
            idleUntil("the second note", () -> reader.slidingRecyclerView.getAdapter().getCount() == 2);
            assertEquals("Nota guardada!", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, reader.annotationImage.getVisibility());
            reader.annotationImage.performClick();
            assertEquals(View.VISIBLE, reader.slidingRecyclerView.getVisibility());

            // The notes were saved on page 0. The reader is turned to page 3 so that returning to
            // index 0 proves the notes list moved it.
            turn(reader, 3);
            reader.findViewById(R.id.viewAnotations).performClick();
            Intent asked = nextStarted(AnottationsActivity.class);
            AnottationsActivity notes = launch(AnottationsActivity.class, asked);
            ExpandableListView list = notes.findViewById(R.id.screens_anottations_list);
            final ExpandableListAdapter byPage = list.getExpandableListAdapter();
            idleUntil("the page's group", () -> byPage.getGroupCount() == 1);
            assertEquals(3, byPage.getChildrenCount(0));
            // Child 2 of the page's single group is the second note, "Otra nota".
            View second = byPage.getChildView(0, 2, false, null, list);
            assertEquals("Otra nota", ((TextView) second.findViewById(R.id.commentText)).getText().toString());
            second.findViewById(R.id.deleteComment).performClick();
            idleUntil("the note gone", () -> byPage.getChildrenCount(0) == 2);
            // Clicking a note finishes the notes activity with its page as the result, here index
            // 0.
            byPage.getChildView(0, 0, false, null, list).performClick();
            assertTrue(notes.isFinishing());
            shadowOf(reader).receiveResult(asked, Activity.RESULT_OK, shadowOf(notes).getResultIntent());
            assertEquals(0, reader.pager.getCurrentItem());

            // Back in the reader, the pin list must reload to the one remaining note.
            idleUntil("the reader's notes reloaded", () -> reader.slidingRecyclerView.getAdapter().getCount() == 1);
            deleteFromPin(reader, 0);
            idleUntil("the pin hidden", () -> reader.annotationImage.getVisibility() == View.GONE);
            // Deleting the last note from the pin hides the pin image and leaves no notes on the
            // backend.
            assertEquals(0, notesOf101().size());
        } finally {
            clearNotesOf101();
        }
    }

    @Test
    public void offlineNotesOnADownloadedComicAreQueuedAndSentOnceOnline() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        final User user = Singleton.getInstance().getUser();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Page ids here are 10100 plus the pager position, so 10101 is the page at index 1.
        http("POST", "api/annotations/", token(), "page=10101&comment=Del%20servidor");
        try {
            AboutComicFragment detail = openComicDetail(main, 101);
            detail.getView().findViewById(R.id.downloadComic).performClick();
            idleUntil("the download", () -> user.getComicByID(101) != null);
            View read = detail.getView().findViewById(R.id.readComicButton);
            // Opened and closed once while online, after the download, before the network is cut.
            close(readFrom(read));

            // With no active network the reader works from the downloaded copy.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            ReaderActivity reader = readFrom(read);
            assertEquals(5, reader.pager.getAdapter().getCount());
            SubsamplingScaleImageView stored = page(reader, 0).findViewById(R.id.contentImage);
            idleUntil("the stored page drawn", stored::hasImage);
            // The empty note is queued too, so three notes are offline. Deleting row 2 removes
            // "Sin red 2" and leaves "Sin red 1" at index 1.
            note(reader, "");
            note(reader, "Sin red 1");
            note(reader, "Sin red 2");
            assertEquals(3, user.getOfflineComments().size());
            assertEquals(3, reader.slidingRecyclerView.getAdapter().getCount());
            deleteFromPin(reader, 2);
            assertEquals(2, user.getOfflineComments().size());
            assertEquals("Sin red 1", user.getOfflineComments().get(1).getMessage());
            turn(reader, 1);
            // Row 0 on page 1 is the server's note; deleting it offline adds one entry to the
            // delete queue.
            deleteFromPin(reader, 0);
            assertEquals(1, user.getDelete_comments().size());

            shadowOf(connectivity).setActiveNetworkInfo(network);
            // Once the network is back, onResume sends both queues.
            main.onResume();
            idleUntil("the queues sent", () -> user.getOfflineComments().isEmpty() && user.getDelete_comments().isEmpty());
            JsonArray pages = notesOf101();
            assertEquals(1, pages.size());
            // Only page 10100 (index 0) still has notes, because the server note on 10101 was
            // deleted. The second of its annotations is "Sin red 1".
            assertEquals(10100, pages.get(0).getAsJsonObject().get("page").getAsInt());
            assertEquals("Sin red 1", pages.get(0).getAsJsonObject().getAsJsonArray("annotations")
                    .get(1).getAsJsonObject().get("comment").getAsString());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            clearNotesOf101();
        }
    }

    @Test
    public void aNoteOfAComicNotDownloadedIsDeletedFromTheNotesListOfflineAndQueued() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        http("POST", "api/annotations/", token(), "page=10101&comment=Del%20servidor");
        try {
            final ReaderActivity reader = read(main, 101);
            // Waits until the reader's page at index 1 holds 2 comments.
            idleUntil("the note", () -> reader.comic.getComicPages().get(1).getAnnotations().getComments().size() == 2);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            reader.findViewById(R.id.viewAnotations).performClick();
            AnottationsActivity notes = launch(AnottationsActivity.class, nextStarted(AnottationsActivity.class));
            ExpandableListView list = notes.findViewById(R.id.screens_anottations_list);
            list.getExpandableListAdapter().getChildView(0, 1, false, null, list).findViewById(R.id.deleteComment).performClick();
            // Deleting offline on a comic that isn't downloaded empties the list at once and
            // queues one delete.
            assertEquals(0, list.getExpandableListAdapter().getGroupCount());
            assertEquals(1, Singleton.getInstance().getUser().getDelete_comments().size());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            clearNotesOf101();
        }
    }

    @Test
    public void readerSettingsAreSentKeptAndAppliedBackInTheReader() throws Exception {
        ReaderActivity reader = read(signIn(MAIL, PASSWORD), 101);
        String token = token();
        try {
            reader.findViewById(R.id.configurationReader).performClick();
            Intent asked = nextStarted(SettingsActivity.class);
            final SettingsActivity settings = launch(SettingsActivity.class, asked);
            idleUntil("the sessions", () -> settings.deviceList.getAdapter().getItemCount() > 0);
            // The last session listed is this device's.
            assertEquals(Connector.getDeviceName(), settings.deviceArrayList.get(settings.deviceArrayList.size() - 1).getName());

            settings.findViewById(R.id.color_2).performClick();
            // Each change is checked with settingSent for its key and value. color_2 sends FFFFFF,
            // which the user keeps as "#FFFFFF".
            settingSent("reader_background", "FFFFFF");
            ((Switch) settings.findViewById(R.id.rotation_switch)).setChecked(true);
            settingSent("reader_rotation", "true");
            ((Switch) settings.findViewById(R.id.width_adjust_switch)).setChecked(true);
            settingSent("reader_fixed_width", "true");
            ((Switch) settings.findViewById(R.id.notification_switch)).setChecked(false);
            settingSent("notifications", "false");
            userSettings kept = Singleton.getInstance().getUser().getUserSettings();
            assertEquals("#FFFFFF", kept.getReader_background());
            assertTrue(kept.isReader_rotation_bloqued() && kept.isWidh_adjust() && !kept.isNotifications());

            settings.onBackPressed();
            // Back finishes the settings with a result. Handing it to the reader applies a white
            // background and, with rotation locked, portrait orientation.
            shadowOf(reader).receiveResult(asked, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
            assertEquals(Color.WHITE, ((ColorDrawable) reader.activityReader.getBackground()).getColor());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
        } finally {
            // Puts the profile settings back to the values the other tests expect.
            http("PATCH", "api/profile/settings/", token,
                    "reader_background=000000&reader_rotation=false&notifications=true&reader_fixed_width=false");
        }
    }

    @Test
    public void closingSendsThePageViewsAndTheLastPageAndMiRootinksShowsIt() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        main.bottomBar.selectTabAtPosition(2);
        idleFor(300);
        // The top fragment after selecting tab 2 is the list later expected to show the comic's
        // title.
        final Fragment rootinks = top(main);
        try {
            ReaderActivity reader = read(main, 101);
            // Opening at 0, then turning to 1, 3, 1, 0 and 1 records 6 views: index 0 twice, 1
            // three times, 3 once. These are sent as ids 10100, 10101 and 10103.
            for (int position : new int[]{1, 3, 1, 0, 1}) turn(reader, position);
            assertEquals(6, reader.getReadedPages().size());
            close(reader);
            assertFalse("the auto-hide loop outlives the reader", reader.handler.hasCallbacks(reader.runnable));
            // peek leaves the service queued, so started() below can still take it.
            String sent = shadowOf(app).peekNextStartedService().getStringExtra("pagesObject");
            assertEquals("[{\"id\":10100,\"views\":2},{\"id\":10101,\"views\":3},{\"id\":10103,\"views\":1}]",
                    new JsonParser().parse(sent).getAsJsonObject().get("pages").toString());
            // Page stats must be taken before the last-page service, in the order close started
            // them.
            runService(started(UpdatePageStats.class));
            runService(started(LastPageUpdaterService.class));
            idleUntil("Mi Rootinks", () -> "El faro perdido".equals(
                    ((TextView) rootinks.getView().findViewById(R.id.tv_title)).getText().toString()));
            assertTrue(Singleton.getInstance().getUser().getStatsToSend().isEmpty());
            // The bookmark becomes 1, the page the reader was closed on.
            assertEquals(1, getJson("api/publications/101/").getAsJsonObject("account").get("book_mark").getAsInt());
        } finally {
            http("DELETE", "api/bookmark/101/", token(), null);
        }
    }

    @Test
    public void statsBatchesNotTakenWith201StayQueuedTheNextResumeSendsThemAndARestartStops() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        final User user = Singleton.getInstance().getUser();
        String token = user.getAcces_token();
        String batch = "{\"pages\":[{\"id\":10100,\"views\":2}],\"date\":\"2018-01-01 10:00:00\"}";
        String next = "{\"pages\":[{\"id\":10101,\"views\":1}],\"date\":\"2018-01-01 10:05:00\"}";
        // An unusable token makes the backend refuse both batches, so the service keeps them
        // queued.
        user.setAcces_token("caducado");
        // Two readers closed before the first answer start the service twice.
        runService(new Intent(app, UpdatePageStats.class).putExtra("pagesObject", batch),
                new Intent(app, UpdatePageStats.class).putExtra("pagesObject", next));
        String queued = user.getStatsToSend().toString();
        assertTrue(queued, user.getStatsToSend().size() == 2 && queued.contains(batch) && queued.contains(next));
        user.setAcces_token(token);
        main.onResume();
        // With the real token restored, onResume sends both queued batches.
        idleUntil("the batches sent", () -> user.getStatsToSend().isEmpty());
        // After its process died the system restarts the sticky service with no intent.
        UpdatePageStats restarted = Robolectric.buildService(UpdatePageStats.class).create().get();
        // A null intent with start id 1 must still end with the service stopping itself.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void theRatePageSendsTheRatingAndTheDetailShowsIt() throws Exception {
        AboutComicFragment detail = openComicDetail(newAccount(null), 201);
        ReaderActivity reader = readFrom(detail.getView().findViewById(R.id.readComicButton));
        turn(reader, 4);
        View rate = page(reader, 4);
        // Comic 201 opened from its own detail is outside any collection, so its rate page at
        // index 4 hides the collection block.
        assertEquals(View.GONE, rate.findViewById(R.id.collection_layout).getVisibility());
        ((SimpleRatingBar) rate.findViewById(R.id.starAbout)).setRating(4);
        rate.findViewById(R.id.rateButton).performClick();
        idleUntil("the thanks", () -> "¡Gracias por calificar!".equals(ShadowToast.getTextOfLatestToast()));
        // The rating reaches the open detail's stars and the backend's score for 201.
        assertEquals(4, ((SimpleRatingBar) detail.getView().findViewById(R.id.starAbout)).getRating(), 0);
        assertEquals(4, getJson("api/publications/201/").getAsJsonObject("account").get("score").getAsInt());
    }

    @Test
    public void inACollectionTheRatePageLeavesOrContinuesWithTheNextComicWhoseLastPageIsSent() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        main.switchContent(CollectionFragment.newInstance(comic(200)), true);
        // Waits for collection 200 to list its 3 comics; its read button opens 201.
        idleUntil("the collection", () -> CollectionFragment.instance != null
                && CollectionFragment.instance.getComicShowCaseAdapter() != null
                && CollectionFragment.instance.getComicShowCaseAdapter().getItemCount() == 3);
        View read = CollectionFragment.instance.getView().findViewById(R.id.btn_readColection);
        try {
            ReaderActivity reader = readFrom(read);
            assertEquals(201, reader.comic.getId());
            turn(reader, 4);
            assertEquals("Crónicas del puerto", ((TextView) page(reader, 4).findViewById(R.id.collection_name)).getText().toString());
            page(reader, 4).findViewById(R.id.backCollection_button).performClick();
            assertTrue(reader.isFinishing());
            // The reader is finished but still exists, so its lifecycle is ended before the button
            // opens a new one.
            controller.pause().stop().destroy();

            final ReaderActivity next = readFrom(read);
            turn(next, 4);
            page(next, 4).findViewById(R.id.continueReadinb_button).performClick();
            // Continue loads comic 202, which has 2 pages, into the same reader.
            idleUntil("the next comic", () -> next.comic.getId() == 202);
            assertEquals(2, next.pager.getAdapter().getCount());
            turn(next, 1);
            close(next);
            runService(started(UpdatePageStats.class));
            runService(started(LastPageUpdaterService.class));
            // The last-page service stores the bookmark on the collection as an object holding the
            // comic and page, here {"comic":202,"page":1}.
            idleUntil("the collection's bookmark", () -> "{\"comic\":202,\"page\":1}".equals(
                    getJson("api/publications/200/").getAsJsonObject("account").get("book_mark").toString()));
        } finally {
            http("DELETE", "api/bookmark/200/", token(), null);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewScreenshotIsReplacedByTheLogo() throws Exception {
        ReaderActivity reader = read(signIn(MAIL, PASSWORD), 101);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_1.png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // A screenshot row is inserted in the media store, and its DATA column gives the file path
        // to write.
        Uri added = reader.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor row = reader.getContentResolver().query(added, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File shot = new File(row.getString(0));
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), "page".getBytes("UTF-8"));
        // The media store tells its observers of the new image.
        reader.getContentResolver().notifyChange(added, null);
        // The file is read back after the change notice; its content must now decode to exactly
        // the logo drawable.
        byte[] png = Files.readAllBytes(shot.toPath());
        Bitmap written = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(written.sameAs(BitmapFactory.decodeResource(reader.getResources(), R.drawable.logo)));
    }
}
