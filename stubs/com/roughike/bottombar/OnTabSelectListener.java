package com.roughike.bottombar;

/**
 * Stand-in for the BottomBar library's select listener (not served by the registry): told the id of
 * a tab that became the current one.
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
