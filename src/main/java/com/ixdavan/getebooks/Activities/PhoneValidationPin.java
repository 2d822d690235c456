/*
 * Confirms the SMS code for the number chosen on the previous screen. validarPIN posts the msisdn
 * extra, the typed code and the Firebase token. On 200, the returned access token goes onto the
 * Singleton user, a toast confirms, and MainActivity starts with clear-top and clear-task flags. A
 * 401 shows an invalid-PIN toast. Any other code or an exception shows a generic retry toast.
 */
package com.ixdavan.getebooks.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;

public class PhoneValidationPin extends AppCompatActivity {

    static final String TAG = PhoneValidationPin.class.getSimpleName();
    Singleton singleton;

    @BindView(R.id.sms_code)
    EditText sms_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        singleton = Singleton.getInstance();
        setContentView(R.layout.activity_phone_validation_pin);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.continuar)
    public void validarPIN() {
        // The number comes from the intent extra set by PhoneValidation.validatePhone under
        // "msisdn".
        String msisdn = this.getIntent().getStringExtra("msisdn");
        final String pin = this.sms_code.getText().toString();

        Ion.with(this)
                .load("POST", Connector.getPhoneConfirmationURL())
                .setHeader("User-Agent", Connector.getHeaderValue(this))
                .setLogging("SERVICE ION", Log.DEBUG)
                .setBodyParameter("msisdn", msisdn)
                .setBodyParameter("sms_code", pin)
                .setBodyParameter("token_id", Connector.getFirebaseToken())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // The reply code is read only when there is no exception; exceptions fall
                        // through to the generic error toast.
                        if(e == null && result.getHeaders().code() == 200){
                            String access_token = result.getResult().get("access_token").getAsString();
                            // The new token replaces the one on the in-memory user held by the
                            // singleton.
                            singleton.getUser().setAcces_token(access_token);
                            Toast.makeText(PhoneValidationPin.this, "Se validó correctamente tu teléfono, estamos verificando el estado de tu suscripción", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(PhoneValidationPin.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }else if(e == null && result.getHeaders().code() == 401)
                        {
                            Toast.makeText(PhoneValidationPin.this, "Ingresaste un PIN inválido", Toast.LENGTH_SHORT).show();
                        }else
                        {
                            Toast.makeText(PhoneValidationPin.this, "Hubo un error inesperado, por favor reintentá en unos minutos", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
