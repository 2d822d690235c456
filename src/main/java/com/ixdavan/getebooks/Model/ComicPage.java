/*
 * Holds one page of a comic. It is filled either from a Gson JsonObject with remote URLs or,
 * through the no-argument constructor, by Comic's offline loaders with a local image_path or
 * thumbnail_path plus index and id. Besides the page data, it carries display state: the last-read
 * flag that Comic sets and searches, a selection flag, a rate-page flag and an Annotation.
 */
package com.ixdavan.getebooks.Model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class ComicPage implements Serializable {
    /**
     * Package-private and created eagerly. Comic.clearAnottations sets it to null through
     * setAnnotations, and getAnnotations then creates a new empty Annotation on the next read, so
     * that getter never returns null.
     */
    Annotation annotations = new Annotation();
    private int id;
    private String thumbnail_url;
    private int index;
    private String image_url;
    private boolean isLastReaded;
    private String demo_message;

    public boolean isRatePage() {
        return ratePage;
    }

    public void setRatePage(boolean ratePage) {
        this.ratePage = ratePage;
    }

    private boolean ratePage;
    private String thumb_image;

    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAnnotations(Annotation annotations) {
        this.annotations = annotations;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    private boolean demo_limited;

    private String image_path;
    private String thumbnail_path;

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getThumbnail_path() {
        return thumbnail_path;
    }

    public void setThumbnail_path(String thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
    }

    public Annotation getAnnotations() {
        if(annotations == null){
            annotations = new Annotation();
        }
        return annotations;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public boolean isDemo_limited() {
        return demo_limited;
    }

    public void setDemo_limited(boolean demo_limited) {
        this.demo_limited = demo_limited;
    }

    public String getDemo_message() {
        return demo_message;
    }

    public void setDemo_message(String demo_message) {
        this.demo_message = demo_message;
    }

    public boolean isLastReaded() {
        return isLastReaded;
    }

    public void setLastReaded(boolean lastReaded) {
        isLastReaded = lastReaded;
    }


    /**
     * Missing or null keys leave index and id at 0 and the strings at null. getAsInt on a
     * non-numeric value throws out of the constructor.
     */
    public ComicPage(JsonObject jsonObject) {
        if (jsonObject.has("thumbnail_url") && !jsonObject.get("thumbnail_url").isJsonNull()) {
            this.thumbnail_url = jsonObject.get("thumbnail_url").getAsString();
        }

        if (jsonObject.has("id") && !jsonObject.get("id").isJsonNull()) {
            this.id = jsonObject.get("id").getAsInt();
        }

        if (jsonObject.has("index") && !jsonObject.get("index").isJsonNull()) {
            this.index = jsonObject.get("index").getAsInt();
        }

        if (jsonObject.has("image_url") && !jsonObject.get("image_url").isJsonNull()) {
            this.image_url = jsonObject.get("image_url").getAsString();
        }

        if (jsonObject.has("demo_message") && !jsonObject.get("demo_message").isJsonNull()) {
            this.demo_message = jsonObject.get("demo_message").getAsString();
        }

        // thumbnail_url is read a second time into thumb_image, so both fields hold the same
        // string after parsing.
        if (jsonObject.has("thumbnail_url") && !jsonObject.get("thumbnail_url").isJsonNull()) {
            this.thumb_image = jsonObject.get("thumbnail_url").getAsString();
        }
    }

    public ComicPage() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns an empty string instead of null, so a page built offline, which has only image_path,
     * can be tested with isEmpty without a null check.
     */
    public String getImage_url() {
        if(this.image_url == null){
            return "";
        }
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
