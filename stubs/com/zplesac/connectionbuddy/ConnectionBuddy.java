/*
 * Receivers are keyed by object but the cached state by the object's class name, so two live
 * instances of one class share a cache and only the first to see a change is told of it;
 * unregistering leaves the cache, so re-registering reports nothing until the state differs.
 */
package com.zplesac.connectionbuddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener;
import com.zplesac.connectionbuddy.models.ConnectivityEvent;
import com.zplesac.connectionbuddy.models.ConnectivityState;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ConnectionBuddy library (not served by the registry). A registered object gets a
 * CONNECTIVITY_ACTION receiver whose listener hears only real changes against the last state that was
 * reported to that object (the "network cache", kept by the object's class). When no state is cached,
 * as after clearNetworkCache, registering reports the current state at once. Used on the main thread.
 */
public class ConnectionBuddy {
    private static final ConnectionBuddy INSTANCE = new ConnectionBuddy();
    private ConnectionBuddyConfiguration configuration;
    private final Map<Object, BroadcastReceiver> receivers = new HashMap<>();
    private final Map<String, ConnectivityState> lastStates = new HashMap<>();

    public static ConnectionBuddy getInstance() {
        return INSTANCE;
    }

    public void init(ConnectionBuddyConfiguration configuration) {
        this.configuration = configuration;
    }

    public void registerForConnectivityEvents(final Object object, final ConnectivityChangeListener listener) {
        if (receivers.containsKey(object)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifyIfChanged(object, listener);
            }
        };
        receivers.put(object, receiver);
        getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        notifyIfChanged(object, listener);
    }

    public void unregisterFromConnectivityEvents(Object object) {
        BroadcastReceiver receiver = receivers.remove(object);
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

    public void clearNetworkCache(Object object) {
        lastStates.remove(object.getClass().getName());
    }

    private void notifyIfChanged(Object object, ConnectivityChangeListener listener) {
        ConnectivityState state = currentState();
        if (!receivers.containsKey(object)) {
            return;
        }
        ConnectivityState last = lastStates.put(object.getClass().getName(), state);
        if (last != state) {
            listener.onConnectionChange(new ConnectivityEvent(state));
        }
    }

    private ConnectivityState currentState() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? ConnectivityState.CONNECTED : ConnectivityState.DISCONNECTED;
    }

    private Context getContext() {
        if (configuration == null) {
            throw new IllegalStateException("ConnectionBuddy.getInstance().init(...) was not called");
        }
        return configuration.getContext();
    }
}
