/*
 * End-to-end Robolectric tests of the profile area reached from MainActivity's user tab: the user
 * screen, editing the name and avatar, changing the password, reader settings and device sessions,
 * About, and the feedback form. Each test signs in through LoginActivity against the loopback
 * backend from JobTestCase, then drives the screens with taps and waits with idleUntil, because
 * the backend's answers arrive asynchronously on the main looper. Results are read from the
 * fragment on top of MainActivity's container, from Singleton's user, or from the backend itself
 * through direct HTTP calls. Tests that change the shared account restore it in a finally block,
 * so later tests start from the name "Lector", the original password and default settings.
 */
package com.ixdavan.getebooks.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixdavan.getebooks.Activities.LoginActivity;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.JobTestCase;
import com.ixdavan.getebooks.Model.userSettings;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends JobTestCase {

    @Test
    public void profileShowsTheAccountAndPullToRefreshLoadsItAgain() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        final UserFragment user = openUser(main);
        idleUntil("the name", textIs(user.userName, "Lector"));
        // A premium block of height zero next to a taller free block means the account is shown as
        // a free one.
        assertEquals(0, user.premium.getLayoutParams().height);
        assertTrue(user.free.getLayoutParams().height > 0);
        // Read once here so the finally block can restore the account with the same session.
        String token = token();
        try {
            // The change is made on the backend as another client would make it, so only the
            // refresh can bring it into the app; the form is URL-encoded, so %20 is a space.
            http("PATCH", "api/profile/", token, "name=Otro%20nombre");
            http("PATCH", "api/profile/settings/", token, "reader_rotation=true");
            pullToRefresh(user.refreshLayoutUser);
            idleUntil("the new name", textIs(user.userName, "Otro nombre"));
            // The backend's reader_rotation setting arrives in the local user as
            // isReader_rotation_bloqued.
            assertTrue(Singleton.getInstance().getUser().getUserSettings().isReader_rotation_bloqued());
            assertFalse(user.refreshLayoutUser.isRefreshing());
        } finally {
            // Runs even when an assertion failed, because every test signs in to this same account
            // and expects the name "Lector".
            http("PATCH", "api/profile/", token, "name=Lector");
            http("PATCH", "api/profile/settings/", token, "reader_rotation=false");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileSendsTheNameAndUploadsTheAvatarPickedFromTheGallery() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        final UserFragment user = openUser(main);
        idleUntil("the name", textIs(user.userName, "Lector"));
        try {
            // Opening the editor fills userNameEdit with the current name.
            tap(user.editProfile);
            assertEquals(View.VISIBLE, user.editProfileView.getVisibility());
            assertEquals("Lector", user.userNameEdit.getText().toString());
            user.userNameEdit.setText("Lectora");
            // Tapping discardChangesEdit saves the edit here: the shown name becomes "Lectora" and
            // the edit view hides.
            tap(user.discardChangesEdit);
            idleUntil("the new name", textIs(user.userName, "Lectora"));
            assertEquals(View.GONE, user.editProfileView.getVisibility());

            tap(user.editProfile);
            // A file that is no image is passed over, and the photo picked next is taken.
            File notAnImage = new File(app.getCacheDir(), "notes.png");
            FileOutputStream text = new FileOutputStream(notAnImage);
            text.write("no es una imagen".getBytes("UTF-8"));
            text.close();
            // BUTTON_NEGATIVE picks the gallery, whose intent is ACTION_GET_CONTENT; receiveResult
            // answers that exact started intent with the text file.
            shadowOf(main).receiveResult(pickSource(main, user, DialogInterface.BUTTON_NEGATIVE, Intent.ACTION_GET_CONTENT),
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
            idleUntil("the file handed over", () -> user.imageFilePath != null);
            // Nothing was written as item.jpg in imageDir, the file uploadAndCheck waits for, so
            // the later check sees only the real photo.
            assertFalse(new File(app.getDir("imageDir", Context.MODE_PRIVATE), "item.jpg").exists());
            Intent pick = pickSource(main, user, DialogInterface.BUTTON_NEGATIVE, Intent.ACTION_GET_CONTENT);
            // An 800 by 600 PNG that decodes, unlike the text file above.
            File photo = photo(new File(app.getCacheDir(), "photo.png"));
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            uploadAndCheck(user);
        } finally {
            // Only the name is restored; the uploaded avatar stays on the account.
            http("PATCH", "api/profile/", token(), "name=Lector");
        }
    }

    @Test
    public void changePasswordAcceptsTheRightCurrentOneAndTheNewOneThenLogsIn() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        tap(openUser(main).changePassword);
        ChangePasswordFragment screen = (ChangePasswordFragment) top(main);
        screen.currentPassword.setText(PASSWORD);
        screen.newPassword.setText("nueva-clave");
        screen.newPasswordRepeat.setText("nueva-clave");
        tap(screen.changePasswordButton);
        try {
            waitForToast(main.getString(R.string.pwd_success_change));
            // Gives the app time to pop the screen after the success toast.
            idleFor(100);
            assertTrue(top(main) instanceof UserFragment);
            // A fresh sign-in with the new password proves the backend accepted the change.
            signIn(MAIL, "nueva-clave");
        } finally {
            // token() now holds the session from the last sign-in; setting the password back keeps
            // PASSWORD valid for the other tests.
            http("POST", "api/change_password/", token(), "current_password=nueva-clave&new_password=" + PASSWORD);
        }
    }

    @Test
    public void configurationSendsAndKeepsEachSettingAndClosesAnotherSession() throws Exception {
        // Two extra sessions for the device list; only the tablet's token is kept, to prove later
        // that its session was closed.
        String otherToken = loginElsewhere("Otra tableta");
        loginElsewhere("Otro teléfono");
        MainActivity main = signIn(MAIL, PASSWORD);
        String token = token();
        final ConfigurationFragment config = openConfiguration(main);
        try {
            tap(config.color2);
            // Waits until the backend's profile settings hold the value; the background is stored
            // there without a leading hash.
            settingSent("reader_background", "FFFFFF");
            tap(config.rotationSwitch);
            settingSent("reader_rotation", "true");
            tap(config.widthSwitch);
            settingSent("reader_fixed_width", "true");
            tap(config.notificationSwitch);
            settingSent("notifications", "false");
            idleUntil("the settings kept", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Singleton's copy keeps the colour as "#FFFFFF", with the hash the backend
                    // value lacks.
                    userSettings kept = Singleton.getInstance().getUser().getUserSettings();
                    return "#FFFFFF".equals(kept.getReader_background()) && kept.isReader_rotation_bloqued()
                            && kept.isWidh_adjust() && !kept.isNotifications();
                }
            });

            final RecyclerView list = config.deviceList;
            idleUntil("the other devices", rowShown(list, "Otro teléfono", true));
            int rows = list.getAdapter().getItemCount();
            // The phone's row is taken before the first delete, so the second tap lands on a view
            // from the same layout pass.
            View phone = rowOf(list, "Otro teléfono");
            rowOf(list, "Otra tableta").findViewById(R.id.delete_device).performClick();
            // The second tap comes before the app handles the first answer.
            Thread.sleep(500);
            phone.findViewById(R.id.delete_device).performClick();
            idleUntil("the rows to go", rowShown(list, "Otro teléfono", false));
            // Both rows go, so the count drops by two.
            assertEquals(rows - 2, list.getAdapter().getItemCount());
            // The tablet's token is refused with 401, so its session was closed on the backend,
            // not just hidden.
            assertEquals(401, httpStatus("GET", "api/profile/", otherToken, null));

            back(main);
            // A fresh ConfigurationFragment must show the kept values: color1 drawn white, as
            // picked with color2, and each switch as set.
            ConfigurationFragment again = openConfiguration(main);
            assertEquals(Color.WHITE, ((ColorDrawable) again.color1.getDrawable()).getColor());
            assertTrue(again.rotationSwitch.isChecked());
            assertTrue(again.widthSwitch.isChecked());
            assertFalse(again.notificationSwitch.isChecked());
        } finally {
            // Puts all four settings back to their defaults in one PATCH.
            http("PATCH", "api/profile/settings/", token,
                    "reader_background=000000&reader_rotation=false&reader_fixed_width=false&notifications=true");
        }
    }

    @Test
    public void aboutShowsTheVersionRatesAndOpensThePagesAndSuggestions() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        tap(openUser(main).about);
        AboutFragment about = (AboutFragment) top(main);
        assertEquals("1.0.0 (1)", about.versionCode.getText().toString());
        tap(about.txtRateStore);
        // The rating dialog is the latest one Robolectric saw shown.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        assertTrue(rate.isShowing());
        rate.dismiss();
        tap(about.privacy);
        // started() skips any other intents the tap started until it finds an ACTION_VIEW.
        assertEquals("https://help.bookstore.example/privacy.html", started(main, Intent.ACTION_VIEW).getDataString());
        tap(about.txtTermesAndConditions);
        assertEquals("https://help.bookstore.example/terms_google.html", started(main, Intent.ACTION_VIEW).getDataString());
        tap(about.txtSugerencias);
        assertTrue(top(main) instanceof SugerenciasFragment);
    }

    @Test
    public void feedbackIsSentThanksAndGoesBack() throws Exception {
        final MainActivity main = signIn(MAIL, PASSWORD);
        SugerenciasFragment screen = openFeedback(main);
        // The counter starts at 350 and counts down the typed characters: "Más cómics de ciencia
        // ficción" has 29, so 350 - 29 = 321.
        assertEquals("350", screen.lenghtText.getText().toString());
        screen.feedbackText.setText("Más cómics de ciencia ficción");
        assertEquals("321", screen.lenghtText.getText().toString());
        tap(screen.sendFeedBack);
        waitForToast("Gracias por su sugerencia,la tendremos en cuenta!");
        // After a successful send, the empty layout shows and the field is cleared before the
        // screen goes back to About.
        assertEquals(View.VISIBLE, screen.emptyLayout.getVisibility());
        assertEquals("", screen.feedbackText.getText().toString());
        idleUntil("the way back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(main) instanceof AboutFragment;
            }
        });
    }

    // ---- rules and error paths ----

    @Test
    public void changePasswordRefusesInOrderThenAWrongCurrentPasswordAlsoOnceLeft() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        tap(openUser(main).changePassword);
        ChangePasswordFragment screen = (ChangePasswordFragment) top(main);
        // Each row holds current, new and repeated password, then the name of the string resource
        // the expected toast shows; the rows follow the order the rules are checked in, and
        // "abc12" with 5 characters is refused as too short. Only the last case reaches the
        // backend, which refuses the wrong current password.
        String[][] cases = {
                {"", "", "", "pwd_required"},
                {PASSWORD, "", "", "pwd_required2"},
                {PASSWORD, "nueva-clave", "", "pwd_required3"},
                {PASSWORD, "abc", "abd", "pwd_match"},
                {PASSWORD, "abc12", "abc12", "pwd_min_charact"},
                {"equivocada", "nueva-clave", "nueva-clave", "pwd_incorrect"}};
        for (String[] c : cases) {
            // Clears the last toast so a case cannot pass on the toast of the one before it.
            ShadowToast.reset();
            screen.currentPassword.setText(c[0]);
            screen.newPassword.setText(c[1]);
            screen.newPasswordRepeat.setText(c[2]);
            tap(screen.changePasswordButton);
            // Turns the resource name into its id, so the expected text comes from the app's own
            // strings.
            int id = app.getResources().getIdentifier(c[3], "string", app.getPackageName());
            waitForToast(app.getString(id));
        }
        assertTrue(top(main) instanceof ChangePasswordFragment);
        // The fields still hold the last case, so the late answer is another refusal; the user
        // screen must stay on top after going back.
        leaveBeforeTheAnswer(main, screen.changePasswordButton, UserFragment.class);
    }

    @Test
    public void profileOfflineHidesTheRowsThatNeedTheNetwork() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        // With no active network the app sees itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserFragment user = openUser(main);
        assertEquals(View.GONE, user.about.getVisibility());
        assertEquals(View.GONE, user.changePassword.getVisibility());
        assertEquals(View.GONE, user.editProfile.getVisibility());
        assertEquals(View.VISIBLE, user.configuration.getVisibility());
        // The name comes from the stored user, with no request.
        assertEquals("Lector", user.userName.getText().toString());
        pullToRefresh(user.refreshLayoutUser);
        // Offline, the refresh ends at once instead of waiting for an answer.
        assertFalse(user.refreshLayoutUser.isRefreshing());
    }

    @Test
    public void aCameraPhotoGoesThroughThePickersFileProvider() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        UserFragment user = openUser(main);
        tap(user.editProfile);
        // BUTTON_POSITIVE picks the camera; the output Uri of the capture intent must come from
        // the picker's FileProvider authority.
        Intent capture = pickSource(main, user, DialogInterface.BUTTON_POSITIVE, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ixdavan.getebooks.multipicker.fileprovider", output.getAuthority());
    }

    @Test
    public void theImageSourceIsOfferedOnlyWhenBothPermissionsAreGranted() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        UserFragment user = openUser(main);
        tap(user.editProfile);
        // First answer: camera denied and storage granted; second: both granted.
        int[][] answers = {{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED},
                {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}};
        for (int[] answer : answers) {
            tap(user.headerUserImageEdit);
            // Builds the DexterActivity the tap started, so it can be handed the permission
            // answer.
            DexterActivity asking = Robolectric.buildActivity(DexterActivity.class,
                    started(main, DexterActivity.class.getName())).setup().get();
            asking.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, answer);
            shadowOf(Looper.getMainLooper()).idle();
            // No dialog may appear after the first answer; after the second, the source dialog
            // shows.
            assertEquals(answer[0] == PackageManager.PERMISSION_GRANTED, ShadowDialog.getLatestDialog() != null);
        }
    }

    @Test
    public void closingThisDevicesSessionRemovesItsRow() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        final RecyclerView list = openConfiguration(main).deviceList;
        idleUntil("the sessions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        final int rows = list.getAdapter().getItemCount();
        // The test takes the last row as this device's own session.
        View own = rowAt(list, rows - 1);
        tap(own.findViewById(R.id.delete_device));
        idleUntil("the row to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == rows - 1;
            }
        });
    }

    @Test
    public void feedbackRefusesAnEmptyMessageKeepsOneThatFailedAndLetsTheUserLeaveBeforeTheAnswer() throws Exception {
        MainActivity main = signIn(MAIL, PASSWORD);
        SugerenciasFragment screen = openFeedback(main);
        tap(screen.sendFeedBack);
        // An empty message is refused locally with a toast.
        assertEquals("No hay nada para comentar", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        // Within 300 ms nothing was sent: the empty layout stays hidden and the screen stays.
        assertEquals(View.GONE, screen.emptyLayout.getVisibility());
        assertTrue(top(main) instanceof SugerenciasFragment);
        // With the server out of reach (its address a closed port) the send fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Connector's static base is swapped by reflection and put back in the finally block, so
        // later requests reach the backend again.
        Field server = Connector.class.getDeclaredField("SERVER_URL_DEVELOP");
        server.setAccessible(true);
        Object backend = server.get(null);
        server.set(null, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        try {
            screen.feedbackText.setText("Más mangas");
            tap(screen.sendFeedBack);
            waitForToast("Algo salio mal");
        } finally {
            server.set(null, backend);
        }
        // A failed send keeps the typed message for another try.
        assertEquals("Más mangas", screen.feedbackText.getText().toString());
        // Sent again.
        leaveBeforeTheAnswer(main, screen.sendFeedBack, AboutFragment.class);
    }

    @Test
    public void feedbackAndANewPasswordThatEndInTheBackgroundLeaveTheirScreensOnReturn() throws Exception {
        // Signs in by hand instead of with signIn, to keep the ActivityController that can pause,
        // stop and restart MainActivity.
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        submitMailLogin(login, MAIL, PASSWORD);
        waitUntilFinishing(login);
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        final MainActivity main = opened.get();
        SugerenciasFragment screen = openFeedback(main);
        screen.feedbackText.setText("Más mangas");
        tap(screen.sendFeedBack);
        waitForToast("Gracias por su sugerencia,la tendremos en cuenta!");
        // After saving instance state and stopping, the activity is in the background when the way
        // back comes due.
        opened.pause().saveInstanceState(new Bundle()).stop();
        // Waits 2.5 s in the background, long enough here for the delayed return to About to come
        // due while stopped.
        idleFor(2500);
        opened.restart().resume();
        // On return the feedback screen is left and About is on top.
        idleUntil("the way back", () -> top(main) instanceof AboutFragment);

        back(main);
        tap(((UserFragment) top(main)).changePassword);
        ChangePasswordFragment change = (ChangePasswordFragment) top(main);
        change.currentPassword.setText(PASSWORD);
        change.newPassword.setText("nueva-clave");
        change.newPasswordRepeat.setText("nueva-clave");
        // Idles first so ButterKnife accepts the click; performClick without a second idle lets
        // the activity stop before the answer arrives.
        shadowOf(Looper.getMainLooper()).idle();
        change.changePasswordButton.performClick();
        opened.pause().saveInstanceState(new Bundle()).stop();
        try {
            waitForToast(main.getString(R.string.pwd_success_change));
            opened.restart().resume();
            // The password screen is left on return, with the user screen on top.
            idleUntil("the way back", () -> top(main) instanceof UserFragment);
        } finally {
            http("POST", "api/change_password/", token(), "current_password=nueva-clave&new_password=" + PASSWORD);
        }
    }

    // ---- helpers ----

    private static UserFragment openUser(MainActivity main) throws Exception {
        // Opens the user tab and waits 200 ms for its fragment to be shown.
        tap(main.findViewById(R.id.tab_usuario));
        idleFor(200);
        return (UserFragment) top(main);
    }

    private static ConfigurationFragment openConfiguration(MainActivity main) throws Exception {
        // Opens the user tab first, then its configuration row.
        tap(openUser(main).configuration);
        return (ConfigurationFragment) top(main);
    }

    private static SugerenciasFragment openFeedback(MainActivity main) throws Exception {
        // Goes user tab, then About, then suggestions.
        tap(openUser(main).about);
        tap(((AboutFragment) top(main)).txtSugerencias);
        return (SugerenciasFragment) top(main);
    }

    /** The next activity started with the action or for the class; others are skipped. */
    private static Intent started(Activity main, String actionOrClass) {
        // Takes started intents one by one and drops the ones that don't match, so a later call
        // cannot see them again; it fails with an AssertionError when none matches.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (actionOrClass.equals(next.getAction())
                    || next.getComponent() != null && actionOrClass.equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("nothing started for " + actionOrClass);
    }

    /** Grants the permissions, taps the avatar and chooses a source in the dialog; returns the picker's intent. */
    /** The user sends, then goes back before the answer arrives; the screen under it stays shown. */
    private static void leaveBeforeTheAnswer(MainActivity main, View send, Class<?> under) throws Exception {
        // Idles first so the click is not dropped, clicks without idling, goes back at once, then
        // gives the answer 1000 ms to arrive.
        shadowOf(Looper.getMainLooper()).idle();
        send.performClick();
        back(main);
        idleFor(1000);
        assertTrue(under.isInstance(top(main)));
    }

    /**
     * Grants camera and storage on the application, so tapping the avatar goes straight to the
     * source dialog; the button picks camera or gallery and the picker's intent is returned.
     */
    private Intent pickSource(MainActivity main, UserFragment user, int button, String action) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(user.headerUserImageEdit);
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(source.getButton(button));
        return started(main, action);
    }

    /** Writes a small photo, as the camera or the gallery would. */
    private static File photo(File file) throws Exception {
        // A plain red 800 by 600 bitmap; PNG is lossless, so the quality of 100 does not change
        // the bytes.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Waits for the picked image in the edit view, saves, and checks the avatar is stored, served and shown. */
    private void uploadAndCheck(final UserFragment user) throws Exception {
        // The picked image, scaled and saved by the app, lands as item.jpg in the private
        // imageDir.
        final File sent = new File(app.getDir("imageDir", Context.MODE_PRIVATE), "item.jpg");
        idleUntil("the picked image scaled and saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.length() > 0;
            }
        });
        // The avatar URL before saving, to see when the upload has replaced it.
        final String before = Singleton.getInstance().getUser().getUrl_image();
        // The save button also uploads the picked image.
        tap(user.discardChangesEdit);
        idleUntil("the uploaded avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !before.equals(Singleton.getInstance().getUser().getUrl_image());
            }
        });
        // The bytes served at the new URL must equal the saved file byte for byte.
        assertArrayEquals(readAll(new FileInputStream(sent)), readAll(new URL(Singleton.getInstance().getUser().getUrl_image()).openStream()));
        idleUntil("the avatar shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The avatar has loaded once the header no longer holds the ColorDrawable
                // placeholder.
                return !(user.headerUserImage.getDrawable() instanceof ColorDrawable);
            }
        });
    }

    private static Callable<Boolean> textIs(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compared as a string, since getText can return a styled CharSequence.
                return text.equals(view.getText().toString());
            }
        };
    }

    private static Callable<Boolean> rowShown(final RecyclerView list, final String name, final boolean shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True when the row's presence matches shown, so one helper waits both for a row
                // to appear and for it to go.
                return (rowOf(list, name) != null) == shown;
            }
        };
    }

    private static View rowOf(RecyclerView list, String name) {
        // Lays out and scans each position, matching the device_name text; null when the list has
        // no adapter or no row matches.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.device_name)).getText().toString())) return row;
        }
        return null;
    }

    private static View rowAt(RecyclerView list, int position) {
        // A 1000 by 100000 exact size lays out every row at once, so findViewByPosition finds any
        // position without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Signs in on another device by calling the backend directly; returns that session's token. */
    private static String loginElsewhere(String device) throws Exception {
        // Posts the email login form straight to the backend with its own device name; names and
        // mail are URL-encoded, and the token is read from the access_token field of the JSON
        // answer.
        String answer = http("POST", "api/v2/login/email/", null, "service_id=24&hardware_id=x&push_token=p&device_name="
                + URLEncoder.encode(device, "UTF-8") + "&email=" + URLEncoder.encode(MAIL, "UTF-8") + "&password=" + PASSWORD);
        return new JsonParser().parse(answer).getAsJsonObject().get("access_token").getAsString();
    }
}
