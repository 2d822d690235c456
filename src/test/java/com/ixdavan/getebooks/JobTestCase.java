package com.ixdavan.getebooks;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdavan.getebooks.Activities.LoginActivity;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Activities.MainLoginActivity;
import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.Fragments.AboutComicFragment;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Singleton.Singleton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import butterknife.internal.DebouncingOnClickListener;

import backend.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend replacement runs on a loopback port and the app points at it
 * (started before any app class reads Connector's bases); each test starts signed out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestCase {
    public static final String MAIL = "lector@example.com";
    public static final String PASSWORD = "secreto123";

    static {
        BackendServer.start();
    }

    protected Application app;

    @Before
    public void signedOut() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Singleton.getInstance().reset(app);
        // ButterKnife ignores clicks until the main looper runs the runnable its last click posted;
        // a test that ends before that would leave clicks off for the next one.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /**
     * Runs the main looper, with the backend's answers arriving, until the condition holds. A
     * view the condition reads that is not filled yet (a list without its adapter) counts as not yet.
     */
    protected static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (NullPointerException notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Lets pending requests finish for a while, for checks that something did not happen. */
    protected static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The next activity of the given class the app started, skipping others (an interstitial, say). */
    protected Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && expected.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(expected.getSimpleName() + " not started");
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A user's tap: the main looper runs before and after it, as between two taps (ButterKnife drops a tap in the same pass). */
    protected static void tap(View view) {
        assertNotNull("no view to tap", view);
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** A user's long press: the finger rests on the view past the long-press timeout, then lifts. */
    protected static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitUntilFinishing(final Activity activity) throws Exception {
        idleUntil(activity.getClass().getSimpleName() + " to close", activity::isFinishing);
    }

    protected static void waitForToast(final String text) throws Exception {
        idleUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the e-mail and password into LoginActivity and taps its login button. */
    protected static void submitMailLogin(LoginActivity login, String mail, String password) {
        type(login, R.id.user_mail, mail);
        type(login, R.id.user_password, password);
        tap(login, R.id.login_button);
    }

    /** Signs in with e-mail through LoginActivity and opens the MainActivity it starts. */
    protected MainActivity signIn(String mail, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        submitMailLogin(login, mail, password);
        waitUntilFinishing(login);
        MainActivity main = launch(MainActivity.class, nextStarted(MainActivity.class));
        idleFor(300);
        return main;
    }

    /**
     * A new account of its own, registered through MainLoginActivity's Facebook sign-in, on the MainActivity
     * it opens with the link (or none); what that opening starts is cleared.
     */
    protected MainActivity newAccount(Uri link) throws Exception {
        MainLoginActivity login = launch(MainLoginActivity.class, new Intent(app, MainLoginActivity.class));
        facebookLoggedIn(login);
        waitUntilFinishing(login);
        MainActivity main = launch(MainActivity.class, nextStarted(MainActivity.class).setData(link));
        idleFor(300);
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** Hands MainLoginActivity a new Facebook login, as the Facebook SDK does once the user allows it. */
    protected static void facebookLoggedIn(MainLoginActivity login) throws Exception {
        AccessToken token = new AccessToken("fb-" + UUID.randomUUID(), "app", "user", null, null, null, null, null, null);
        Method loggedIn = MainLoginActivity.class.getDeclaredMethod("onFacebookLoggedIn", LoginResult.class);
        loggedIn.setAccessible(true);
        loggedIn.invoke(login, new LoginResult(token, Collections.<String>emptySet(), Collections.<String>emptySet()));
    }

    /** The screen on top of MainActivity's container. */
    protected static Fragment top(MainActivity main) {
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentById(R.id.containerApp);
    }

    /** Waits until a screen of the type is on top of MainActivity's container and returns it. */
    protected static <T extends Fragment> T shown(final MainActivity main, final Class<T> type) throws Exception {
        idleUntil(type.getSimpleName(), () -> type.isInstance(top(main)));
        return type.cast(top(main));
    }

    /** Back on a pushed screen pops it (Robolectric's Activity.onBackPressed only finishes). */
    protected static void back(MainActivity main) {
        assertTrue(main.getFragmentManager().popBackStackImmediate());
    }

    /** Lays a list out and returns the rows it shows. */
    protected static List<View> rows(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row the list shows for the item at then, in a holder that showed the item at first, as scrolling recycles it. */
    protected static View recycled(RecyclerView list, int first, int then) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A comic that holds only its id, as a link or a list hands it on. */
    protected static Comic comic(int id) {
        Comic comic = new Comic();
        comic.setId(id);
        return comic;
    }

    /** Opens the detail of the comic over MainActivity and waits until the backend's answer shows it. */
    protected static AboutComicFragment openComicDetail(MainActivity main, int id) throws Exception {
        main.switchContent(AboutComicFragment.newInstance(comic(id)), true);
        final AboutComicFragment detail = shown(main, AboutComicFragment.class);
        idleUntil("the comic detail", () -> detail.comic.getKind() != null);
        return detail;
    }

    /** Taps the view and returns the intent of the ReaderActivity the app starts for it. */
    protected Intent readerStartedBy(View view) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        tap(view);
        idleUntil("the reader started", () -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted(ReaderActivity.class);
    }

    /** Opens the comic's detail, taps its read button and returns the intent of the ReaderActivity it starts. */
    protected Intent readFromDetail(MainActivity main, int id) throws Exception {
        return readerStartedBy(openComicDetail(main, id).getView().findViewById(R.id.readComicButton));
    }

    /** Pulls to refresh as the gesture does: the layout shows it refreshing and its listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The signed-in user's token. */
    protected static String token() {
        return Singleton.getInstance().getUser().getAcces_token();
    }

    /** The body of a direct call to the backend, as another client of the account with the token (or none). */
    protected static String http(String method, String path, String token, String form) throws Exception {
        String answer = exchange(method, path, token, form);
        return answer.substring(answer.indexOf("\r\n\r\n") + 4);
    }

    /** The status code of such a call. */
    protected static int httpStatus(String method, String path, String token, String form) throws Exception {
        return Integer.parseInt(exchange(method, path, token, form).split(" ")[1]);
    }

    /** A plain HTTP/1.1 exchange (HttpURLConnection refuses PATCH): the whole answer, headers first. */
    private static String exchange(String method, String path, String token, String form) throws Exception {
        URL url = new URL(System.getProperty("getebooks.server"));
        byte[] body = (form == null ? "" : form).getBytes("UTF-8");
        try (Socket socket = new Socket(url.getHost(), url.getPort())) {
            OutputStream out = socket.getOutputStream();
            out.write((method + " /" + path + " HTTP/1.1\r\nHost: " + url.getHost() + "\r\nConnection: close\r\n"
                    + (token == null ? "" : "Authorization: Token " + token + "\r\n")
                    + "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length
                    + "\r\n\r\n").getBytes("UTF-8"));
            out.write(body);
            out.flush();
            return new String(readAll(socket.getInputStream()), "UTF-8");
        }
    }

    /** What the signed-in user's call GETs from the backend, as JSON. */
    protected static JsonObject getJson(String path) throws Exception {
        return new JsonParser().parse(http("GET", path, token(), null)).getAsJsonObject();
    }

    /** Waits until the backend holds the user's setting, then lets the app settle. */
    protected static void settingSent(final String key, final String value) throws Exception {
        idleUntil(key, () -> value.equals(getJson("api/profile/").getAsJsonObject("settings").get(key).getAsString()));
        idleFor(100);
    }

    protected static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) all.write(buf, 0, n);
            return all.toByteArray();
        } finally {
            in.close();
        }
    }
}
