/*
 * Runs the login screen, which shows a four-page walkthrough pager and two entry buttons, one for
 * Facebook and one for mail. Both buttons first pass canEnterApp; if it fails, the user is sent to
 * the store. The Facebook path runs from the inherited loginWithFacebook through
 * onFacebookLoggedIn into doFacebookLogin, which posts the device identity and stores the returned
 * access token on the shared Singleton user. loadProfile then uses that token to fetch the
 * profile, fills in the name, avatar, premium flag and settings, saves, and enterApp replaces this
 * screen with MainActivity. The spinner is hidden when checkFacebook rejects the input or when the
 * profile reply arrives.
 */
package com.ixdavan.getebooks.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginResult;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Fragments.LoginWalkthroughFragment;
import com.ixdavan.getebooks.Model.User;
import com.ixdavan.getebooks.Model.userSettings;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.ConnectivityChecker;
import com.ixdavan.getebooks.Utils.CustomSemVer;
import com.ixdavan.getebooks.Utils.FacebookLoginActivity;
import com.ixdavan.getebooks.Utils.PremiumChangeListener;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainLoginActivity extends FacebookLoginActivity {



    private ViewPager viewPager;

    private PagerAdapter mPagerAdapter;

    /**
     * The number of walkthrough pages.
     */
    private static final int NUM_PAGES = 4;


    private CircleIndicator circleIndicator;

     /**
      * Progress spinner bound by ButterKnife. The code here only ever hides it, in checkFacebook
      * on empty input and in loadProfile when the reply arrives.
      */
     @BindView(R.id.progress)
    SpinKitView spinKit;
    /**
     * Static reference to the most recently created login screen, set in onCreate.
     */
    public static MainLoginActivity intance;
     Singleton singleton;

    /**
     * Last top edge of the pager's visible rectangle seen while scrolling. It starts at 0, so the
     * pager is not moved until that top first differs from 0.
     */
    private int lastTopValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);

        this.singleton = Singleton.getInstance();
        // Binding must follow setContentView so that R.id.progress exists in the inflated layout.
        ButterKnife.bind(this);

        this.intance = this;
        viewPager = (ViewPager) findViewById(R.id.login_pager);
        mPagerAdapter = new MainLoginActivity.ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        circleIndicator = (CircleIndicator) findViewById(R.id.login_indicator);

        circleIndicator.setViewPager(viewPager);

        // Shift the pager by half of its visible top offset while scrolling
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.e("offset",String.valueOf(positionOffset) + "/ " + String.valueOf(positionOffsetPixels));
                Rect location = new Rect();
                if(viewPager != null) {
                    // The local visible rectangle's top is how far the pager's top is clipped from
                    // view. For example, a top of 120 moves the pager to y = 60.
                    viewPager.getLocalVisibleRect(location);

                    // The comparison skips setY when the top has not changed since the last scroll
                    // frame, so repeated frames at the same offset do no layout work.
                    if (lastTopValue != location.top) {
                        lastTopValue = location.top;

                        viewPager.setY((float) (location.top / 2.0));
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Called by FacebookLoginActivity after a successful Facebook login; only the raw access token
     * string is passed on to the backend login.
     */
    @Override
    protected void onFacebookLoggedIn(LoginResult loginResult) {

        this.doFacebookLogin(loginResult.getAccessToken().getToken());
    }

    private Activity getAct(){
        return this;
    }

    /**
     * Both buttons share the same version gate. Mail opens LoginActivity on top of this screen,
     * while Facebook uses the parent class's login flow.
     */
    @OnClick({R.id.facebook_button, R.id.login_mail_button})
    public void onViewClicked(View view) {
                switch (view.getId()) {
                    case R.id.facebook_button:
                        if (canEnterApp())
                        {
                            super.loginWithFacebook();
                        }else
                        {
                            Util.sendToStore(getAct());
                        }

                        break;
                    case R.id.login_mail_button:
                        if (canEnterApp())
                        {
                            loginWithMail();
                        }else
                        {
                            Util.sendToStore(getAct());
                        }


                        break;
                }
    }

    /**
     * Returns true whenever "update_required" is unset. When it is set, the saved "version" JSON
     * is parsed into a CustomSemVer and compared with the active version code. If the saved
     * version is greater than or equal to the active one (for example saved 2.0.0 and active
     * 1.9.0), this returns false and the caller opens the store. Otherwise the app counts as
     * updated: setUpdated records the active version and this returns true.
     */
    private boolean canEnterApp(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getAct());
        Gson gson = new Gson();

        String jsonSemver = settings.getString("version","");
        CustomSemVer semVer = gson.fromJson(jsonSemver, CustomSemVer.class);

        if (settings.getBoolean("update_required",false))
        {
            if (semVer.isGreaterThanOrEqualTo(Util.getActiveVersionCode(getAct())))
            {
                return false;
            }else
            {
                Util.setUpdated(Util.getActiveVersionCode(getAct()),getAct());
                return true;
            }
        }else
        {
            return true;
        }
    }

    /**
     * Requires all five device and token strings to be non-empty. If any one is empty, it shows a
     * non-cancelable alert, hides the spinner and returns false, so doFacebookLogin sends no
     * request.
     */
    private boolean checkFacebook(String hw,String service_id,String device_name,String push_token,String fb_token){
        if (hw.isEmpty() ||  service_id.isEmpty() || device_name.isEmpty() || push_token.isEmpty() || fb_token.isEmpty()) {

            AlertDialog.Builder builder;
            // From Lollipop on, the alert uses the Material dialog theme; older versions get the
            // builder's default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(getAct(), android.R.style.Theme_Material_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(getAct());
            }

            builder.setCancelable(false);
            builder.setTitle("Error ")
                    .setMessage("Esta acción no se puede ejecutar en tu dispositivo")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            spinKit.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Posts the device identity and Facebook token. On 200 it replaces the user with a new one
     * holding the returned access_token, saves it, logs analytics and loads the profile. Other
     * codes and request exceptions stop here with a toast, and codes above 299 are logged.
     */
    private void doFacebookLogin(String fb_token){

        // The Firebase token is read once so that the emptiness check and the push_token body
        // field use the same value.
        String token = Connector.getFirebaseToken();

        if (checkFacebook(Connector.getHardwareID(getAct()),Connector.getServiceID(),Connector.getDeviceName(),token,fb_token)) {

            Ion.with(this)
                    .load("POST",Connector.setLoginFacebook())
                        .setHeader("User-Agent", Connector.getHeaderValue(this))
                        .setBodyParameter("hardware_id", Connector.getHardwareID(getAct()))
                        .setBodyParameter("service_id", Connector.getServiceID())
                        .setBodyParameter("fb_access_token", fb_token)
                        .setBodyParameter("push_token", token)
                        .setBodyParameter("device_name", Connector.getDeviceName())
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            if (e == null) {

                                if (result.getHeaders().code() > 299)
                                {
                                    Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                                }
                                if (result.getHeaders().code() == 200) {

                                    // The new User is put on the singleton before its token is
                                    // set. The singleton holds this same object, so the token is
                                    // present when save runs.
                                    User u = new User();
                                    singleton.setUser(u);
                                    u.setAcces_token(result.getResult().get("access_token").getAsString());

                                    singleton.save();
                                    FirebaseAnalytics mFirebaseAnalytics;
                                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                                    // The event is logged with a null parameter bundle, so
                                    // "fb_login" carries no extra fields.
                                    Bundle bundle = null;
                                    mFirebaseAnalytics.logEvent("fb_login",bundle);

                                    AppsFlyerLib.getInstance().trackEvent(getAct(),"af_fb_login",null);

                                   // loadProfile reads the token back from the singleton user, so
                                   // it must run after setUser and setAcces_token above.
                                   loadProfile();

                                } else {
                                    Toaster.showToast(getApplicationContext(), "Ups hubo un error,intentelo mas tarde");
                                }
                            } else {
                                Crashlytics.logException(e);
                                ConnectivityChecker.ShowConnectivtyError(getApplicationContext());
                            }
                        }
                    });
        }


        }

        /**
         * Sends a GET with "Token <access_token>" authorization and the device language (for
         * example "es") in Accept-Language. The spinner is hidden as soon as any reply or error
         * arrives.
         */
        private void loadProfile(){

            Ion.with(this)
                    .load("GET",Connector.setProfile())
                    .setHeader("User-Agent", Connector.getHeaderValue(this))
                    .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            spinKit.setVisibility(View.INVISIBLE);
                            if (e == null) {
                                if (result.getHeaders().code() > 299) {
                                    Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                                }

                                // Only 200, 401 and 500 are acted on. Any other code is logged by
                                // the check above, and the user stays on the login screen.
                                switch (result.getHeaders().code()) {
                                    case 200:
                                        // The avatar and the name are each copied only when
                                        // "profile" exists and that field is not JSON null.
                                        if (result.getResult().has("profile") && !result.getResult().get("profile").getAsJsonObject().get("avatar_url").isJsonNull())
                                            singleton.getUser().setUrl_image(result.getResult().get("profile").getAsJsonObject().get("avatar_url").getAsString());

                                        if (result.getResult().has("profile") && !result.getResult().get("profile").getAsJsonObject().get("name").isJsonNull())
                                            singleton.getUser().setName(result.getResult().get("profile").getAsJsonObject().get("name").getAsString());
                                        if (result.getResult().has("subscription_v2") && !result.getResult().get("subscription_v2").isJsonNull()){
                                            // Premium is false only when the status is exactly
                                            // "inactive"; any other status string counts as
                                            // premium. If subscription_v2 is missing or null, the
                                            // premium flag keeps its prior value.
                                            if (result.getResult().get("subscription_v2").getAsJsonObject().get("status").getAsString().equals("inactive"))
                                            {
                                                singleton.getUser().setPremium(false);
                                            }else
                                            {
                                                singleton.getUser().setPremium(true);
                                            }

                                        }
                                        // Settings are attached and saved together with the
                                        // profile fields before enterApp leaves this screen.
                                        userSettings settings = new userSettings(result.getResult().get("settings").getAsJsonObject());
                                        singleton.getUser().setUserSettings(settings);
                                        singleton.save();
                                        enterApp();

                                        break;
                                    case 401:
                                        // A 401 means the stored token was rejected, and the
                                        // singleton logs the user out using MainActivity's static
                                        // instance.
                                        singleton.logOut(MainActivity.instance);

                                    break;
                                    case 500:
                                        Toaster.showToast(MainActivity.instance,"Server Error");
                                        break;
                                }
                            } else {
                                Crashlytics.logException(e);
                            }
                        }
                    });
        }

    /**
     * finish removes the login screen from the back stack, so Back from MainActivity does not
     * return here.
     */
    private void enterApp() {
        Intent main = new Intent(this,MainActivity.class);
        startActivity(main);
        finish();

    }

    /**
     * No finish here: the login screen stays beneath LoginActivity, and Back returns to it.
     */
    private void loginWithMail(){
        Intent login = new Intent(this,LoginActivity.class);
        startActivity(login);

    }

    /**
     * Supplies the walkthrough pages. For each position from 0 to 3, getItem builds a new
     * LoginWalkthroughFragment and hands it the adapter's listener field.
     * FragmentStatePagerAdapter can drop pages that are off screen and call getItem again when
     * they return.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            LoginWalkthroughFragment frag = LoginWalkthroughFragment.newInstance(position);
            frag.setLoginChangeListener(listener);
            return frag;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        PremiumChangeListener listener;
    }

    /**
     * Wraps the base context with Calligraphy so that the views inflated in this activity get its
     * font handling.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }
}
