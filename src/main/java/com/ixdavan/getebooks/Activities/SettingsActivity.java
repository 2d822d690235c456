/*
 * Shows and edits the signed-in user's reader and account preferences, and lists the user's
 * devices. onCreate binds the views, sets up the sliding colour picker, reorders the five colour
 * swatches from the stored background, sets the switch states and then fetches the device list. A
 * switch toggle or a swatch tap writes the value into the shared user settings held by the
 * Singleton and sends a PATCH to the settings endpoint. A 200 reply replaces the local settings
 * with the server's copy, and a 401 logs the user out. The swatch color1 holds the current colour,
 * and picking another swatch swaps the two drawables.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Adapters.DeviceAdapter;
import com.ixdavan.getebooks.Fragments.ConfigurationFragment;
import com.ixdavan.getebooks.Model.Device;
import com.ixdavan.getebooks.Model.userSettings;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;
import com.wunderlist.slidinglayer.SlidingLayer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends AppCompatActivity {

    Unbinder unbinder;

    /**
     * Holder of the logged-in user; it supplies the access token for each request and the settings
     * object that the switches and swatches read and write.
     */
    Singleton singleton;
    @BindView(R.id.device_list)
    RecyclerView deviceList;
    /**
     * Backing list shared with deviceAdapter; a successful device request appends parsed entries
     * to it.
     */
    ArrayList<Device> deviceArrayList = new ArrayList<>();

    @BindView(R.id.slidingLayer1)
    SlidingLayer slidingLayer1;
    @BindView(R.id.color_1)
    CircleImageView color1;
    @BindView(R.id.notification_switch)
    Switch notificationSwitch;
    @BindView(R.id.rotation_switch)
    Switch rotationSwitch;
    @BindView(R.id.width_adjust_switch)
    Switch widthSwitch;

    @BindView(R.id.color_2)
    CircleImageView color2;
    @BindView(R.id.color_3)
    CircleImageView color3;
    @BindView(R.id.color_4)
    CircleImageView color4;
    @BindView(R.id.color_5)
    CircleImageView color5;
    @BindView(R.id.close_all_sessions_text)
    TextView closeAllSessionsText;
    /**
     * Built with the activity as context during field initialisation, before any view is bound; a
     * new adapter over the same list replaces it when the device request succeeds.
     */
    DeviceAdapter deviceAdapter = new DeviceAdapter(deviceArrayList, this);
    /**
     * previousDrawable and futureDrawable are scratch slots used only while swapping color1's
     * drawable with a tapped swatch.
     */
    Drawable previousDrawable;
    Drawable futureDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Binding must come before the init calls, because each of them dereferences the bound
        // views.
        unbinder = ButterKnife.bind(this);
        singleton = Singleton.getInstance();
        initSlidingMenu();
        // initSettings runs before initViews and before any click can arrive, so the swatch order
        // reflects the stored background from the start.
        initSettings();
        initViews();
        getDevicesList();
    }

    private void getDevicesList() {
        // Authenticated GET of the user's devices, sending the access token as "Token <token>" and
        // the device locale's language code. The callback acts only when e is null, so a failed
        // request leaves the list as it was.
        Ion.with(this).load("GET", Connector.getDeviceList())
                .userAgent(Connector.getHeaderValue(this))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                if (e==null) {
                    // Codes above 299 are logged to Crashlytics with the request URI first; the
                    // switch then acts only on 200 and 401, and any other code does nothing more.
                    if (result.getHeaders().code() > 299) {
                        Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                    }
                    int code = result.getHeaders().code();
                    switch (code) {
                        case 200:
                            // Each element of the "results" array becomes one Device, so a reply
                            // with three entries appends three devices to the existing list.
                            for (int i=0; i< result.getResult().get("results").getAsJsonArray().size(); i++) {
                                deviceArrayList.add(new Device(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject()));
                            }
                            // A fresh adapter over the same list is attached so the RecyclerView
                            // shows the appended entries.
                            deviceAdapter = new DeviceAdapter(deviceArrayList, getApplicationContext());
                            deviceList.setAdapter(deviceAdapter);
                            break;
                        case 401:
                            // 401 means the stored token was rejected, so the session is ended
                            // through the Singleton.
                            singleton.logOut(getApplicationContext());
                            break;
                    }
                }
            }
        });
    }

    private void initViews() {
        // The stored states are applied before the listeners are attached below, so loading them
        // does not fire any save request.
        notificationSwitch.setChecked(singleton.getUser().getUserSettings().isNotifications());
        rotationSwitch.setChecked(singleton.getUser().getUserSettings().isReader_rotation_bloqued());
        widthSwitch.setChecked(singleton.getUser().getUserSettings().isWidh_adjust());
        // Each listener ignores isChecked; the save methods read the switch state themselves when
        // they build the request.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsActivity.this.savenotif();
            }
        });

        rotationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsActivity.this.saveRotation();
            }
        });

        widthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsActivity.this.saveWidthAdjust();
            }
        });
    }

    private void initSlidingMenu() {
        // In its preview state the layer shows a strip whose width comes from the _52sdp
        // dimension.
        slidingLayer1.setPreviewOffsetDistance(getResources().getDimensionPixelSize(R.dimen._52sdp));
        slidingLayer1.openPreview(true);
        // With this set, a tap on the layer changes its state as well as a drag.
        slidingLayer1.setChangeStateOnTap(true);
        slidingLayer1.setOnScrollListener(new SlidingLayer.OnScrollListener() {
            @Override
            public void onScroll(int absoluteScroll) {
                // When a scroll reaches position 0 the layer is put back into preview without
                // animation, so the preview strip stays visible instead of the layer closing.
                if (absoluteScroll == 0) {
                    slidingLayer1.openPreview(false);
                }
            }
        });
    }

    /**
     * Builds a ConfigurationFragment with an empty argument bundle; it reads and changes none of
     * this activity's fields.
     */
    public static ConfigurationFragment newInstance() {

        ConfigurationFragment fragment = new ConfigurationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tapping color1 switches the layer between fully open and preview; tapping another swatch
     * swaps its drawable with color1's and returns to preview. In every case the colour now on
     * color1 is saved afterwards, so tapping color1 resends the current value.
     */
    @OnClick({R.id.color_1, R.id.color_2, R.id.color_5, R.id.color_4, R.id.color_3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.color_1:
                if (!slidingLayer1.isOpened()) {
                    slidingLayer1.openLayer(true);
                } else slidingLayer1.openPreview(true);
                break;
            case R.id.color_2:
                // The old color1 drawable is kept so it can move into the tapped slot; for
                // example, tapping color2 puts its colour first and the previous first colour at
                // color2.
                previousDrawable = color1.getDrawable();
                futureDrawable = color2.getDrawable();
                color1.setImageDrawable(futureDrawable);
                color2.setImageDrawable(previousDrawable);
                slidingLayer1.openPreview(true);
                break;
            case R.id.color_3:
                previousDrawable = color1.getDrawable();
                futureDrawable = color3.getDrawable();
                color1.setImageDrawable(futureDrawable);
                color3.setImageDrawable(previousDrawable);
                slidingLayer1.openPreview(true);
                break;
            case R.id.color_4:
                previousDrawable = color1.getDrawable();
                futureDrawable = color4.getDrawable();
                color1.setImageDrawable(futureDrawable);
                color4.setImageDrawable(previousDrawable);
                slidingLayer1.openPreview(true);
                break;
            case R.id.color_5:
                previousDrawable = color1.getDrawable();
                futureDrawable = color5.getDrawable();
                color1.setImageDrawable(futureDrawable);
                color5.setImageDrawable(previousDrawable);
                slidingLayer1.openPreview(true);
                break;
        }
        // Runs after the swap, so the code sent is that of the newly selected colour.
        saveReaderColor(getColorFromDrawable());
    }

    // Maps the ARGB color of the selected swatch to its hex code
    private String getColorFromDrawable() {
        // The cast requires color1 to hold a ColorDrawable. getColor returns the packed ARGB int,
        // so opaque white and black match the Color constants. A value matching no case yields an
        // empty string, which saveReaderColor still stores and sends.
        ColorDrawable colorDrawable = (ColorDrawable) color1.getDrawable();
        int color = colorDrawable.getColor();
        switch (color) {
            case -6579301 : return "9B9B9B";
            case -4319966 : return "BE1522";
            case Color.WHITE : return "FFFFFF";
            case -12040104: return "484858";
            case Color.BLACK: return "000000";
            default: return "";
        }
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        // The caller receives RESULT_OK with an empty intent carrying no data. The result is set
        // before the base handling finishes the screen, since a later one is not delivered.
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
        finish();
    }

    // Moves the stored reader background swatch into the first position
    private void initSettings() {
        // red_draw keeps color1's original drawable so the matching swatch and color1 can trade
        // places. A string that matches no case, or the "#BE152" case, leaves the order unchanged.
        String selected_color = singleton.getUser().getUserSettings().getReader_background();
        Drawable red_draw = color1.getDrawable();
        switch (selected_color) {
            // For "#9B9B9B", color3's drawable moves to color1 and the original color1 drawable
            // moves to color3; the other cases follow the same pattern with color2, color4 or
            // color5.
            case "#9B9B9B":
                color1.setImageDrawable(color3.getDrawable());
                color3.setImageDrawable(red_draw);
                break;
            case "#BE152":
                break;
            case "#FFFFFF":
                color1.setImageDrawable(color2.getDrawable());
                color2.setImageDrawable(red_draw);
                break;
            case "#484858":
                color1.setImageDrawable(color4.getDrawable());
                color4.setImageDrawable(red_draw);
                break;
            case "#000000":
                color1.setImageDrawable(color5.getDrawable());
                color5.setImageDrawable(red_draw);
                break;
        }
    }

    /**
     * The switch state is written locally and persisted with singleton.save before the request, so
     * the new value is kept even if the PATCH fails.
     */
    private void saveWidthAdjust() {
        singleton.getUser().getUserSettings().setWidh_adjust(widthSwitch.isChecked());
        singleton.save();
        Bundle b = new Bundle();
        b.putString("name", "width_switch");
        // The analytics event is logged only while MainActivity.instance is set, because that
        // activity is the context passed to FirebaseAnalytics.
        if (MainActivity.instance != null) {
            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("configuration_toogle", b);
        }
        // Sends the flag as the text "true" or "false" in the reader_fixed_width body parameter.
        Ion.with(SettingsActivity.this).load("PATCH", Connector.setSettings())
                .userAgent(Connector.getHeaderValue(SettingsActivity.this))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("reader_fixed_width", String.valueOf(widthSwitch.isChecked()))
                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                if (e==null) {
                    if (result.getHeaders().code() > 299) {
                        Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                    }
                    int code = result.getHeaders().code();
                    switch (code) {
                        case 200:
                            // On 200 the whole settings object is rebuilt from the response body,
                            // so the server's values overwrite every local setting before they are
                            // persisted.
                            userSettings userSettings = new userSettings(result.getResult().getAsJsonObject());
                            singleton.getUser().setUserSettings(userSettings);
                            singleton.save();
                            break;
                        case 401:
                            singleton.logOut(SettingsActivity.this.getApplicationContext());
                            break;
                        case 500:
                            // A 500 shows a toast; other codes above 299 were already logged and
                            // need no further handling.
                            Toaster.showToast(getApplicationContext(), "Server Error");
                            break;
                    }
                }
            }
        });

    }

    /**
     * Follows the same flow as saveWidthAdjust with the reader_rotation parameter. Here a 200
     * reply replaces the settings in memory without calling singleton.save again, so the copy
     * persisted before the request is what gets stored.
     */
    private void saveRotation() {
        singleton.getUser().getUserSettings().setReader_rotation(rotationSwitch.isChecked());
        singleton.save();
        Bundle b = new Bundle();
        b.putString("name", "rotation_switch");
        if (MainActivity.instance != null) {
            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("configuration_toogle", b);
        }
        Ion.with(this).load("PATCH", Connector.setSettings())
                .userAgent(Connector.getHeaderValue(this))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("reader_rotation", String.valueOf(rotationSwitch.isChecked()))
                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                if (e==null) {
                    if (result.getHeaders().code() > 299) {
                        Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                    }
                    int code = result.getHeaders().code();
                    switch (code) {
                        case 200:
                            userSettings userSettings = new userSettings(result.getResult().getAsJsonObject());
                            singleton.getUser().setUserSettings(userSettings);
                            break;
                        case 401:
                            singleton.logOut(SettingsActivity.this.getApplicationContext());
                            break;
                        case 500:
                            Toaster.showToast(getApplicationContext(), "Server Error");
                            break;
                    }
                }
            }
        });
    }

    /**
     * The local settings are not written before the request, so the local notification flag
     * changes only when a 200 reply replaces the whole settings object.
     */
    private void savenotif() {
        Bundle b = new Bundle();
        b.putString("name", "notifications_switch");
        if (MainActivity.instance != null) {
            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("configuration_toogle", b);
        }
        Ion.with(this).load("PATCH", Connector.setSettings())
                .userAgent(Connector.getHeaderValue(this))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("notifications", String.valueOf(notificationSwitch.isChecked()))
                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                if (e==null) {
                    if (result.getHeaders().code() > 299) {
                        Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                    }
                    int code = result.getHeaders().code();
                    switch (code) {
                        case 200:
                            userSettings userSettings = new userSettings(result.getResult().getAsJsonObject());
                            singleton.getUser().setUserSettings(userSettings);
                            singleton.save();
                            break;
                        case 401:
                            singleton.logOut(SettingsActivity.this.getApplicationContext());
                            break;
                        case 500:
                            Toaster.showToast(getApplicationContext(), "Server Error");
                            break;
                    }
                }
            }
        });
    }

    /**
     * Stores the code locally and persists it before the request, so the value, even an empty one,
     * is kept if the PATCH fails. Unlike the switch saves, no analytics event is logged here.
     */
    private void saveReaderColor(String selected_color) {
        singleton.getUser().getUserSettings().setReader_background(selected_color);
        singleton.save();
        Ion.with(this).load("PATCH", Connector.setSettings())
                .userAgent(Connector.getHeaderValue(this))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("reader_background", selected_color)
                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                if (e==null) {
                    if (result.getHeaders().code() > 299) {
                        Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                    }
                    int code = result.getHeaders().code();
                    switch (code) {
                        case 200:
                            // The server's reply replaces the local settings and is persisted, so
                            // the background stored locally is the one the server returned.
                            userSettings userSettings = new userSettings(result.getResult().getAsJsonObject());
                            singleton.getUser().setUserSettings(userSettings);
                            singleton.save();
                            break;
                        case 401:
                            singleton.logOut(SettingsActivity.this.getApplicationContext());
                            break;
                        case 500:
                            Toaster.showToast(getApplicationContext(), "Server Error");
                            break;
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
