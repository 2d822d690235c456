package com.ixdavan.getebooks.Utils;

import android.content.Context;

import com.thefinestartist.Base;

/**
 * Tells the user that a request failed for lack of connection.
 */
public class ConnectivityChecker {

    /**
     * Shows a short toast. Callers pass MainActivity.instance, which may be null; the application
     * context is used then.
     */
    public static void ShowConnectivtyError(Context context) {
        if (context == null) {
            context = Base.getContext();
        }
        Toaster.showToast(context, "No hay conexión a internet. Verifique su conexión y vuelva a intentarlo");
    }
}
