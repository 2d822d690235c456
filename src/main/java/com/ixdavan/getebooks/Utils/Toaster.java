/*
 * Shows a short-duration Toast with the given text in the given Context.
 */
package com.ixdavan.getebooks.Utils;

import android.content.Context;
import android.widget.Toast;

public class Toaster {
    public static void showToast(Context c, String s)
    {
        Toast.makeText(c, s, Toast.LENGTH_SHORT).show();
    }
}
