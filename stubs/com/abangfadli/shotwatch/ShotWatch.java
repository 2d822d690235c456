/*
 * register and unregister are idempotent; each change queries images newest first and checks only
 * the top row, a path equal to lastPath is dropped under the object's lock, and the listener then
 * runs outside that lock on the thread the Handler-less observer is called on.
 */
package com.abangfadli.shotwatch;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Stand-in for the ShotWatch library (not served by the registry): while registered, a ContentObserver
 * on MediaStore's external images reports each newly added image whose path or name says
 * "screenshot" to the listener, once per path.
 */
public class ShotWatch {
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
    private final ContentResolver contentResolver;
    private final Listener listener;
    private final ContentObserver observer;
    private boolean registered;
    private String lastPath;

    public interface Listener {
        void onScreenShotTaken(ScreenshotData screenshotData);
    }

    public ShotWatch(ContentResolver contentResolver, Listener listener) {
        this.contentResolver = contentResolver;
        this.listener = listener;
        this.observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewImage(uri);
            }

            @Override
            public void onChange(boolean selfChange) {
                checkNewImage(null);
            }
        };
    }

    public void register() {
        if (!registered) {
            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            contentResolver.unregisterContentObserver(observer);
            registered = false;
        }
    }

    /** Looks at the changed image, or at the newest one when the change names no single image. */
    private void checkNewImage(Uri uri) {
        String last = uri == null ? null : uri.getLastPathSegment();
        boolean single = last != null && last.matches("[0-9]+");
        Cursor cursor;
        try {
            cursor = contentResolver.query(single ? uri : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            return; // storage permission not granted
        }
        if (cursor == null) {
            return;
        }
        String path = null;
        String name = null;
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
                name = cursor.getString(1);
            }
        } finally {
            cursor.close();
        }
        String seen = ((path == null ? "" : path) + " " + (name == null ? "" : name)).toLowerCase(Locale.ROOT);
        synchronized (this) {
            if (path == null || !seen.contains("screenshot") || path.equals(lastPath)) {
                return;
            }
            lastPath = path;
        }
        listener.onScreenShotTaken(new ScreenshotData(path));
    }
}
