/*
 * Posts a batch of page-reading statistics to the server and keeps it for a later send if that
 * fails. onStart parses the pagesObject extra as JSON and calls updateStats. A 201 reply clears
 * the reader's buffered pages, while any other outcome appends the batch to the user's statsToSend
 * and saves it. pending counts open requests so the service stops after the last reply.
 */
package com.ixdavan.getebooks.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.ReaderActivity;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.Singleton.Singleton;

import java.util.Locale;

public class UpdatePageStats extends Service {


    Singleton singleton;
    JsonObject pagesObject;
    // Requests still waiting for their answer; the service stops once none is left.
    int pending;

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent arrives when the system restarts the sticky service; there is nothing to
        // send then.
        if (intent == null) {
            if (pending == 0) stopSelf();
            return;
        }
        // The extra must hold JSON object text; Gson's getAsJsonObject throws
        // IllegalStateException for an array or a primitive.
        String stringObject = intent.getStringExtra("pagesObject");
        Gson gson = new Gson();
        JsonElement element = gson.fromJson(stringObject, JsonElement.class);
        pagesObject = element.getAsJsonObject();
        singleton = Singleton.getInstance();
        // Counted before sending, so the stop check in a null-intent restart does not end the
        // service while this request is open.
        pending++;
        updateStats(pagesObject);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void updateStats(final JsonObject pagesObject) {

        Ion.with(this).load("POST", Connector.setUpdateStats())
                .setLogging("SERVICE ION", Log.DEBUG)
                .setHeader("User-Agent", Connector.getHeaderValue(this))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setJsonObjectBody(pagesObject)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        boolean passed = false;
                        if (e == null) {
                            //region FOR CRASHLITYCS
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " "
                                        + String.valueOf(result.getHeaders().code()));
                            }
                            //endregion

                            if (result.getHeaders().code() == 201) {
                                Log.e("SERVICE", "SE GUARDO");
                                passed = true;
                                // The reader's pending pages are cleared only when the reader is
                                // open.
                                if (ReaderActivity.instance != null)
                                    ReaderActivity.instance.readedPages = new JsonArray();
                            }
                        }

                        if (!passed) {
                            // Failed batches accumulate in statsToSend and are persisted, so they
                            // survive the service stopping.
                            singleton.getUser().getStatsToSend().add(pagesObject);
                            singleton.save();

                        }
                        // Decremented on every reply; reaching zero stops the service.
                        if (--pending == 0) stopSelf();
                    }
                });
    }


}
