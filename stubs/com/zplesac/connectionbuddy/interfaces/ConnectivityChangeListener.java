package com.zplesac.connectionbuddy.interfaces;

import com.zplesac.connectionbuddy.models.ConnectivityEvent;

/**
 * Stand-in for ConnectionBuddy's listener interface (not served by the registry): told, on the main
 * thread, when the connectivity state changes.
 */
public interface ConnectivityChangeListener {
    void onConnectionChange(ConnectivityEvent event);
}
