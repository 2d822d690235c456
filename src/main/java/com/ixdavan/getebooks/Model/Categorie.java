/*
 * Maps a category JSON object onto read-only fields; apart from the constructor nothing changes
 * them. It implements Item with only isCategorie true, so it can sit in a list next to other Item
 * kinds.
 */
package com.ixdavan.getebooks.Model;

import com.google.gson.JsonObject;
import com.ixdavan.getebooks.Utils.Item;

import java.io.Serializable;

/**
 * A category: its name, the icon of the category grid and the banner of its detail screen.
 */
public class Categorie implements Serializable, Item {
    private int id;
    private String name;
    private String icon;
    private String banner;

    /**
     * Every key is optional; a missing or JSON-null key keeps the field's default.
     */
    public Categorie(JsonObject jsonObject) {
        // With no "id" the field stays 0, which a caller cannot tell apart from a real id of 0.
        if (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) {
            this.id = jsonObject.get("id").getAsInt();
        }

        if (jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) {
            this.name = jsonObject.get("name").getAsString();
        }

        // icon and banner are kept as the strings given and stay null when their keys are missing
        // or null, so callers loading images must handle null.
        if (jsonObject.has("icon") && !jsonObject.get("icon").isJsonNull()) {
            this.icon = jsonObject.get("icon").getAsString();
        }

        if (jsonObject.has("banner") && !jsonObject.get("banner").isJsonNull()) {
            this.banner = jsonObject.get("banner").getAsString();
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getBanner() {
        return banner;
    }

    /**
     * Only isCategorie returns true; the other three checks return false.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isAuthor() {
        return false;
    }

    @Override
    public boolean isCategorie() {
        return true;
    }

    @Override
    public boolean isComic() {
        return false;
    }
}
