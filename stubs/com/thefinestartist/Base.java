package com.thefinestartist;

import android.content.Context;

/**
 * Stand-in for the thefinestartist utils' Base (not served by the registry): holds the application
 * Context that ContextUtil and ServiceUtil use. The Application calls initialize(this) in onCreate.
 */
public class Base {
    private static Context context;

    public static void initialize(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context getContext() {
        return context;
    }
}
