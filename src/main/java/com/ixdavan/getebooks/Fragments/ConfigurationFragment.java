/*
 * Shows the user's reader settings and pushes each change to the server: a five-circle background
 * color picker in a sliding layer, three switches, and a list of active devices. onCreateView
 * binds the views, then reads the stored user settings from the shared Singleton to arrange the
 * circles and set the switches. Each save method sends one field in a PATCH to
 * Connector.setSettings() with the user's token. On 200 it replaces the singleton's settings with
 * the server's reply and persists them; 401 logs the user out and 500 shows a toast. Circle
 * color_1 holds the selected color, and picking another circle swaps its drawable with color_1.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Adapters.DeviceAdapter;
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

public class ConfigurationFragment extends Fragment{

    Unbinder unbinder;
    String selected_color = "#00000";
    Singleton singleton;
    /**
     * Filled by getDevicesList from the server response and handed to a new DeviceAdapter on each
     * successful load.
     */
    ArrayList<Device> deviceArrayList =new ArrayList<Device>();
    DeviceAdapter deviceAdapter;

    /**
     * Scratch slots for the drawable swap in onViewClicked; they hold no state that matters
     * between clicks.
     */
    Drawable futureDrawable;
    Drawable previousDrawable;
    /**
     * The sliding panel that holds the color circles; it rests in a preview state showing only a
     * strip.
     */
    @BindView(R.id.color_slider_1)
    SlidingLayer slidingLayer1;
    @BindView(R.id.color_1)
    CircleImageView color1;
    @BindView(R.id.color_2)
    CircleImageView color2;
    @BindView(R.id.color_3)
    CircleImageView color3;
    @BindView(R.id.color_4)
    CircleImageView color4;
    @BindView(R.id.color_5)
    CircleImageView color5;
    @BindView(R.id.activeSessionsList)
    RecyclerView deviceList;
    @BindView(R.id.notification_switch)
    Switch notificationSwitch;
    @BindView(R.id.rotation_switch)
    Switch rotationSwitch;
    @BindView(R.id.width_switch)
    Switch widthSwitch;
    @BindView(R.id.text_closeAllSessions)
    TextView closeAllSessionsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView= inflater.inflate(R.layout.fragment_configuration, container, false);
        // Binding must come first: every init method below reads or writes the bound fields.
        unbinder = ButterKnife.bind(this, rootView);

        // The singleton supplies the user, their settings and the access token used by every
        // request, so it must be set before the init calls.
        singleton= Singleton.getInstance();

        initSlidingMenu();
        // initSettings rearranges the circles from the stored color before any click handler can
        // run. initViews then sets the switches before attaching their listeners.
        initSettings();
        initViews();
        // The device list loads asynchronously; the RecyclerView shows nothing until the callback
        // sets an adapter.
        getDevicesList();
        return rootView;
    }


    /**
     * Fetches the active device sessions with the user's token. A transport error (non-null e) is
     * ignored. Responses above 299 are logged to Crashlytics, and only 200, 401 and 500 get
     * further handling; for example a 404 is logged and nothing else happens.
     */
    private void getDevicesList() {
        Ion.with(getActivity())
                .load("GET", Connector.getDeviceList())
                .userAgent(Connector.getHeaderValue(getActivity()))
                .setHeader ("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null) {
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }
                            switch (result.getHeaders().code()) {
                                case 200: {
                                    // The list is cleared first, so a second load does not keep
                                    // the earlier devices.
                                    deviceArrayList.clear();
                                    // Each object in the response's "results" array becomes one
                                    // Device, in server order; an empty array leaves an empty list
                                    // and adapter.
                                    for (int i=0; i<result.getResult().get("results").getAsJsonArray().size();i++)
                                        deviceArrayList.add(new Device(result.getResult().get("results").getAsJsonArray().get(i).getAsJsonObject()));
                                    deviceAdapter= new DeviceAdapter(deviceArrayList,getActivity());
                                    deviceList.setAdapter(deviceAdapter);
                                    break;
                                }
                                case 401: {
                                    // A 401 means the token is no longer accepted, so the session
                                    // is ended through the singleton.
                                    singleton.logOut(getActivity());
                                    break;
                                }
                                case 500: {
                                    Toaster.showToast(getActivity(), "Server Error");
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The switches take their state from the stored settings before listeners exist, so these
     * setChecked calls do not send requests. Afterwards each user toggle sends exactly one PATCH
     * for that setting.
     */
    private void initViews() {
        notificationSwitch.setChecked(singleton.getUser().getUserSettings().isNotifications());
        rotationSwitch.setChecked(singleton.getUser().getUserSettings().isReader_rotation_bloqued());
        widthSwitch.setChecked(singleton.getUser().getUserSettings().isWidh_adjust());

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                savenotif();
        }
        });

        rotationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveRotation();

        }
        });

        widthSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                saveWidhtAdjust();
            }
        });
    }

    private void initSlidingMenu() {

        // The preview offset keeps a strip of the layer visible, with its height taken from the
        // _52sdp dimension.
        slidingLayer1.setPreviewOffsetDistance(getResources().getDimensionPixelSize(R.dimen._52sdp));
        slidingLayer1.openPreview(true);

        // Lets a tap on the layer itself change its state between open and preview.
        slidingLayer1.setChangeStateOnTap(true);

        slidingLayer1.setOnScrollListener(new SlidingLayer.OnScrollListener() {
            @Override
            public void onScroll(int absoluteScroll) {
                // When the listener reports a scroll of 0, the layer is returned to preview without
                // animation.
                if (absoluteScroll == 0) {
                    slidingLayer1.openPreview(false);

                }

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Creates the fragment with an empty arguments bundle; no parameters are passed.
     */
    public static ConfigurationFragment newInstance() {
        ConfigurationFragment fragment = new ConfigurationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }



    /**
     * Restores MainActivity's header when this screen's view is torn down; this relies on
     * MainActivity.instance being set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity.instance.showHeader();
    }



    /**
     * Tapping color_1 toggles the layer: it opens fully from any non-open state, otherwise it
     * returns to preview. Tapping any other circle swaps that circle's drawable into color_1 and
     * collapses to preview. For example, tapping color_3 gives color_1 the old color_3 drawable
     * and color_3 the old color_1 drawable. Every tap, including one on color_1, then saves
     * whatever color_1 now shows.
     */
    @OnClick({R.id.color_1,R.id.color_2,R.id.color_3,R.id.color_4,R.id.color_5})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.color_1:
                if (!slidingLayer1.isOpened())
                    slidingLayer1.openLayer(true);
                else
                    slidingLayer1.openPreview(true);
                break;
            case R.id.color_2:

                // The old color_1 drawable is read before color_1 is overwritten, so it can be
                // moved into the tapped circle.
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
        // Runs after the switch for every click, so the saved value always reflects color_1 after
        // any swap.
        saveReaderColor(getColorFromDrawable());
    }

    /**
     * Reads the selected color from color_1, which must hold a ColorDrawable for the cast to
     * succeed. Its ARGB integer is matched against five known values and returned as a six-digit
     * hex string with no leading '#'. For example Color.WHITE gives "FFFFFF". A color matching no
     * case returns the initial value unchanged.
     */
    private String getColorFromDrawable() {
        String selected_color="";
        ColorDrawable colorDrawable = (ColorDrawable)color1.getDrawable();

        // Map the ARGB value of the selected circle to its hex code
        switch (colorDrawable.getColor()) {
            case Color.WHITE:
                selected_color = "FFFFFF";
                break;
            case -6579301:
                selected_color = "9B9B9B";
                break;
            case -12040104:
                selected_color = "484858";
                break;
            case Color.BLACK:
                selected_color = "000000";
                break;
            case -4319966:
                selected_color = "BE1522";
                break;
        }
        return selected_color;
    }

    /**
     * Reorders the circles to match the stored background, which is compared with a leading '#'
     * and must not be null for the string switch. red_draw keeps color_1's drawable as the
     * temporary side of the swap. For example "#9B9B9B" moves color_3's drawable into color_1 and
     * color_1's old drawable into color_3. A value matching no case leaves the circles as
     * inflated.
     */
    private void initSettings() {

        String selected_color = singleton.getUser().getUserSettings().getReader_background();

        Drawable red_draw =  color1.getDrawable();

        switch (selected_color) {
            case "#FFFFFF":
                color1.setImageDrawable(color2.getDrawable());
                color2.setImageDrawable(red_draw);
                break;
            case "#9B9B9B":
                color1.setImageDrawable(color3.getDrawable());
                color3.setImageDrawable(red_draw);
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
     * Stores the new width flag locally and persists it before the request, so the local value
     * stands even if the call fails. It then sends the flag as "true" or "false" under
     * reader_fixed_width.
     */
    private void saveWidhtAdjust() {
        singleton.getUser().getUserSettings().setWidh_adjust(widthSwitch.isChecked());
        singleton.save();
        Ion.with(this)
                .load("PATCH", Connector.setSettings())
                .userAgent(Connector.getHeaderValue(getActivity()))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("reader_fixed_width", String.valueOf(widthSwitch.isChecked()))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null) {
                            // Any status above 299 is logged with the request URI before the
                            // switch below handles it.
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }
                            switch (result.getHeaders().code()) {
                                case 200: {
                                    // The analytics event is logged only when
                                    // MainActivity.instance exists, because it supplies the
                                    // context for FirebaseAnalytics.
                                    Bundle b = new Bundle();
                                    b.putString("name", "width_switch");
                                    if (MainActivity.instance!=null)
                                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("configuration_toogle",b);
                                    // The whole settings object is rebuilt from the server reply,
                                    // so server values replace every local setting, not just this
                                    // one.
                                    userSettings settings = new userSettings((result.getResult().getAsJsonObject()));
                                    singleton.getUser().setUserSettings(settings);
                                    singleton.save();

                                    break;
                                }
                                case 401: {
                                    singleton.logOut(getActivity());
                                    break;
                                }
                                case 500: {
                                    Toaster.showToast(getActivity(), "Server Error");
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Sends the rotation flag as reader_rotation. Unlike the width and notification saves, it does
     * not change the local setting first; the local value changes only when a 200 reply replaces
     * the settings.
     */
    private void saveRotation() {
        Ion.with(getActivity())
                .load("PATCH", Connector.setSettings())
                .userAgent(Connector.getHeaderValue(getActivity()))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("reader_rotation", String.valueOf(rotationSwitch.isChecked()))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null) {
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }
                            switch (result.getHeaders().code()) {
                                case 200: {
                                    Bundle b = new Bundle();
                                    b.putString("name", "orientation_switch");
                                    if (MainActivity.instance!=null)
                                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("configuration_toogle",b);

                                    // On success the server's full settings become the local copy
                                    // and are persisted.
                                    userSettings settings = new userSettings((result.getResult().getAsJsonObject()));
                                    singleton.getUser().setUserSettings(settings);
                                    singleton.save();
                                    break;
                                }
                                case 401: {
                                    singleton.logOut(getActivity());
                                    break;
                                }
                                case 500: {
                                    Toaster.showToast(getActivity(), "Server Error");
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Stores the notification flag locally and persists it, then sends it under notifications; a
     * 200 reply then overwrites all local settings with the server's copy.
     */
    private void savenotif() {
        singleton.getUser().getUserSettings().setNotifications(notificationSwitch.isChecked());
        singleton.save();
        Ion.with(getActivity())
                .load("PATCH", Connector.setSettings())
                .userAgent(Connector.getHeaderValue(getActivity()))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("notifications", String.valueOf(notificationSwitch.isChecked()))
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null) {
                            if (result.getHeaders().code() > 299) {
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            }
                            switch (result.getHeaders().code()) {
                                case 200: {
                                    Bundle b = new Bundle();
                                    b.putString("name", "notifications_switch");
                                    if (MainActivity.instance!=null)
                                        FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("configuration_toogle",b);
                                    userSettings settings = new userSettings((result.getResult().getAsJsonObject()));
                                    singleton.getUser().setUserSettings(settings);
                                    singleton.save();
                                    break;
                                }
                                case 401: {
                                    singleton.logOut(getActivity());
                                    break;
                                }
                                case 500: {
                                    Toaster.showToast(getActivity(), "Server Error");
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Receives the hex string from getColorFromDrawable and stores it locally before sending it as
     * reader_background. The local value therefore changes even if the request fails, and a 200
     * reply then replaces it with the server's settings.
     */
    private void saveReaderColor(String selected_color) {
        singleton.getUser().getUserSettings().setReader_background(selected_color);
        singleton.save();
        Ion.with(getActivity())
                .load("PATCH", Connector.setSettings())
                .userAgent(Connector.getHeaderValue(getActivity()))
                .setHeader ("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader ("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("reader_background", selected_color)
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (e == null) {
                            if (result.getHeaders().code()>299)
                            {
                                Crashlytics.log(result.getRequest().getUri().toString()+" " + String.valueOf(result.getHeaders().code()));
                            }
                            switch (result.getHeaders().code()) {
                                case 200:{
                                    userSettings settings = new userSettings((result.getResult().getAsJsonObject()));
                                    singleton.getUser().setUserSettings(settings);
                                    singleton.save();
                                    break;
                                }
                                case 401:{
                                    // As with every other settings call here, a 401 ends the
                                    // session and other non-200 codes only reach the Crashlytics
                                    // log above.
                                    singleton.logOut(getActivity());
                                    break;
                                }
                                case 500:
                                {
                                    Toaster.showToast(getActivity(),"Server Error");
                                    break;
                                }
                            }
                        }
                    }
                });
    }

}
