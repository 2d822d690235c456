/*
 * Holds one user's session and profile data on the device: credentials, profile name and picture,
 * premium flag, usage counters, reader settings, pending offline comment work, queued stats
 * objects and downloaded comics. Being Serializable, the whole object can be written out and
 * restored together. The list fields start as empty lists, so callers can add to them without null
 * checks. Getters hand out the live lists, so changes made through them change this user directly,
 * while the setters replace a list outright.
 */
package com.ixdavan.getebooks.Model;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represent the user in the app instance
 */

public class User implements Serializable {
    private String name = "";
    private String token_id;
    private String acces_token;
    private String msisdn;
    /**
     * Created on demand by getUserSettings when still null, so a restored user without settings
     * still yields defaults.
     */
    private com.ixdavan.getebooks.Model.userSettings userSettings;
    private boolean premium;
    /**
     * Both counters start at zero and change only through their setters; nothing in this class
     * increments them.
     */
    private int app_open_count =  0;
    private int comics_opened =  0;
    /**
     * Pending work kept with the user; these are plain lists, with no ordering or duplicate checks
     * enforced here.
     */
    private ArrayList<OfflineComment> offlineComments = new ArrayList<>();
    private ArrayList<Integer> delete_comments = new ArrayList<>();
    private ArrayList<JsonObject> statsToSend = new ArrayList<>();
    //the url of the user's profile picture
    private String url_image= "";

    private ArrayList<Comic> downloadedComics = new ArrayList<>();

    public ArrayList<JsonObject> getStatsToSend() {
        return statsToSend;
    }
    public void setStatsToSend(ArrayList<JsonObject> statsToSend) {
        this.statsToSend = statsToSend;
    }
    public ArrayList<Integer> getDelete_comments() {
        return delete_comments;
    }

    public void setDelete_comments(ArrayList<Integer> delete_comments) {
        this.delete_comments = delete_comments;
    }

    public ArrayList<OfflineComment> getOfflineComments() {
        return offlineComments;
    }

    public void setOfflineComments(ArrayList<OfflineComment> offlineComments) {
        this.offlineComments = offlineComments;
    }

    public int getApp_open_count() {
        return app_open_count;
    }

    public void setApp_open_count(int app_open_count) {
        this.app_open_count = app_open_count;
    }

    public int getComics_opened() {
        return comics_opened;
    }

    public void setComics_opened(int comics_opened) {
        this.comics_opened = comics_opened;
    }
    public boolean isPremium() {
        return premium;
    }
    public void setPremium(boolean premium) {
        this.premium = premium;
    }
    public userSettings getUserSettings() {
        if(userSettings==null){
            userSettings = new userSettings();
        }
        return userSettings;
    }
    public void setUserSettings(com.ixdavan.getebooks.Model.userSettings userSettings) {
        this.userSettings = userSettings;
    }

    public String getUrl_image() {
        return url_image;
    }
    public void setUrl_image(String url_image) {
        this.url_image = url_image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken_id() {
        return token_id;
    }

    public void setToken_id(String token_id) {
        this.token_id = token_id;
    }

    public String getAcces_token() {
        return acces_token;
    }

    public void setAcces_token(String acces_token) {
        this.acces_token = acces_token;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public ArrayList<Comic> getDownloadedComics() {
        return downloadedComics;
    }

        /**
         * Linear search by comic id that returns the first match, or null when none matches. A
         * null list is first replaced with an empty one, so it also yields null. With ids 3 and 7
         * stored, asking for 7 returns the second entry after two comparisons.
         */
        public Comic getComicByID(int id){
        //if for some reason this array of comics isnt initialized...initialize it
        if(downloadedComics==null){
            downloadedComics = new ArrayList<>();
        }
        for(int i = 0 ; i< downloadedComics.size(); i++){
            if(downloadedComics.get(i).getId() == id){
                return downloadedComics.get(i);
            }
        }
        return null;
    }

    public void setDownloadedComics(ArrayList<Comic> downloadedComics) {
        this.downloadedComics = downloadedComics;
    }


}
