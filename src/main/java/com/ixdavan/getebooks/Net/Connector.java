/*
 * Builds the request URLs the app uses, plus a few device and client identification strings. Every
 * endpoint method is a static string join of one of two base addresses with a path and, where
 * given, raw query values. The bases come from system properties with fallback defaults and are
 * read once, when the class loads. Content, profile, annotation and subscription calls use the
 * main base, while registration, login, password and session calls use the proxy base. Nothing is
 * sent from here: callers take the URL and perform the request themselves.
 */
package com.ixdavan.getebooks.Net;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;

public class Connector {
    /**
     * Prefix of the client header; getHeaderValue appends the app version and Android release to
     * it.
     */
    private static String APP_NAME = "tmob_rootinks/";

    /**
     * Endpoint paths are appended without a leading slash, so a base set through the property
     * needs its own trailing slash.
     */
    private static String SERVER_URL_DEVELOP = System.getProperty("getebooks.server", "https://api.backend.example/");
    private static String PROXY_APP = System.getProperty("getebooks.proxy", "https://proxyapp.backend.example/");
    /**
     * Also sent as the sid query value in getStatus.
     */
    private static String SERVICE_ID = "24";

    public static String getNotifications() {
        return SERVER_URL_DEVELOP+"api/notifications/";
    }

    public static String setUpdateStats() {
        return SERVER_URL_DEVELOP+"api/stats/rb/";
    }

    /**
     * markReadNotif and deleteNotif build the same address; only the broadcast variant adds a
     * query flag.
     */
    public static String markReadNotif(String id) {
        return SERVER_URL_DEVELOP+"api/notifications/"+id+"/";
    }

    public static String deleteNotif(String id) {
        return SERVER_URL_DEVELOP+"api/notifications/"+id+"/";
    }

    public static String markReadNotifBroadcast(String id) {
        return SERVER_URL_DEVELOP+"api/notifications/"+id+"/?broadcast=1";
    }

    public static String getFavourites() {
        return SERVER_URL_DEVELOP+"api/profile/favorite/";
    }

    public static String getAuthor(String id) {
        return SERVER_URL_DEVELOP+"api/authors/"+id+"/";
    }

    public static String getAuthorComics(String id) {
        return SERVER_URL_DEVELOP+"api/publications/?author="+id;
    }

    public static String getShowcase(){
        return SERVER_URL_DEVELOP+"api/showcases/";
    }

    public static String getCategories() {
        return SERVER_URL_DEVELOP+"api/categories/";
    }

    public static String getAboutComic(String publication_id){
        return SERVER_URL_DEVELOP+"api/publications/"+publication_id+"/";
    }

    public static String getRelated(String publication_id){
        return SERVER_URL_DEVELOP+"api/publications/"+publication_id+"/related/";
    }

    public  static String setLoginFacebook(){
        return PROXY_APP+"api/register/facebook/";
    }

    public static String setLoginMail(){
        return PROXY_APP+"api/v2/login/email/";
    }

    public static String setSearch(String text) {
        return SERVER_URL_DEVELOP+"api/search/?q="+text;
    }

    public static String setRate(String publication_id) {
        return SERVER_URL_DEVELOP+"api/scores/"+publication_id+"/";
    }

    public static String getAnotattions(String publication_id) {
        return SERVER_URL_DEVELOP+"api/annotations/?publication="+publication_id;
    }

    public static String setFavourite() {
        return SERVER_URL_DEVELOP+"api/favorites/";
    }

    public static String getReading() {
        return SERVER_URL_DEVELOP+"api/profile/reading/";
    }

    public static String setLastPage(String publication_id) {
        return SERVER_URL_DEVELOP+"api/bookmark/"+publication_id+"/";
    }

    public static String removeFromRootinks(String publication_id) {
        return SERVER_URL_DEVELOP+"api/bookmark/"+publication_id+"/";
    }

    public static String setDeFavourite(String id) {
        return SERVER_URL_DEVELOP+"api/favorites/"+id+"/";
    }

