/*
 * Drives the sign-in screens end to end under Robolectric against a backend that prints, instead
 * of sending, the codes it mails or texts. A tee on System.out, set before the class and undone
 * after it, copies every printed byte into a shared buffer, and codeFor pulls the latest code for
 * a marker from it. The job tests walk the launcher, mail and Facebook login, password recovery,
 * SMS PIN and logout, checking toasts, started intents, the Singleton user and the stored "user"
 * preference. The rule tests cover refused input, a failing server, a rejected token, a forced
 * update and reloading the saved user; those that swap static state by reflection restore it in
 * finally blocks.
 */
package com.ixdavan.getebooks.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdavan.getebooks.Fragments.DestacadosFragment;
import com.ixdavan.getebooks.Fragments.UserFragment;
import com.ixdavan.getebooks.JobTestCase;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.OfflineComment;
import com.ixdavan.getebooks.Model.User;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.PremiumSingleton;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in jobs, each run from its first screen the way a user runs it, against the backend
 * replacement. The codes the backend "mails" or "texts" are read from its log, as a user reads them.
 */
public class SignInJobsTest extends JobTestCase {

    /** Everything the backend prints while these tests run, still going to the console too. */
    private static final ByteArrayOutputStream inbox = new ByteArrayOutputStream();
    /**
     * The real System.out, kept so every byte still reaches the console and so stopReading can put
     * it back.
     */
    private static PrintStream console;

