package com.ixdavan.getebooks.Utils;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Response;

/**
 * Keeps the last successful api/showcases/ response for the life of the process, so the tab is
 * drawn again without a request. getResult is null until a response is stored, and again after
 * Singleton clears it on logout.
 */
public class DestacadosSingleton {
    private static final DestacadosSingleton ourInstance = new DestacadosSingleton();

    private Response<JsonObject> result;

    public static DestacadosSingleton getOurInstance() {
        return ourInstance;
    }

    private DestacadosSingleton() {
    }

    public Response<JsonObject> getResult() {
        return result;
    }

    public void setResult(Response<JsonObject> result) {
        this.result = result;
    }
}
