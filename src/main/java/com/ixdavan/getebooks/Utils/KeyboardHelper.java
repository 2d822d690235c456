package com.ixdavan.getebooks.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard of an activity's focused view. The hide path is the body of
 * SearchFragment.showSoftwareKeyboard, for any activity.
 */
public class KeyboardHelper {

    /**
     * Does nothing when activity is null or no view has focus. HIDE_NOT_ALWAYS leaves the keyboard
     * up if it was opened with SHOW_FORCED.
     */
    public static void showSoftwareKeyboard(boolean showKeyboard, Activity activity) {
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (showKeyboard) {
            inputManager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else if (focus.getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
