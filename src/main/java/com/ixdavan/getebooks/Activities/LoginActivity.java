/*
 * Android login screen that checks the typed email and password, gates entry on a stored
 * forced-update flag, and signs the user in. loginWithMail posts the credentials and device
 * identifiers. On a 200 it saves the returned access token in the shared Singleton user, and
 * loadProfile reads that token for its Authorization header. loadProfile then fills the user from
 * the profile response, saves it and calls enterApp to open MainActivity. The spinner is shown
 * when the login request starts and is hidden when a request fails or when the profile response
 * arrives.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Model.User;
import com.ixdavan.getebooks.Model.userSettings;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.ConnectivityChecker;
import com.ixdavan.getebooks.Utils.CustomSemVer;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    /**
     * Shared holder of the current User, taken in onCreate; both network callbacks write into its
     * user and persist it with save().
     */
    private Singleton singleton;
    @BindView(R.id.user_mail) EditText userMail;
    @BindView(R.id.user_password) EditText userPassword;
    @BindView(R.id.login_button) Button loginButton;
    @BindView(R.id.recover_button) Button recoverButton;
    /**
     * Loading indicator shown by loginWithMail and hidden by the failure paths, by
     * checkMailRegister and by the profile callback.
     */
    @BindView(R.id.spin_kit) SpinKitView spinKit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        singleton =  Singleton.getInstance();
        // Binding must follow setContentView so the annotated views exist; until then the view
        // fields are null and the listeners below would fail.
        ButterKnife.bind(this);


        // Leaving either field hides the soft keyboard through Util.hideKeyboard.
        userMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    Util.hideKeyboard(v);
                }
            }
        });

        userPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    Util.hideKeyboard(v);
                }
            }
        });



    }

    /**
     * Both buttons share this handler; when canEnterApp reports a required update, either button
     * sends the user to the store instead of acting.
     */
    @OnClick({R.id.login_button, R.id.recover_button})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.login_button) {

            // The version gate runs first and the form check second, so no request is sent while
            // an update is required or the input is invalid.
            if (canEnterApp()) {

                if (checkData()) {

                    loginWithMail();
                }

            } else {

                Util.sendToStore(getAct());

            }
        } else if (id == R.id.recover_button) {

            if (canEnterApp()){

                passwordForgetten();
            } else {

                Util.sendToStore(getAct());
            }
        }
    }


    private void loginWithMail(){

        // The push token is read once so the emptiness check and the push_token body parameter see
        // the same value.
        final String token = Connector.getFirebaseToken();

        spinKit.setVisibility(View.VISIBLE);

        // checkMailRegister shows a blocking dialog and hides the spinner if any identifier or the
        // email is empty; in that case no request is made.
        if (checkMailRegister(Connector.getHardwareID(getAct()), Connector.getServiceID(),Connector.getDeviceName() , token, userMail.getEditableText().toString())) {

            Ion.with(this)
                    .load("POST", Connector.setLoginMail())
                    .setLogging("LoGIN", Log.DEBUG)
                    .userAgent(Connector.getHeaderValue(this))
                    .setBodyParameter("service_id", Connector.getServiceID())
                    .setBodyParameter("hardware_id", Connector.getHardwareID(this))
                    .setBodyParameter("email", userMail.getText().toString())
                    .setBodyParameter("password", userPassword.getText().toString())
                    .setBodyParameter("device_name", Connector.getDeviceName())
                    .setBodyParameter("push_token", token)
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            if (e == null){
                                // Codes above 299 are logged to Crashlytics with the request URI
                                // before the switch handles them.
                                if (result.getHeaders().code() > 299)
                                {
                                    Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                                }
                                switch (result.getHeaders().code()) {

                                    // A new User replaces any previous one, and the token is saved
                                    // before loadProfile because that call builds its
                                    // Authorization header from singleton.getUser(). The spinner
                                    // stays visible until the profile request completes.
                                    case 200: {

                                        User user = new User();
                                        singleton.setUser(user);
                                        singleton.getUser().setAcces_token(result.getResult().get("access_token").getAsString());
                                        singleton.save();
                                        loadProfile();
                                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

                                        firebaseAnalytics.logEvent("native_login", null);

                                        AppsFlyerLib.getInstance().trackEvent(getAct(), "af_native_login", null);

                                        break;
                                    }


                                    // Rejected credentials clear both fields so the user retypes
                                    // them.
                                    case 401:{

                                        spinKit.setVisibility(View.INVISIBLE);
                                        userPassword.setText("");
                                        userMail.setText("");
                                        Toaster.showToast(getApplicationContext(), "Ocurrio un error, verifique sus datos y vuelva a intentarlo");
                                        break;

                                    }
                                    // Any other status, including other 4xx and 5xx codes, shows a
                                    // generic message and keeps the typed input.
                                    default: {

                                        spinKit.setVisibility(View.INVISIBLE);
                                        Toaster.showToast(getApplicationContext(), "Ups hubo un error,intentelo mas tarde");
                                    }
                                }
                            } else {
                                // Request or parse failures are logged; the spinner stops and the
                                // user is told.
                                Crashlytics.logException(e);
                                spinKit.setVisibility(View.INVISIBLE);
                                ConnectivityChecker.ShowConnectivtyError(getApplicationContext());
                            }

                        }
                    });
        }

    }


    private void loadProfile() {

        Ion.with(this)
                .load("GET", Connector.setProfile())
                .setHeader("User-Agent", Connector.getHeaderValue(this))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // Hidden on every completion, so none of the branches below needs to hide
                        // it.
                        spinKit.setVisibility(View.INVISIBLE);
                        if (e == null) {
                            if (result.getHeaders().code() > 299)
                            {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }
                            switch (result.getHeaders().code()) {
                                case 200: {

                                    // avatar_url and name are copied only when a profile object is
                                    // present and the value is not JSON null; otherwise the user
                                    // keeps its current values.
                                    if (result.getResult().has("profile") && !result.getResult().get("profile").getAsJsonObject().get("avatar_url").isJsonNull()) {
                                        singleton.getUser().setUrl_image(result.getResult().get("profile").getAsJsonObject().get("avatar_url").getAsString());
                                    }
                                    if (result.getResult().has("profile") && !result.getResult().get("profile").getAsJsonObject().get("name").isJsonNull()) {
                                        singleton.getUser().setName(result.getResult().get("profile").getAsJsonObject().get("name").getAsString());

                                    }

                                    // An absent or null subscription_v2 leaves the premium flag
                                    // untouched. Status "inactive" clears it and any other status,
                                    // for example "active", sets it.
                                    if (result.getResult().has("subscription_v2") && !result.getResult().get("subscription_v2").isJsonNull()) {
                                        if (result.getResult().get("subscription_v2").getAsJsonObject().get("status").getAsString().equals("inactive")) {
                                            singleton.getUser().setPremium(false);
                                        } else {
                                            singleton.getUser().setPremium(true);
                                        }
                                    }
                                    // Settings are read from the "settings" object on every 200
                                    // response and attached to the user before the single save
                                    // below.
                                    userSettings userSettings = new userSettings(result.getResult().get("settings").getAsJsonObject());
                                    singleton.getUser().setUserSettings(userSettings);
                                    // Saving after all fields are set persists the profile
                                    // together with the token; only then does the app move on.
                                    singleton.save();
                                    enterApp();


                                    break;
                                }


                                case 401:{

                                    userPassword.setText("");
                                    userMail.setText("");
                                    Toaster.showToast(getApplicationContext(), "Ocurrio un error, verifique sus datos y vuelva a intentarlo");
                                    break;

                                }
                                // Status 426 sends the user to the store using MainActivity's
                                // static instance as the context.
                                case 426: {

                                    Util.sendToStore(MainActivity.instance);

                                    break;
                                }
                                // 500 shows a message. Any other code only stops the spinner and
                                // leaves the user on this screen.
                                case 500:

                                    Toaster.showToast(getApplicationContext(), "Server Error");
                                    break;

                            }
                        } else {
                            // A request or parse failure is only logged here; the user sees the
                            // spinner stop with no message.
                            Crashlytics.logException(e);
                        }
                    }
                });


    }


    private void enterApp(){

        Intent i = new Intent(this,MainActivity.class);
        this.startActivity(i);
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();


    }

    /**
     * The login screen is not finished, so returning from recovery lands back here.
     */
    private  void passwordForgetten(){
        Intent i = new Intent(this,RecoverPasswordActivity.class);
        this.startActivity(i);
    }

    private Context getAct(){

        return this;
    }

    @Override
    protected void attachBaseContext(Context newBase){
        // Wrapping the base context lets Calligraphy apply its font settings to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Reads the stored "version" JSON and the "update_required" flag from the default preferences.
     * With no flag it always allows entry. With the flag set, a stored version greater than or
     * equal to the installed one blocks entry. For example, stored 1.4.0 with 1.3.0 installed
     * blocks. With 1.5.0 installed, the installed version is passed to Util.setUpdated and entry
     * is allowed.
     */
    private boolean canEnterApp(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAct());
        Gson gson = new Gson();
        String json = prefs.getString("version", "");
        CustomSemVer xSemver = gson.fromJson(json, CustomSemVer.class);
        boolean reqUpdate = prefs.getBoolean("update_required", false);
        if (reqUpdate) {
            if (xSemver.isGreaterThanOrEqualTo(Util.getActiveVersionCode(getAct()))) {

                return false;

            } else {
                Util.setUpdated(Util.getActiveVersionCode(getAct()), getAct());
                return true;
            }
        } else {
            return true;
        }

    }


    /**
     * Checks run in order and stop at the first failure with its own toast: empty email, malformed
     * email, empty password, then a password shorter than six characters. For example, "abc12" (5)
     * is rejected and "abc123" (6) passes.
     */
    private boolean checkData(){

        if (userMail.getText().toString().isEmpty()){

            Toaster.showToast(getApplication(),getString(R.string.email_required));
            return false;
        } else if (!isValidEmail(userMail.getText().toString())){

            Toaster.showToast(getApplication(),getString(R.string.email_valid));
            return false;

        } else if (userPassword.getText().toString().isEmpty()){

            Toaster.showToast(getApplication(),getString(R.string.pwd_required));
            return false;
        } else if (userPassword.getText().toString().length()< 6){

            Toaster.showToast(this,getString(R.string.pwd_min_charact));
            return false;

        }


        return true;


    }

    public final static boolean isValidEmail(CharSequence target) {
        // Null or empty input returns false before the pattern is applied.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            // matches() requires the whole string to fit the platform email pattern, so
            // surrounding spaces make it fail.
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    /**
     * Any empty argument, such as an empty push token, blocks the login. The dialog cannot be
     * cancelled by tapping outside it, and the spinner is set to GONE because no request will
     * follow.
     */
    private boolean checkMailRegister(String hw_id, String service_id, String device_name, String push_token, String mail_user) {

        if (hw_id.isEmpty() || service_id.isEmpty() || device_name.isEmpty() || push_token.isEmpty() || mail_user.isEmpty()) {


            AlertDialog.Builder alertDialog;

            // The Material dialog style exists only from API 21, so older devices fall back to the
            // default builder theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                alertDialog = new AlertDialog.Builder(getAct(), android.R.style.Theme_Material_Dialog_Alert);

            } else {

                alertDialog = new AlertDialog.Builder(getAct());
            }

            alertDialog.setCancelable(false);
            alertDialog.setTitle("Error ").setMessage("Esta acci\u00f3n no se puede ejecutar en tu dispositivo")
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
}
