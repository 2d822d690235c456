package com.roughike.bottombar;

/**
 * Stand-in for the BottomBar library's reselect listener (not served by the registry): told the id
 * of the current tab when it is chosen again.
 */
public interface OnTabReselectListener {
    void onTabReSelected(int tabId);
}
