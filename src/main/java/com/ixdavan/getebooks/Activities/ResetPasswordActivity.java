/*
 * Completes the password reset: the user enters the emailed code and a new password. Both are
 * POSTed together with the service id and the mail passed in by RecoverPasswordActivity.
 * onViewClicked requires both inputs to be non-empty before confirmPassowrd sends the request. On
 * status 200 a success toast is shown and the screen closes; on 404 an invalid-field message is
 * shown and the screen stays open.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ResetPasswordActivity extends AppCompatActivity {

    EditText codeReceived;
    EditText password;
    Button sendButton;
    SpinKitView spinKit;
    /**
     * Read from the intent extra "mail" in onCreate. It is the email the server pairs with the
     * confirmation code.
     */
    public String mail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        ButterKnife.bind(this);

        mail = getIntent().getStringExtra("mail");

        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    Util.hideKeyboard(v);
            }
        });
    }

    public void onViewClicked() {
        // Both inputs must be non-empty; if either is blank, no request is made and a toast is
        // shown instead.
        if (!codeReceived.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
            confirmPassowrd();
        } else {
            Toaster.showToast(getApplication(), "Verifique campos para enviar el codigo");
        }
    }

    private void confirmPassowrd() {
        // Hidden again in the callback whatever the result.
        spinKit.setVisibility(View.VISIBLE);
        Ion.with(this)
                .load("POST", Connector.setConfirmPassword())
                .setBodyParameter("service_id", Connector.getServiceID())
                .setBodyParameter("email", mail)
                .setBodyParameter("confirmation_code", codeReceived.getText().toString())
                .setBodyParameter("password", password.getText().toString())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        spinKit.setVisibility(View.GONE);
                        // When e is not null, only the spinner is hidden; nothing is logged or
                        // shown to the user.
                        if (e == null) {
                            // Statuses above 299 are logged with the request URI before the
                            // switch.
                            if (result.getHeaders().code() > 299)
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            // Only 200 and 404 are handled, so any other status leaves the screen
                            // open with no message.
                            switch (result.getHeaders().code()) {
                                case 200:
                                    Toaster.showToast(getApplicationContext(), getString(R.string.pwd_change));
                                    finish();
                                    break;
                                case 404:
                                    Toaster.showToast(getApplicationContext(), getString(R.string.invalid_field));
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
