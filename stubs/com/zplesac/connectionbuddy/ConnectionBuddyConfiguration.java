package com.zplesac.connectionbuddy;

import android.content.Context;

/**
 * Stand-in for ConnectionBuddy's configuration (not served by the registry): it only carries the
 * application Context that ConnectionBuddy registers its receivers with.
 */
public class ConnectionBuddyConfiguration {
    private final Context context;

    private ConnectionBuddyConfiguration(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public ConnectionBuddyConfiguration build() {
            return new ConnectionBuddyConfiguration(context);
        }
    }
}
