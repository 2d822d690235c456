/*
 * Stores reader and notification preferences, built either with fixed defaults or from a server
 * JSON object, with the background colour kept without its leading hash.
 */
package com.ixdavan.getebooks.Model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class userSettings implements Serializable{
    private String reader_background;
    private boolean reader_rotation;
    private boolean widh_adjust;
    private boolean notifications;

    /**
     * Adds the hash on read: a stored 000000 comes back as #000000, while a null value stays null.
     */
    public String getReader_background() {
        if(reader_background==null) return null;
        return "#"+reader_background;
    }
    public void setReader_background(String reader_background) {
        this.reader_background = reader_background;
    }
    /**
     * Defaults: black background, rotation and width adjustment off, notifications on.
     */
    public userSettings(){
        reader_background = "000000";
        reader_rotation = false;
        widh_adjust = false;
        notifications = true;
    }

    public boolean isReader_rotation_bloqued() {
        return reader_rotation;
    }

    public void setReader_rotation(boolean reader_rotation) {
        this.reader_rotation = reader_rotation;
    }
    public boolean isNotifications() {
        return notifications;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    /**
     * Reads each key only when it is present and not JSON null. It does not call the no-arg
     * constructor, so a missing key leaves the field at the Java default: a null background and
     * false flags, notifications included. The key reader_fixed_width fills widh_adjust.
     */
    public userSettings(JsonObject o){
        if(o.has("reader_background") && !o.get("reader_background").isJsonNull()){
            reader_background = o.get("reader_background").getAsString();
        }
        if(o.has("reader_rotation") && !o.get("reader_rotation").isJsonNull()){
            reader_rotation = o.get("reader_rotation").getAsBoolean();
        }
        if(o.has("notifications") && !o.get("notifications").isJsonNull()){
            notifications = o.get("notifications").getAsBoolean();
        }
        if(o.has("reader_fixed_width") && !o.get("reader_fixed_width").isJsonNull()){
            widh_adjust = o.get("reader_fixed_width").getAsBoolean();
        }
    }

    public boolean isWidh_adjust() {
        return widh_adjust;
    }

    public void setWidh_adjust(boolean widh_adjust) {
        this.widh_adjust = widh_adjust;
    }
}
