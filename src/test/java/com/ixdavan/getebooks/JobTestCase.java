package com.ixdavan.getebooks;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixdavan.getebooks.Activities.LoginActivity;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Singleton.Singleton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import butterknife.internal.DebouncingOnClickListener;

import backend.BackendServer;

import static org.junit.Assert.assertNotNull;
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

    /** Runs the main looper, with the backend's answers arriving, until the condition holds. */
    protected static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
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

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view to click", view);
        view.performClick();
    }

    /** Signs in with e-mail through LoginActivity and opens the MainActivity it starts. */
    protected MainActivity signIn(String mail, String password) throws Exception {
        final LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.user_mail, mail);
        type(login, R.id.user_password, password);
        click(login, R.id.login_button);
        idleUntil("the login and profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        MainActivity main = launch(MainActivity.class, nextStarted(MainActivity.class));
        idleFor(300);
        return main;
    }
}
