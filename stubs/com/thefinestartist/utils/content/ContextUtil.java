package com.thefinestartist.utils.content;

import android.content.Intent;

import com.thefinestartist.Base;

/**
 * Stand-in for the thefinestartist utils' ContextUtil (not served by the registry): starts an
 * activity from the application Context held by Base, so it adds FLAG_ACTIVITY_NEW_TASK.
 */
public class ContextUtil {

    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Base.getContext().startActivity(intent);
    }
}
