/*
 * Binds a list of Device objects to RecyclerView rows that show each device's name and a delete
 * icon. Tapping the icon sends an authenticated DELETE request for that device's session through
 * Ion, built from Connector's URL and user-agent helpers and the Singleton user's access token.
 * The list is held by reference, so when the server answers 204 the device is removed from it and
 * the whole list is redrawn. A 401 logs the user out and a 500 shows a toast.
 */
package com.ixdavan.getebooks.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Model.Device;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.ConnectivityChecker;
import com.ixdavan.getebooks.Utils.Toaster;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {

Context context;
Singleton singleton;
/**
 * This is the caller's list itself, not a copy. The 204 branch of deleteDevice removes from it,
 * and getItemCount reads its size.
 */
ArrayList<Device> deviceArrayList;

public DeviceAdapter(ArrayList<Device> deviceArrayList, Context context) {
    this.deviceArrayList = deviceArrayList;
    this.context = context;
    singleton = Singleton.getInstance();

}

@Override
public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The row is inflated with attachToRoot false because the RecyclerView attaches it itself.
    View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.device_row, parent, false);
    // Return a new holder instance
    DeviceAdapter.DeviceHolder holder = new DeviceAdapter.DeviceHolder(v);
    return holder;
}

@Override
public void onBindViewHolder(final DeviceAdapter.DeviceHolder holder, final int position) {

    // Declared final so that the anonymous click listener below can capture this Device object.
    final Device device = deviceArrayList.get(position);

    holder.deviceName.setText(device.getName());




    holder.deleteDevice.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id is passed as a string. The device itself is removed on 204, since its
            // position may have changed by then.
            deleteDevice(String.valueOf(device.getId()),device);

        }
    });



}

@Override
public long getItemId(int position) {
    return 0;
}


@Override
public int getItemCount() {
    return deviceArrayList.size();
}

private void deleteDevice(String device_id, final Device device) {


    // The request carries the token as "Token <access token>", the device language and the app's
    // user-agent. The JSON body is requested together with the response so that the status code
    // can be read.
    Ion.with(context)
            .load("DELETE", Connector.deleteSession(device_id))
            .userAgent(Connector.getHeaderValue(context))
            .setHeader("Accept-Language", Locale.getDefault().getLanguage())
            .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())

            .asJsonObject()
            .withResponse()
            .setCallback(new FutureCallback<Response<JsonObject>>() {


                @Override
                public void onCompleted(Exception e, Response<JsonObject> result) {

                    // Transport failures (e not null) show the connectivity error, and the
                    // result is read only when e is null.
                    if (e == null) {

                        // Any status of 300 or above is logged to Crashlytics with the request URI
                        // before the switch runs. For example, a 404 logs the URI followed by 404.
                        if (result.getHeaders().code() > 299) {
                            Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                        }

                        switch (result.getHeaders().code()) {


                            // 200 and 201 leave the list untouched. Statuses without a case, such
                            // as 404, are only logged above.
                            case HttpURLConnection.HTTP_OK:
                            case HttpURLConnection.HTTP_CREATED:
                                break;

                            case HttpURLConnection.HTTP_NO_CONTENT:

                                // remove(Object) drops the first element equal to the captured
                                // device. notifyDataSetChanged then redraws every row rather than
                                // a single position.
                                deviceArrayList.remove(device);
                                notifyDataSetChanged();


                                break;


                            case HttpURLConnection.HTTP_UNAUTHORIZED:
                                // A rejected token ends the session through Singleton.
                                singleton.logOut(context);
                                break;


                            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                Toaster.showToast(context, "Server Error");
                                break;

                        }

                    } else {
                        ConnectivityChecker.ShowConnectivtyError(context);
                    }
                }
            });

}

public static class DeviceHolder extends RecyclerView.ViewHolder {


    TextView deviceName;
    ImageView deleteDevice;


    DeviceHolder(View itemView) {
        super(itemView);


        deviceName = (TextView) itemView.findViewById(R.id.device_name);
        deleteDevice = (ImageView) itemView.findViewById(R.id.delete_device);


    }
}
}
