/*
 * Maps an author JSON object onto plain fields, parsing the "bibliography" array into Comic
 * objects, and exposes getters plus follow-state setters. It also implements Item, answering true
 * only to isAuthor, so mixed Item lists can identify it.
 */
package com.ixdavan.getebooks.Model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixdavan.getebooks.Utils.Item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An author, built from a comic's "authors" entries, the search results or the whole body of
 * api/authors/{id}/. Deep links and banners create one with only the id set.
 */
public class Author implements Serializable, Item {
    private int id;
    private String name;
    private String fullName;
    private String biography;
    private String url_image;
    private String banner;
    /**
     * Kept as text, as the screen shows it; getFollowers_countInt parses it for the +1/-1 of a
     * follow.
     */
    private String followers_count = "0";
    private boolean following;
    /**
     * Starts empty, so getBibligoraphy never returns null, even when the JSON has no
     * "bibliography".
     */
    private ArrayList<Comic> bibligoraphy = new ArrayList<>();

    public Author() {

    }

    /**
     * Every key is optional; a missing or JSON-null key keeps the field's default. "bibliography"
     * holds publication objects.
     */
    public Author(JsonObject jsonObject) {
        // A value Gson cannot read as an int, such as an object or a non-numeric string, throws
        // out of the constructor; the later keys are then never read.
        if (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) {
            this.id = jsonObject.get("id").getAsInt();
        }

        if (jsonObject.has("name") && !jsonObject.get("name").isJsonNull()) {
            this.name = jsonObject.get("name").getAsString();
        }

        if (jsonObject.has("full_name") && !jsonObject.get("full_name").isJsonNull()) {
            this.fullName = jsonObject.get("full_name").getAsString();
        }

        if (jsonObject.has("biography") && !jsonObject.get("biography").isJsonNull()) {
            this.biography = jsonObject.get("biography").getAsString();
        }

        // The image URL comes from the "avatar" key, not a key named after the field.
        if (jsonObject.has("avatar") && !jsonObject.get("avatar").isJsonNull()) {
            this.url_image = jsonObject.get("avatar").getAsString();
        }

        if (jsonObject.has("banner") && !jsonObject.get("banner").isJsonNull()) {
            this.banner = jsonObject.get("banner").getAsString();
        }

        if (jsonObject.has("followers_count") && !jsonObject.get("followers_count").isJsonNull()) {
            // getAsString also accepts a JSON number, so "followers_count": 12 is stored as "12".
            this.followers_count = jsonObject.get("followers_count").getAsString();
        }

        if (jsonObject.has("following") && !jsonObject.get("following").isJsonNull()) {
            this.following = jsonObject.get("following").getAsBoolean();
        }

        if (jsonObject.has("bibliography") && !jsonObject.get("bibliography").isJsonNull()) {
            // Each element must be an object, or getAsJsonObject throws; entries are appended in
            // array order.
            JsonArray jsonArray = jsonObject.get("bibliography").getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                this.bibligoraphy.add(new Comic(jsonArray.get(i).getAsJsonObject()));
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getBiography() {
        return biography;
    }

    public String getUrl_image() {
        return url_image;
    }

    public String getBanner() {
        return banner;
    }

    public String getFollowers_countString() {
        return followers_count;
    }

    /**
     * 0 when the stored text is not a number.
     */
    public int getFollowers_countInt() {
        try {
            // "12" gives 12, while "1.2k", "" or a null set through setFollowers_count all give 0,
            // since parseInt throws NumberFormatException for each.
            return Integer.parseInt(followers_count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setFollowers_count(String followers_count) {
        this.followers_count = followers_count;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public ArrayList<Comic> getBibligoraphy() {
        return bibligoraphy;
    }

    /**
     * Of the four Item checks only isAuthor returns true.
     */
    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isAuthor() {
        return true;
    }

    @Override
    public boolean isCategorie() {
        return false;
    }

    @Override
    public boolean isComic() {
        return false;
    }
}
