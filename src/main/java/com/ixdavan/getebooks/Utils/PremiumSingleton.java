package com.ixdavan.getebooks.Utils;

/**
 * Remembers whether a paywall screen is currently shown, so PopUpBuilder does not open a second
 * one on top of it.
 */
public class PremiumSingleton {
    private static final PremiumSingleton ourInstance = new PremiumSingleton();

    private boolean created;

    public static PremiumSingleton getInstance() {
        return ourInstance;
    }

    private PremiumSingleton() {
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }
}
