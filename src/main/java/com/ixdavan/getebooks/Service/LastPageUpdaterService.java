/*
 * Background service that records how far the reader got in a comic. It sets the page on the comic
 * object, sends it to the server with a PUT and, on reply, refreshes the reading lists that are on
 * screen. Each start carries a serialized comic and a page in its intent, and onStartCommand hands
 * them to updateLastPage. updateLastPage counts each request in pending so the service stops only
 * after the last reply. Collections are addressed by collection id with the comic id in the body,
 * and other kinds by publication id alone.
 */
package com.ixdavan.getebooks.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Fragments.CollectionFragment;
import com.ixdavan.getebooks.Fragments.MiRootinksFragmet;
import com.ixdavan.getebooks.Model.Comic;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.Singleton.Singleton;

import java.util.Locale;

public class LastPageUpdaterService extends Service {
    /**
     * Last comic and page received. Each start overwrites them, while every request works on its
     * own final parameters.
     */
    Comic comic;
    int last_page;
    Singleton singleton;
    // Requests still waiting for their answer; the service stops once none is left.
    int pending;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Log.i("LastPageUpdaterService", "Received start id " + startId + ": " + intent);
        if (intent != null) {
            comic = (Comic) intent.getSerializableExtra("comic");
            last_page = intent.getIntExtra("last_page", -1);
            singleton = Singleton.getInstance();
            // -1 marks a missing last_page extra. Without a comic or a page, only the loading
            // indicator is hidden. The last pending request stops the service in its callback: Ion
            // drops the callback of a service that is no longer running.
            if (comic != null && last_page != -1)
                updateLastPage(comic, last_page);
            else {
                MainActivity.instance.hideLoading();
                if (pending == 0) stopSelf();
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which the intent
        // check above skips.
        return START_STICKY;
    }

    /**
     * Metodo que actualiza la última pagina
     *
     * @param page
     */

    private void updateLastPage(final Comic comic, final int page) {
        // Counted before the request is sent, so a start without data arriving meanwhile does not
        // stop the service under it.
        pending++;
        // Set locally before the request, so the comic handed to CollectionFragment already shows
        // the new page even if the PUT fails.
        comic.setLastPageReaded(page);

        // The kind is compared case-insensitively. Only "collection" uses the collection id in the
        // URL and sends the comic id.
        if (comic.getKind().equalsIgnoreCase("collection")) {
            if (CollectionFragment.instance != null)
                CollectionFragment.instance.updateComicReading(comic);
            Ion.with(this)
                    .load("PUT", Connector.setLastPage(String.valueOf(comic.getCollection_id())))
                    .setLogging("SERVICE ION", Log.DEBUG)
                    .setHeader("User-Agent", Connector.getHeaderValue(this))
                    .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                    .setBodyParameter("page", String.valueOf(page))
                    .setBodyParameter("comic", String.valueOf(comic.getId()))
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, final Response<JsonObject> result) {
                            // The loading indicator is hidden on every completion, failed or not.
                            MainActivity.instance.hideLoading();
                            if (e == null) {
                                //region FOR CRASHLITYCS
                                if (result.getHeaders().code() > 299) {
                                    Crashlytics.log(result.getRequest().getUri().toString() + " "
                                            + String.valueOf(result.getHeaders().code()));
                                }
                                //endregion
                                if (result.getHeaders().code() == 200) {
                                    // Only a 200 reply refreshes the reading list and the
                                    // collection views.
                                    if (MiRootinksFragmet.instance != null) {
                                        MiRootinksFragmet.instance.initReading();
                                    }
                                    if (CollectionFragment.instance != null) {
                                        CollectionFragment.instance.setBookmark(page);
                                        // Every adapter entry sharing the comic's publication id
                                        // gets the page, with a redraw after each match. For
                                        // example, if two of five entries match, both are updated
                                        // and redrawn.
                                        for (int i = 0; i < CollectionFragment.instance.getComicShowCaseAdapter().getItemCount(); i++) {
                                            Comic c = CollectionFragment.instance.getComicShowCaseAdapter().getComicList().get(i);
                                            if (comic.getPublication_id().equalsIgnoreCase(c.getPublication_id())) {
                                                c.setLastPageReaded(page);
                                                CollectionFragment.instance.getComicShowCaseAdapter().notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs on success and failure alike. With two starts in flight,
                            // pending goes 2, 1, 0 and only the second reply stops the service.
                            if (--pending == 0) stopSelf();
                        }
                    });
        } else {
            // Non-collection kinds put the publication id in the URL and send only the page.
            Ion.with(this)
                    .load("PUT", Connector.setLastPage(String.valueOf(comic.getPublication_id())))
                    .setLogging("SERVICE ION", Log.DEBUG)
                    .setHeader("User-Agent", Connector.getHeaderValue(this))
                    .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                    .setBodyParameter("page", String.valueOf(page))
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, final Response<JsonObject> result) {
                            MainActivity.instance.hideLoading();
                            if (e == null) {

                                //region FOR CRASHLITYCS
                                if (result.getHeaders().code() > 299) {
                                    Crashlytics.log(result.getRequest().getUri().toString() + " "
                                            + String.valueOf(result.getHeaders().code()));
                                }
                                //endregion
                                if (MiRootinksFragmet.instance != null) {
                                    // Unlike the collection branch, any reply without a transport
                                    // error refreshes the reading list, whatever its status.
                                    MiRootinksFragmet.instance.initReading();
                                }
                            }
                            if (--pending == 0) stopSelf();
                        }
                    });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
