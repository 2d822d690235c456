/*
 * Builds a serializable banner from a Gson JsonObject. It reads banner_url and id, then splits the
 * "target" string at '|' into a kind and a value. The kind picks a Constants type and sends the
 * value into publication_id, authorID or url, while the other two of those fields stay null.
 */
package com.ixdavan.getebooks.Model;

import com.google.gson.JsonObject;
import com.ixdavan.getebooks.Utils.Constants;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Banner implements Serializable {
    private int TYPE;
    private String url;
    private String publication_id;
    private String authorID;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPublication_id() {
        return publication_id;
    }

    public void setPublication_id(String publication_id) {
        this.publication_id = publication_id;
    }

    public String getAuthorID() {
        return authorID;
    }

    public void setAuthorID(String authorID) {
        this.authorID = authorID;
    }

    public int getTYPE() {
        return TYPE;
    }

    public void setTYPE(int TYPE) {
        this.TYPE = TYPE;
    }

    private String banner_url;
    /**
     * Stays 0 when the JSON has no id or has a null one.
     */
    private int id = 0;

    public Banner(JsonObject jsonObject) {

        if (jsonObject.has("banner_url") && !jsonObject.get("banner_url").isJsonNull()) {
           this.banner_url = jsonObject.get("banner_url").getAsString();
        }

        if (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) {
            this.id = jsonObject.get("id").getAsInt();
        }

        // A target such as "comic|42" sets TYPE to Constants.PUBLICATION and publication_id to
        // "42". Any segments after the second are ignored.
        if (jsonObject.has("target") && !jsonObject.get("target").isJsonNull()) {
            // The bar is escaped because split takes a regular expression, where a bare '|'
            // matches the empty string and would split between every character.
            List<String> splited_string = Arrays.asList(jsonObject.get("target").getAsString().split("\\|"));
            // A recognised kind needs a value after the bar, or get(1) throws
            // IndexOutOfBoundsException out of the constructor. An unknown kind falls to default,
            // which leaves TYPE at 0 and sets no id.
            switch (splited_string.get(0)) {
                case "comic":
                    this.TYPE = Constants.PUBLICATION;
                    this.publication_id = splited_string.get(1);
                    break;
                case "author":
                    this.TYPE = Constants.AUTHOR;
                    this.authorID = splited_string.get(1);
                    break;
                // A collection is a publication too: its id goes into publication_id.
                case "collection":
                    this.TYPE = Constants.COLLECTION;
                    this.publication_id = splited_string.get(1);
                    break;
                case "url":
                    this.TYPE = Constants.LINK;
                    this.url = splited_string.get(1);
                    break;
                default:
                    break;
            }
            if (jsonObject.has("banner_url") && !jsonObject.get("banner_url").isJsonNull())
                this.banner_url = jsonObject.get("banner_url").getAsString();
        }
    }


    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
