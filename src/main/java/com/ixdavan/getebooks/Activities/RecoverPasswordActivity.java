/*
 * Lets a user request a password-recovery code by email and moves on to the reset screen once the
 * server accepts the request. After ButterKnife.bind fills the fields, a tap on the send button
 * calls onViewClicked, which checks that the mail box is non-empty. It then POSTs the service id
 * and the mail. The callback hides the spinner and branches on the HTTP status, and on 202 it
 * hands the mail to ResetPasswordActivity and finishes.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Context;
import android.content.Intent;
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
import com.ixdavan.getebooks.Utils.ConnectivityChecker;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RecoverPasswordActivity extends AppCompatActivity {

    /**
     * These three fields are assigned by ButterKnife.bind in onCreate, so they are null until that
     * call has run.
     */
    EditText userMail;
    SpinKitView spinKit;
    Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_passowrd);
        ButterKnife.bind(this);

        userMail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    Util.hideKeyboard(v);
            }
        });
    }

    /**
     * Called from the send button's binding. Only emptiness is checked, so a value such as a
     * single space is still sent to the server as the email.
     */
    public void onViewClicked() {
        if (!userMail.getText().toString().isEmpty()) {
            requestCode();
        } else {
            Toaster.showToast(getApplication(), "Ingrese mail valido");
        }
    }

    private void requestCode() {
        // Shown before the request starts; the callback hides it again.
        spinKit.setVisibility(View.VISIBLE);
        Ion.with(this)
                .load("POST", Connector.setRecoveryPassword())
                .setBodyParameter("service_id", Connector.getServiceID())
                .setBodyParameter("email", userMail.getText().toString())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // The spinner is hidden on every outcome. When e is not null, the failure is
                        // logged and the user is told to check the connection.
                        spinKit.setVisibility(View.GONE);
                        if (e == null) {
                            // Any status above 299, for example 404 or 500, is logged with the
                            // request URI before the switch runs.
                            if (result.getHeaders().code() > 299)
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                            // Only 202 and 404 have a branch, so any other status, such as 200 or
                            // 500, leaves the user on this screen with no message.
                            switch (result.getHeaders().code()) {
                                case 202:
                                    Toaster.showToast(getApplicationContext(), "Codigo enviado");
                                    goResetPassword();
                                    break;
                                case 404:
                                    Toaster.showToast(getApplicationContext(), "Mail no registrado");
                                    break;
                            }
                        } else {
                            Crashlytics.logException(e);
                            ConnectivityChecker.ShowConnectivtyError(getApplicationContext());
                        }
                    }
                });
    }

    private void goResetPassword() {
        // The mail goes under the key "mail", which ResetPasswordActivity reads back. Calling
        // finish removes this screen, so back does not return to it.
        Intent intent = new Intent(RecoverPasswordActivity.this, ResetPasswordActivity.class);
        intent.putExtra("mail", userMail.getText().toString());
        startActivity(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
