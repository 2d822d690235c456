/*
 * Collects a phone number and asks the backend to send an SMS code to it. The number field
 * defaults to Uruguay ("uy"). The continue button, wired in PhoneValidation_ViewBinding, calls
 * validatePhone. That method posts the number with the service id, the user's current access token
 * and the Firebase token, then opens PhoneValidationPin with the number as an extra. The request's
 * outcome is only logged.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.lamudi.phonefield.PhoneEditText;
import com.ixdavan.getebooks.Model.User;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;

public class PhoneValidation extends AppCompatActivity {

    static final String TAG = PhoneValidation.class.getSimpleName();

    @BindView(R.id.phone)
    PhoneEditText phone;

    Singleton singleton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleton = Singleton.getInstance();
        setContentView(R.layout.activity_phone_validation);
        ButterKnife.bind(this);

        this.phone.setDefaultCountry("uy");
    }

    public void validatePhone() {

        // PhoneEditText returns the number as entered with the selected country applied; it
        // becomes the msisdn sent both to the server and to the next screen.
        String msisdn = this.phone.getPhoneNumber();

        final User user = singleton.getUser();

        Ion.with(this)
                .load("POST", Connector.getPhoneValidationURL())
                .setHeader("User-Agent", Connector.getHeaderValue(this))
                .setLogging("SERVICE ION", Log.DEBUG)
                .setBodyParameter("service_id", Connector.getServiceID())
                .setBodyParameter("current_access_token", user.getAcces_token())
                .setBodyParameter("msisdn", msisdn)
                .setBodyParameter("token_id", Connector.getFirebaseToken())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // Any exception or any non-200 code is only logged; no message is shown to
                        // the user.
                        if(e == null && result.getHeaders().code() == 200)
                            Log.i(TAG, "SMS Sent");
                        else
                            Log.e(TAG, "Error requesting phone validation");
                    }
                });

        // The PIN screen opens right away, without waiting for the SMS request, so it appears even
        // if that request fails.
        Intent intent = new Intent(this, PhoneValidationPin.class );

        // The "msisdn" key must match the key PhoneValidationPin reads back in validarPIN.
        intent.putExtra("msisdn", msisdn);
        startActivity(intent);
    }
}
