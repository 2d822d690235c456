package com.ixdavan.getebooks.Model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * One titled row of the home showcase. It is built for every showcase entry, banner groups
 * included, so it accepts entries without a title or publications.
 */
public class Carrousel {
    private String title;
    private ArrayList<Comic> comics = new ArrayList<>();

    /**
     * Every key is optional; "publications" holds publication objects.
     */
    public Carrousel(JsonObject jsonObject) {
        if (jsonObject.has("title") && !jsonObject.get("title").isJsonNull()) {
            this.title = jsonObject.get("title").getAsString();
        }

        if (jsonObject.has("publications") && !jsonObject.get("publications").isJsonNull()) {
            JsonArray jsonArray = jsonObject.get("publications").getAsJsonArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                this.comics.add(new Comic(jsonArray.get(i).getAsJsonObject()));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Comic> getComics() {
        return comics;
    }
}
