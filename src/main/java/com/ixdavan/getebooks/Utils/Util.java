package com.ixdavan.getebooks.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.ixdavan.getebooks.Adapters.AuthorAboutAdapter;
import com.thefinestartist.Base;

/**
 * Static helpers shared by the screens: connectivity, keyboard and the forced-update flow.
 */
public class Util {

    /**
     * True while a network is connected or connecting: AuthorAboutAdapter's check.
     */
    public static boolean isOnline() {
        return AuthorAboutAdapter.isOnline();
    }

    /**
     * Hides the soft keyboard shown for v's window. A null view, e.g. getView() of a detached
     * fragment, does nothing.
     */
    public static void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Called when the server asks for a newer app (HTTP 426). It records "update_required" with the
     * installed version, so canEnterApp refuses entry until a newer version is installed, and opens
     * this app's store page. A null context (MainActivity.instance during login) falls back to the
     * application context.
     */
    public static void sendToStore(Context context) {
        if (context == null) {
            context = Base.getContext();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putBoolean("update_required", true)
                .putString("version", new Gson().toJson(getActiveVersionCode(context)))
                .apply();

        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The installed version, read from the package's versionName ("1.0.0" gives 1.0.0). It is 0.0.0
     * when the package info cannot be read.
     */
    public static CustomSemVer getActiveVersionCode(Context context) {
        try {
            return new CustomSemVer(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return new CustomSemVer();
        }
    }

    /**
     * The required update is installed: clears "update_required" and stores version as the new
     * "version".
     */
    public static void setUpdated(CustomSemVer version, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putBoolean("update_required", false)
                .putString("version", new Gson().toJson(version))
                .apply();
    }
}
