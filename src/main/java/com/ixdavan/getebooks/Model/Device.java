package com.ixdavan.getebooks.Model;

import com.google.gson.JsonObject;

/**
 * A login session of the user, as listed by api/session/. Its id is used to close it.
 */
public class Device {
    private int id;
    private String name;

    /**
     * Every key is optional; "device_name" is the name sent at login.
     */
    public Device(JsonObject jsonObject) {
        if (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) {
            this.id = jsonObject.get("id").getAsInt();
        }

        if (jsonObject.has("device_name") && !jsonObject.get("device_name").isJsonNull()) {
            this.name = jsonObject.get("device_name").getAsString();
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
