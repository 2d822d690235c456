package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for the FinestWebView library (not served by the registry): Builder.show(url) opens the
 * URL with an ACTION_VIEW Intent (the device's browser) instead of an in-app web view.
 */
public class FinestWebView {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** The browser draws its own toolbar, so the colour is not used. */
        public Builder toolbarColor(int color) {
            return this;
        }

        public void show(String url) {
            if (url == null || url.trim().isEmpty()) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w("FinestWebView", "No activity can open " + url, e);
            }
        }
    }
}
