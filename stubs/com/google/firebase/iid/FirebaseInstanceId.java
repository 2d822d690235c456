package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.thefinestartist.Base;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (not served by the registry): one non-empty push token for this
 * install, kept in SharedPreferences when Base holds a Context, else in memory for the process.
 */
public class FirebaseInstanceId {
    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        Context context = Base.getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String stored = prefs.getString(KEY_TOKEN, "");
            if (stored.isEmpty()) {
                prefs.edit().putString(KEY_TOKEN, token).apply();
            } else {
                token = stored;
            }
        }
        return token;
    }
}
