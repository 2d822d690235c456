/*
 * Maps a notification JSON object onto fields, of which only the read flag can change after
 * construction. The JSON keys "image" and "is_readed" feed url_image and readed.
 */
package com.ixdavan.getebooks.Model;

import com.google.gson.JsonObject;

/**
 * A message of the notification list. target has the form "kind|value", like a banner's, e.g.
 * "comic|42" or "url|https://...".
 */
public class Notification {
    private int id;
    private String title;
    private String description;
    private String url_image;
    /**
     * false until the JSON says otherwise, so a notification without "is_readed" counts as unread.
     */
    private boolean readed;
    private String target;

    /**
     * Every key is optional; a missing or JSON-null key keeps the field's default.
     */
    public Notification(JsonObject jsonObject) {
        if (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) {
            this.id = jsonObject.get("id").getAsInt();
        }

        if (jsonObject.has("title") && !jsonObject.get("title").isJsonNull()) {
            this.title = jsonObject.get("title").getAsString();
        }

        if (jsonObject.has("description") && !jsonObject.get("description").isJsonNull()) {
            this.description = jsonObject.get("description").getAsString();
        }

        if (jsonObject.has("image") && !jsonObject.get("image").isJsonNull()) {
            this.url_image = jsonObject.get("image").getAsString();
        }

        // getAsBoolean also reads the string "true"; any other string gives false.
        if (jsonObject.has("is_readed") && !jsonObject.get("is_readed").isJsonNull()) {
            this.readed = jsonObject.get("is_readed").getAsBoolean();
        }

        if (jsonObject.has("target") && !jsonObject.get("target").isJsonNull()) {
            // Stays null when the key is missing or null, so code splitting the target at "|" must
            // check for null first.
            this.target = jsonObject.get("target").getAsString();
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl_image() {
        return url_image;
    }

    public boolean isReaded() {
        return readed;
    }

    /**
     * Changes only this object; no request is made here, so the server's state is not updated by
     * it.
     */
    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public String getTarget() {
        return target;
    }
}
