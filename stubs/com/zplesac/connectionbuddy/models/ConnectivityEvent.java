package com.zplesac.connectionbuddy.models;

/**
 * Stand-in for ConnectionBuddy's ConnectivityEvent (not served by the registry): the new connectivity
 * state handed to a ConnectivityChangeListener.
 */
public class ConnectivityEvent {
    private final ConnectivityState state;

    public ConnectivityEvent(ConnectivityState state) {
        this.state = state;
    }

    public ConnectivityState getState() {
        return state;
    }
}
