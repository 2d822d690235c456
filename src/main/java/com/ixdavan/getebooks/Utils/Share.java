package com.ixdavan.getebooks.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdavan.getebooks.Model.Comic;
import com.thefinestartist.Base;

/**
 * Shares a comic's public link through the system chooser.
 */
public class Share {

    /**
     * Sends the comic's name and share_url as plain text. A null context (MainActivity.instance
     * before it exists) falls back to the application context.
     */
    public static void share(Comic comic, Context context) {
        if (context == null) {
            context = Base.getContext();
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, comic.getName());
        send.putExtra(Intent.EXTRA_TEXT, comic.getName() + " " + comic.getShare_url());
        Intent chooser = Intent.createChooser(send, "Compartir");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