    @BeforeClass
    public static void readTheBackendsLog() {
        // Captured before replacing System.out; taken afterwards it would be the tee itself, and
        // each write would call itself.
        console = System.out;
        // Each byte goes to the console first, then into the inbox under its lock, so writers and
        // codeFor never touch the buffer at the same time; autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (inbox) {
                    inbox.write(b);
                }
            }
        }, true));
    }

    @AfterClass
    public static void stopReading() {
        // Without this the static inbox would keep collecting the output of every later test class
        // in the same JVM.
        System.setOut(console);
    }

    /** Waits for the latest code the backend printed after the given marker text. */
    private static String codeFor(final String marker) throws Exception {
        // A one-element array because the anonymous Callable can only capture effectively final
        // locals; it carries the match back out.
        final String[] code = new String[1];
        idleUntil("the code for " + marker, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String log;
                synchronized (inbox) {
                    log = inbox.toString();
                }
                // The marker is quoted so the dots of a mail and the plus of a phone number match
                // literally, and the loop keeps the last match, so a newer code wins over an older
                // one for the same marker. With "SMS code for +59899123456: 4821" in the log, the
                // group is "4821".
                Matcher m = Pattern.compile(Pattern.quote(marker) + ": (\\d+)").matcher(log);
                while (m.find()) {
                    code[0] = m.group(1);
                }
                return code[0] != null;
            }
        });
        return code[0];
    }

    /**
     * The buffer holds everything printed since the last reset, so clearing it before asking for a
     * code keeps codeFor from returning one printed by an earlier step.
     */
    private static void clearInbox() {
        synchronized (inbox) {
            inbox.reset();
        }
    }

    /**
     * The saved session is the string stored under "user" in the default preferences; null means
     * no user is saved.
     */
    private String storedUser() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("user", null);
    }

    // ---- the jobs ----

    @Test
    public void mailLoginFromTheLauncherOpensHomeWithTheProfile() throws Exception {
        MainLoginActivity start = launch(MainLoginActivity.class, new Intent(app, MainLoginActivity.class));
        tap(start, R.id.login_mail_button);
        final LoginActivity login = launch(LoginActivity.class, nextStarted(LoginActivity.class));
        submitMailLogin(login, MAIL, PASSWORD);
        waitUntilFinishing(login);

        Singleton singleton = Singleton.getInstance();
        assertNotNull(singleton.getUser().getAcces_token());
        assertEquals("Lector", singleton.getUser().getName());
        assertFalse(singleton.getUser().isPremium());
        // The new token and the name appearing in the stored JSON show the session was persisted
        // as well as set in memory.
        assertTrue(storedUser().contains(singleton.getUser().getAcces_token()));
        assertTrue(storedUser().contains("\"name\":\"Lector\""));
        MainActivity main = launch(MainActivity.class, nextStarted(MainActivity.class));
        // The short idle lets the home screen attach its first fragment before top is read.
        idleFor(300);
        assertTrue(top(main) instanceof DestacadosFragment);
    }

    @Test
    public void facebookLoginRegistersLoadsTheProfileAndOpensHome() throws Exception {
        MainLoginActivity start = launch(MainLoginActivity.class, new Intent(app, MainLoginActivity.class));
        tap(start, R.id.facebook_button);
        // LoginManager asks the Facebook activity for a login; the service itself can't answer here.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(start).getNextStartedActivityForResult();
        assertNotNull("LoginManager started no login", asked);
        assertEquals("com.facebook.FacebookActivity", asked.intent.getComponent().getClassName());

        // What the Facebook activity hands back on success: its request with a granted token.
        Bundle extras = asked.intent.getBundleExtra(constant("REQUEST_KEY"));
        // The request and the result keys are private constants of LoginFragment, read by name
        // through constant.
        Object request = extras.getParcelable(constant("EXTRA_REQUEST"));
        String fbToken = "fb-" + UUID.randomUUID();
        AccessToken token = new AccessToken(fbToken, app.getString(R.string.facebook_app_id), "fb-user-1",
                Arrays.asList("public_profile", "email"), null, null, null, new Date(), new Date());
        // LoginClient.Result and its createTokenResult factory are not public, so they are looked
        // up by name and made accessible; the Parcelable it builds is what the login screen reads
        // back under RESULT_KEY.
        Class<?> resultType = Class.forName("com.facebook.login.LoginClient$Result");
        Method create = resultType.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        Intent data = new Intent().putExtra(constant("RESULT_KEY"), (android.os.Parcelable) create.invoke(null, request, token));
        // Handing RESULT_OK back to the launcher lets the SDK's callback run and the app exchange
        // the granted token with the backend.
        shadowOf(start).receiveResult(asked.intent, Activity.RESULT_OK, data);

        waitUntilFinishing(start);
        String access = Singleton.getInstance().getUser().getAcces_token();
        assertNotNull(access);
        assertTrue(storedUser().contains(access));
        nextStarted(MainActivity.class);
    }

    /**
     * Reads a private static String of LoginFragment by reflection; a renamed field makes
     * getDeclaredField throw.
     */
    private static String constant(String name) throws Exception {
        Field f = LoginFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(null);
    }

    @Test
    public void recoveredCodeResetsThePassword() throws Exception {
        final String newPassword = "nuevaClave1";
        // The finally block puts PASSWORD back on MAIL whatever fails, since the other tests sign
        // in with MAIL and PASSWORD.
        try {
            resetPassword(newPassword);
            assertEquals(app.getString(R.string.pwd_change), ShadowToast.getTextOfLatestToast());
            signIn(MAIL, newPassword);
            // The session of the successful sign-in is dropped first, so the null-token check in
            // assertLoginRefused refers only to the refused attempt.
            Singleton.getInstance().reset(app);
            assertLoginRefused(MAIL, PASSWORD);
        } finally {
            // Clears any session left by the try block before the recovery that restores the old
            // password.
            Singleton.getInstance().reset(app);
            resetPassword(PASSWORD);
        }
    }

    /** LoginActivity recover_button -> RecoverPasswordActivity -> mailed code -> ResetPasswordActivity. */
    private void resetPassword(String password) throws Exception {
        // The code is read from the whole log, so earlier codes for the same mail must go first.
        clearInbox();
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        tap(login, R.id.recover_button);
        RecoverPasswordActivity recover = launch(RecoverPasswordActivity.class, nextStarted(RecoverPasswordActivity.class));
        type(recover, R.id.user_mail, MAIL);
        tap(recover, R.id.send_button);
        waitUntilFinishing(recover);
        assertEquals("Codigo enviado", ShadowToast.getTextOfLatestToast());
        Intent next = nextStarted(ResetPasswordActivity.class);
        // The recovery screen passes the mail on to the reset screen as the "mail" extra.
        assertEquals(MAIL, next.getStringExtra("mail"));
        // Read only after the recovery screen finished, by which point the backend has printed the
        // code it "mailed".
        String code = codeFor("password reset code for " + MAIL);
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class, next);
        type(reset, R.id.code_received, code);
        type(reset, R.id.password, password);
        tap(reset, R.id.send_button);
        waitUntilFinishing(reset);
    }

    /**
     * A refused login must clear both fields, leave the screen open and leave the user without a
     * token.
     */
    private void assertLoginRefused(String mail, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        submitMailLogin(login, mail, password);
        waitForToast("Ocurrio un error, verifique sus datos y vuelva a intentarlo");
        assertEquals("", ((EditText) login.findViewById(R.id.user_mail)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.user_password)).getText().toString());
        assertFalse(login.isFinishing());
        assertNull(Singleton.getInstance().getUser().getAcces_token());
    }

    @Test
    public void smsPinValidatesThePhoneAndReopensHome() throws Exception {
        signIn(MAIL, PASSWORD);
        String before = Singleton.getInstance().getUser().getAcces_token();
        // Clears the created flag on PremiumSingleton before the paywall screen is launched, as
        // noPaywallShown does in the subscription tests.
        PremiumSingleton.getInstance().setCreated(false);
        SuscriptionActivity paywall = launch(SuscriptionActivity.class, new Intent(app, SuscriptionActivity.class));
        tap(paywall, R.id.validate_button);
        PhoneValidation phone = launch(PhoneValidation.class, nextStarted(PhoneValidation.class));
        clearInbox();
        ((EditText) ((ViewGroup) phone.findViewById(R.id.phone)).getChildAt(1)).setText("099 123 456");
        tap(phone, R.id.continuar);
        Intent next = nextStarted(PhoneValidationPin.class);
        assertEquals("+59899123456", next.getStringExtra("msisdn"));
        String pin = codeFor("SMS code for +59899123456");
        PhoneValidationPin pinScreen = launch(PhoneValidationPin.class, next);
        type(pinScreen, R.id.sms_code, pin);
        // Drains every intent queued so far, so the wait below only sees what the PIN screen
        // starts after the tap.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the PIN screen starts counts
        }
        tap(pinScreen, R.id.continuar);
        idleUntil("MainActivity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in the queue, so the wait consumes nothing.
                Intent i = shadowOf(app).peekNextStartedActivity();
                return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
            }
        });
        // A validated phone gives the user a new access token.
        assertFalse(before.equals(Singleton.getInstance().getUser().getAcces_token()));
    }

    @Test
    public void logOutFromTheUserTabForgetsTheUser() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        tap(main, R.id.tab_usuario);
        idleFor(300);
        assertTrue(top(main) instanceof UserFragment);
        tap(main, R.id.log_out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        Intent i = nextStarted(MainLoginActivity.class);
        // The login screen replaces the whole task, so no screen of the old session stays behind
        // it.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(Singleton.getInstance().getUser().getAcces_token());
        assertNull(storedUser());
    }

    // ---- the rules and error paths they rest on ----

    @Test
    public void mailLoginRefusesBadInputInOrderThenAWrongPassword() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Each row holds a mail, a password and the name of the expected string resource. The rows
        // follow the order of the checks: no mail, a mail without an at sign, no password, then a
        // five-character password below the minimum.
        String[][] cases = {{"", "", "email_required"}, {"lector", "", "email_valid"},
                {MAIL, "", "pwd_required"}, {MAIL, "12345", "pwd_min_charact"}};
        for (String[] c : cases) {
            submitMailLogin(login, c[0], c[1]);
            idleFor(200);
            // The resource id is looked up from its name at runtime, so the table can hold names.
            int text = app.getResources().getIdentifier(c[2], "string", app.getPackageName());
            assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
        }
        assertNull(Singleton.getInstance().getUser().getAcces_token());
        // Valid-looking input that the backend refuses must end the same way as bad input.
        assertLoginRefused(MAIL, "secreto124");
    }

    @Test
    public void aSignInRequestThatFailsStopsTheSpinnerAndSaysSo() throws Exception {
        // The sign-in calls go to a server that answers 500, then to the same one stopped.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> {
            // Status 500 with a two-byte body, the length matching "{}".
            ex.sendResponseHeaders(500, 2);
            ex.getResponseBody().write("{}".getBytes("UTF-8"));
            ex.close();
        });
        failing.start();
        // PROXY_APP is the base URL Connector sends requests to; it is pointed at the failing
        // server and restored in finally, or later tests would call a dead port.
        Field proxy = Connector.class.getDeclaredField("PROXY_APP");
        proxy.setAccessible(true);
        Object backend = proxy.get(null);
        // The server was bound to port 0, so the port the system picked is read back here.
        proxy.set(null, "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
            MainLoginActivity start = launch(MainLoginActivity.class, new Intent(app, MainLoginActivity.class));
            // In the first pass the server answers 500 and both paths show the generic error; the
            // stop at the end of that pass makes the second pass fail to connect, which shows the
            // no-connection message.
            for (String message : new String[]{"Ups hubo un error,intentelo mas tarde",
                    "No hay conexión a internet. Verifique su conexión y vuelva a intentarlo"}) {
                ShadowToast.reset();
                submitMailLogin(login, MAIL, PASSWORD);
                waitForToast(message);
                // The spinner must be hidden again once the failed request returns.
                assertEquals(View.INVISIBLE, login.spinKit.getVisibility());
                ShadowToast.reset();
                facebookLoggedIn(start);
                waitForToast(message);
                failing.stop(0);
            }
            // A failed sign-in leaves both screens open for another try.
            assertFalse(login.isFinishing() || start.isFinishing());
        } finally {
            proxy.set(null, backend);
        }
    }

    @Test
    public void recoveryRefusesAnEmptyOrUnknownMailAndAWrongCode() throws Exception {
        RecoverPasswordActivity recover = launch(RecoverPasswordActivity.class, new Intent(app, RecoverPasswordActivity.class));
        tap(recover, R.id.send_button);
        idleFor(100);
        // An empty mail is refused here after only a short idle, while the unknown mail below
        // waits for the backend's answer.
        assertEquals("Ingrese mail valido", ShadowToast.getTextOfLatestToast());
        type(recover, R.id.user_mail, "nadie@example.com");
        tap(recover, R.id.send_button);
        waitForToast("Mail no registrado");
        assertFalse(recover.isFinishing());
        // An unknown mail starts no reset screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The reset screen needs the mail extra the recovery screen would pass.
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class,
                new Intent(app, ResetPasswordActivity.class).putExtra("mail", MAIL));
        type(reset, R.id.code_received, "");
        type(reset, R.id.password, "otraClave1");
        tap(reset, R.id.send_button);
        idleFor(100);
        assertEquals("Verifique campos para enviar el codigo", ShadowToast.getTextOfLatestToast());
        // A code of the right field but wrong value is refused by the backend with invalid_field,
        // and the screen stays open.
        type(reset, R.id.code_received, "no-code");
        tap(reset, R.id.send_button);
        waitForToast(app.getString(R.string.invalid_field));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void aWrongSmsPinIsRefused() throws Exception {
        PhoneValidationPin pin = launch(PhoneValidationPin.class,
                new Intent(app, PhoneValidationPin.class).putExtra("msisdn", "+59899000000"));
        type(pin, R.id.sms_code, "x");
        tap(pin, R.id.continuar);
        waitForToast("Ingresaste un PIN inválido");
        // A refused PIN starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aRejectedTokenLogsOut() throws Exception {
        // A token the backend rejects is saved as the current session before the home screen
        // opens.
        Singleton.getInstance().getUser().setAcces_token("revoked-token");
        Singleton.getInstance().save();
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        idleUntil("the login screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rejection clears both the stored preference and the in-memory token before the
                // login screen starts.
                return storedUser() == null && Singleton.getInstance().getUser().getAcces_token() == null;
            }
        });
        nextStarted(MainLoginActivity.class);
    }

    @Test
    public void aRequiredUpdateSendsSignInToTheStoreUntilTheAppIsNewer() throws Exception {
        // With update_required set and a stored version of 1.0.0, both sign-in buttons open the
        // store listing instead of a sign-in screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("update_required", true)
                .putString("version", "{\"major\":1,\"minor\":0,\"patch\":0}").commit();
        MainLoginActivity start = launch(MainLoginActivity.class, new Intent(app, MainLoginActivity.class));
        for (int button : new int[]{R.id.facebook_button, R.id.login_mail_button}) {
            tap(start, button);
            idleFor(100);
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        }
        // Each tap started exactly one intent, the store one.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the stored version lowered to 0.9.0 the mail button opens LoginActivity and
        // update_required reads false afterwards.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("version", "{\"major\":0,\"minor\":9,\"patch\":0}").commit();
        tap(start, R.id.login_mail_button);
        nextStarted(LoginActivity.class);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("update_required", true));
    }

    @Test
    public void theSavedUserIsReadBackAfterARestart() throws Exception {
        signIn(MAIL, PASSWORD);
        User user = Singleton.getInstance().getUser();
        // The colour is set without a hash; the reloaded value is expected to be "#BE1522".
        user.getUserSettings().setReader_background("BE1522");
        // Gson's JsonParser reads the single-quoted JSON leniently; only the inner comic 201 is
        // saved as downloaded.
        Comic collection = new Comic(new JsonParser().parse(
                "{'id':200,'kind':'collection','name':'Saga','publications':[{'id':201,'kind':'comic','name':'Uno'}]}")
                .getAsJsonObject());
        user.getDownloadedComics().add(collection.getPublications().get(0));
        OfflineComment note = new OfflineComment();
        note.setMessage("nota sin red");
        note.setPage_id(10101);
        user.getOfflineComments().add(note);
        JsonObject stat = new JsonObject();
        stat.addProperty("page", 10102);
        user.getStatsToSend().add(stat);
        Singleton.getInstance().save();

        // Nulling ourInstance makes the next getInstance build a fresh singleton from what was
        // saved; assertNotSame proves the user was read back, not reused.
        Field instance = Singleton.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        User back = Singleton.getInstance().getUser();
        assertNotSame(user, back);
        assertEquals(user.getAcces_token(), back.getAcces_token());
        assertEquals("#BE1522", back.getUserSettings().getReader_background());
        assertEquals("Uno", back.getComicByID(201).getName());
        assertEquals("nota sin red", back.getOfflineComments().get(0).getMessage());
        assertEquals(10101, back.getOfflineComments().get(0).getPage_id());
        // JsonObject equality compares contents, so the reloaded stat equals the one saved.
        assertEquals(stat, back.getStatsToSend().get(0));
    }
}
