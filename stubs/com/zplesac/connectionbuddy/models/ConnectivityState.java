package com.zplesac.connectionbuddy.models;

/**
 * Stand-in for ConnectionBuddy's ConnectivityState (not served by the registry): connected (value 1)
 * or disconnected (value 0).
 */
public enum ConnectivityState {
    DISCONNECTED(0), CONNECTED(1);

    private final int value;

    ConnectivityState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
