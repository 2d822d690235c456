/*
 * Shows the signed-in user's notifications in a list. onCreateView inflates and binds the layout,
 * publishes the fragment through the static instance field and starts getNotifications.
 * getNotifications empties the list and requests the notifications endpoint with the user's token.
 * On a 200 reply it fills the list from the JSON results array and installs a fresh adapter,
 * showing the empty layout when nothing came back. The request is asynchronous, so the views are
 * filled later in the callback, which relies on MainActivity.instance being set.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Adapters.NotificationAdapter;
import com.ixdavan.getebooks.Model.Notification;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;

import java.util.ArrayList;
import java.util.Locale;

public class NotificationFragment extends Fragment {

    @BindView(R.id.notificationList)
    RecyclerView notificationList;
    @BindView(R.id.emptyLayout)
    RelativeLayout emptyLayout;
    Unbinder unbinder;
    Singleton singleton;
    NotificationAdapter notificationAdapter;
    ArrayList<Notification> notifications = new ArrayList<>();
    DividerItemDecoration mDividerItemDecoration;
    /**
     * Lets other code reach the current fragment. It is null after onDetach until the next
     * onCreateView.
     */
    public static NotificationFragment instance;


    @Override
    public void onDetach(){
        super.onDetach();
        instance=null;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        instance=this;
        singleton = Singleton.getInstance();

        unbinder = ButterKnife.bind(this, view);

        getNotifications();
        return view;
    }

    public void getNotifications() {
        // Clearing first means a repeated call replaces the earlier results rather than appending
        // to them.
        notifications.clear();
        Ion.with(MainActivity.instance)
                .load("GET", Connector.getNotifications())
                .setHeader("User-Agent", Connector.getHeaderValue(MainActivity.instance))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token()).asJsonObject().withResponse().setCallback(new FutureCallback<com.koushikdutta.ion.Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, com.koushikdutta.ion.Response<JsonObject> result) {
                // The loading indicator is hidden on every outcome, including a transport error,
                // before the reply is examined.
                MainActivity.instance.hideLoading();
                // When e is non-null the request failed, and nothing is done beyond hiding the
                // loading indicator.
                if (e == null) {

                    // Any status above 299 is logged to Crashlytics with the request URI, whether
                    // or not a case below handles it.
                    if (result.getHeaders().code() > 299) {

                        Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                    }
                    // Only 200, 401 and 500 are acted on. Any other status leaves the screen
                    // unchanged.
                    switch (result.getHeaders().code()) {

                        case 200:
                            // The reply must hold a results array. Each element becomes one
                            // Notification, in the server's order.
                            JsonArray results = result.getResult().get("results").getAsJsonArray();
                            for (int i = 0; i < results.size(); i++) {
                                Notification notification = new Notification(results.get(i).getAsJsonObject());
                                notifications.add(notification);
                            }

                            mDividerItemDecoration = new DividerItemDecoration(
                                    notificationList.getContext(),
                                    DividerItemDecoration.HORIZONTAL
                            );

                            notificationList.addItemDecoration(mDividerItemDecoration);
                            notificationList.setAdapter(new NotificationAdapter(notifications,MainActivity.instance));
                            // For example, an empty results array leaves size 0 and shows
                            // emptyLayout, while one or more items hide it.
                            if(notifications.size() == 0){
                                emptyLayout.setVisibility(View.VISIBLE);
                            }else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                            break;
                        case 401:
                            // An unauthorized reply ends the local session through the singleton.
                            singleton.logOut(MainActivity.instance);

                            break;
                        case 500:
                            Toaster.showToast(MainActivity.instance, "Server Error");

                            break;

                    }

                }
            }
        });
    }

    public static NotificationFragment newInstance() {

        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
}