    /**
     * Builds the client identification string: version name 2.1 on Android 10 gives
     * tmob_rootinks/2.1 (Android 10). Returns an empty string when the context is null or the
     * package lookup fails; that failure is only printed.
     */
    public static String getHeaderValue(Context context) {
        String androidOS = Build.VERSION.RELEASE;
        if (context == null) {
            return "";
        } else {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = pInfo.versionName;
                return APP_NAME + version + " (Android " + androidOS + ")";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Reads the default display's metrics through the activity, so it needs a live activity with a
     * window manager. Height comes before width: a 1920 by 1080 portrait screen at 480 dpi gives
     * resolution/1920x1080;dpi/480.
     */
    public static String getScreenSpecs(Activity act) {
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return "resolution/" + metrics.heightPixels
                + "x" + metrics.widthPixels + ";dpi/" + metrics.densityDpi;
    }

    public static String getPages(String publication_id) {
        return SERVER_URL_DEVELOP+"api/pages/?publication_version="+publication_id;
    }

    public static String loginWithPurchaseToken(){
        return SERVER_URL_DEVELOP+"api/google/subscription/login/";
    }

    /**
     * Same pages address as getPages, with an extra download flag that carries no value.
     */
    public static String downloadComic(String publication_id) {
        return SERVER_URL_DEVELOP+"api/pages/?publication_version="+publication_id+"&download";
    }

    public static String getServiceID(){
        return SERVICE_ID;
    }

    public static String setBulkAnnot() {
        return SERVER_URL_DEVELOP+"api/annotations/bulk/";
    }

    public static String follow() {
        return SERVER_URL_DEVELOP+"api/follow/";
    }

    public static String unfollow(String authorID) {
        return SERVER_URL_DEVELOP+"api/follow/author_"+authorID+"/";
    }

    /**
     * Alias of getDeviceName.
     */
    public static String getDevice(){
        return getDeviceName();
    }

    public static String getCarriers(String iso_code) {
        return SERVER_URL_DEVELOP+"api/cb/carriers/?country="+iso_code;

    }

    public static String setRegisterCarrier() {

        return SERVER_URL_DEVELOP + "api/login/";
    }

    public static String getStatus() {

        return SERVER_URL_DEVELOP +"api/account/status/?sid="+SERVICE_ID;
    }

    public static String setProfile() {
        return SERVER_URL_DEVELOP +"api/profile/";
    }

    public static String getProfile() {
        return SERVER_URL_DEVELOP +"api/profile/";

    }

    public static String setConfirmCode() {
        return PROXY_APP+"api/register/email/confirm/";
    }

    public static String setSettings(){
        return SERVER_URL_DEVELOP+"api/profile/settings/";
    }

    public static String getDeviceList() {
        return PROXY_APP+ "api/session/";
    }

    public static String saveNote() {
        return SERVER_URL_DEVELOP +"api/annotations/";
    }

    public static String deleteNote(String an_id) {
        return SERVER_URL_DEVELOP +"api/annotations/"+an_id+"/";
    }

    /**
     * Unlike deleteNote, no trailing slash follows the id.
     */
    public static String deleteNoteBulk(String an_id) {
        return SERVER_URL_DEVELOP +"api/annotations/bulk/"+an_id;
    }

    public static String setPassword() {
        return PROXY_APP+"api/change_password/";
    }

    public static String setFeedback() {
        return SERVER_URL_DEVELOP +"api/send_feedback/";
    }

    public static String setRecoveryPassword() {return PROXY_APP+"api/recover_password/";
    }

    public static String setConfirmPassword() {
        return PROXY_APP+"api/recover_password/confirm/";
    }

    public static String getPhoneValidationURL() {
        return PROXY_APP+"api/login/";
    }

    public static String getPhoneConfirmationURL() {
        return PROXY_APP+"api/login/confirm/";
    }

    public static String deleteSession(String sessionID) {
        return PROXY_APP+"api/session/"+sessionID+"/";
    }

    /**
     * An empty filter drops the sort parameter: filter empty with category 5 gives
     * publications/?category=5, while filter top gives the same plus &sort=top. A null filter
     * throws, because isEmpty is called on it.
     */
    public static String setSearchCategorie(String filter, String categorieID) {
        if(filter.isEmpty())return SERVER_URL_DEVELOP+"api/publications/?category="+categorieID;
        return SERVER_URL_DEVELOP+"api/publications/?category="+categorieID+"&sort="+filter;
    }

    public static String setPurchase() {
        return SERVER_URL_DEVELOP+"api/google/subscription/process/";
    }

    public static String getVideosFromChannel() {
        return "https://api.vimeo.com/albums/4507861/videos";
    }

    public static String reSynchSubscriptions() {
        return SERVER_URL_DEVELOP + "api/google/subscription/verify/";
    }

    /**
     * Asks the Firebase instance for its current token. An empty token is logged to Crashlytics
     * but still returned. A null token makes isEmpty throw, and that exception, like any other, is
     * logged and turned into an empty string.
     */
    public static String getFirebaseToken() {
        try{
            String token = FirebaseInstanceId.getInstance().getToken();
            if(token.isEmpty()){
                Crashlytics.logException(new Exception("Error while getting firebaseToken. Its empty"));
            }
            return token;
        }catch (Exception e){
            Crashlytics.logException(e);
            return "";
        }
    }

    /**
     * Builds a display name from the build constants. When the model already begins with the
     * manufacturer, only the model is used; otherwise the manufacturer is put in front.
     * Manufacturer acme with model X1 gives Acme X1, and with model acme X1 also gives Acme X1.
     * The prefix test is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Returns a fresh random UUID with its dashes stripped, 32 hex characters, so each call gives
     * a different value; the context argument is not read.
     */
    public static String getHardwareID(Context context){
        try{
            return UUID.randomUUID().toString().replace("-","");
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        return "";
    }


    private String getToken(){
        try{
            String token = FirebaseInstanceId.getInstance().getToken();
            return token;
        }catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }
    /**
     * Upper-cases only the first character and leaves the rest as given. Null or empty input gives
     * an empty string, and a string that already starts upper-case is returned unchanged.
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
