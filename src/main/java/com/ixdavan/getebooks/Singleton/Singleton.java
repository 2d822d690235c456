package com.ixdavan.getebooks.Singleton;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixdavan.getebooks.Activities.MainLoginActivity;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Model.User;
import com.ixdavan.getebooks.Utils.CategorieSingleton;
import com.ixdavan.getebooks.Utils.DestacadosSingleton;
import com.thefinestartist.Base;

/**
 * Holds the signed-in User for the whole app. The user is stored as Gson JSON in the default
 * SharedPreferences, so token, settings, downloads and queued notes survive a restart. Without a
 * session getUser returns an empty User whose access token is null.
 */
public class Singleton {
    private static final String PREF_USER = "user";

    /**
     * A collection's children point back to it through collectionComicFather; Gson cannot write
     * that cycle, so the back reference is left out of the stored JSON.
     */
    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() == Comic.class && f.getName().equals("collectionComicFather");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private static Singleton ourInstance;

    private User user = new User();
    private boolean restored;
    /**
     * Set by logOut and cleared by setUser, so the many 401 handlers that fire together open the
     * login screen once.
     */
    private boolean loggedOut;

    /**
     * On first use with an application context, the stored user is read back.
     */
    public static synchronized Singleton getInstance() {
        if (ourInstance == null) {
            ourInstance = new Singleton();
        }
        if (!ourInstance.restored && Base.getContext() != null) {
            ourInstance.restore(Base.getContext());
        }
        return ourInstance;
    }

    private Singleton() {
    }

    private void restore(Context context) {
        restored = true;
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_USER, null);
        if (json != null) {
            try {
                User stored = gson.fromJson(json, User.class);
                if (stored != null) {
                    user = stored;
                }
            } catch (RuntimeException e) {
                // An unreadable entry is treated as no session.
            }
        }
    }

    public synchronized User getUser() {
        return user;
    }

    /**
     * Replaces the user, as a new login does; the caller saves it once the token is set.
     */
    public synchronized void setUser(User user) {
        this.user = user;
        this.loggedOut = false;
    }

    /**
     * Writes the whole user to the default SharedPreferences.
     */
    public synchronized void save() {
        Context context = Base.getContext();
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_USER, gson.toJson(user))
                .apply();
    }

    /**
     * Forgets the user, here and in storage, and the cached showcase and category lists.
     */
    public synchronized void reset(Context context) {
        if (context == null) {
            context = Base.getContext();
        }
        user = new User();
        restored = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove(PREF_USER).apply();
        DestacadosSingleton.getOurInstance().setResult(null);
        CategorieSingleton.getOurInstance().setResult(null);
    }

    /**
     * Ends the session (also the Facebook one, when the SDK is running) and opens the login screen
     * in a new task, so any context works, including the application's. Further calls do nothing
     * until the next setUser.
     */
    public synchronized void logOut(Context context) {
        if (loggedOut) {
            return;
        }
        loggedOut = true;
        if (context == null) {
            context = Base.getContext();
        }
        reset(context);
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        Intent intent = new Intent(context, MainLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
