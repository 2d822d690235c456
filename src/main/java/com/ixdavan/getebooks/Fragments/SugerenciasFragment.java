/*
 * Runs the feedback screen. The user types a message, a counter shows how many of 350 characters
 * are left, and the bound send button calls onViewClicked, which posts non-empty text with the
 * user's token. On a 200 or 202 reply the box is cleared, emptyLayout is shown and a Timer calls
 * finish two seconds later. finish pops the fragment on the main thread only while it is resumed.
 * onResume calls finish again when emptyLayout is already showing, so a screen stopped during the
 * wait still leaves when it comes back. A 401 logs the user out through the Singleton.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SugerenciasFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SugerenciasFragment extends Fragment {


    /**
     * This view field and the other bound views are set by SugerenciasFragment_ViewBinding.
     */
    EditText feedbackText;
    Button sendFeedBack;
    TextView lenghtText;


    Unbinder unbinder;

    /**
     * Doubles as a sent marker: it becomes visible after a successful send, and onResume reads it.
     */
    RelativeLayout emptyLayout;
    Singleton singleton;

    public SugerenciasFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Supplies the access token for sendFeedBack and the logOut used on a 401.
        singleton = Singleton.getInstance();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sugerencias, container, false);
        unbinder=ButterKnife.bind(this, view);



        feedbackText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Oculta el teclado al salir del focus del edit text
                    Util.hideKeyboard(v);
                }
            }
        });




        feedbackText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows 350 minus the current length, so 12 typed characters display 338.
                lenghtText.setText(String.valueOf(350 - editable.toString().length()));
            }
        });
        return view;
    }

    public static SugerenciasFragment newInstance() {
        SugerenciasFragment fragment = new SugerenciasFragment();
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
     * Sends the box text as the form field "message". The text is read when the request is built.
     */
    private void sendFeedBack() {

        MainActivity.instance.showLoading();
        Ion.with(getActivity())
                .load("POST", Connector.setFeedback())
                .userAgent(Connector.getHeaderValue(getActivity()))
                .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                .setBodyParameter("message", feedbackText.getText().toString())
                .asJsonObject()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // Comes before the isAdded check, so the indicator is hidden even when the
                        // reply is dropped.
                        MainActivity.instance.hideLoading();
                        // A reply that arrives after the user left the screen is dropped.
                        if (!isAdded()) return;

                        if (e == null) {
                            // Statuses of 300 and above are logged with the request URL.
                            if (result.getHeaders().code() > 299)
                                Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));

                            switch (result.getHeaders().code()) {
                                // 200 and 202 take the same steps, only in a slightly different
                                // order.
                                case 200:
                                    Toaster.showToast(getActivity(), "Gracias por su sugerencia,la tendremos en cuenta!");
                                    feedbackText.setText("");
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    final Timer timer = new Timer();
                                    // TimerTask.run executes on the Timer's own thread, not the
                                    // main thread. The timer ends its thread once it has run.
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Cancelling from inside the task stops the timer.
                                            // finish then hands the pop over to the main thread.
                                            timer.cancel();
                                            finish();
                                        }
                                    }, 2000);

                                    break;
                                case 202:
                                    feedbackText.setText("");
                                    Toaster.showToast(getActivity(), "Gracias por su sugerencia,la tendremos en cuenta!");
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    final Timer timer1 = new Timer();
                                    timer1.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            timer1.cancel();
                                            finish();
                                        }
                                    }, 2000);
                                    break;
                                // The server refused the token, so the session is ended.
                                case 401:
                                    singleton.logOut(getActivity());
                                    break;
                                // Only 500 gets its own message. Other codes such as 400 or 404
                                // fall through and show nothing.
                                case 500:
                                    Toaster.showToast(getActivity(), "Server Error");

                                    break;
                            }
                        } else {
                            // On a request error the typed message is kept, so the user can send
                            // it again.
                            Toaster.showToast(getActivity(), "Algo salio mal");
                        }

                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A send that ended while the app was in the background leaves the screen on return.
        if (emptyLayout.getVisibility() == View.VISIBLE)
            finish();
    }

    /**
     * Pops this fragment off the activity's back stack. The pop runs on the main thread and only
     * while the screen is shown: a screen already left is not popped again, and a stopped one pops
     * when it resumes.
     */
    public void finish() {
        // Posting to the view's queue moves the pop onto the main thread, which is needed because
        // the Timer calls finish from its own thread.
        emptyLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isResumed())
                    getActivity().getFragmentManager().popBackStack();
            }
        });


    }

    public void onViewClicked() {
        // Only an empty string is refused. Text made only of spaces is still sent.
        if (!feedbackText.getText().toString().isEmpty()) {
            sendFeedBack();
        } else {
            Toaster.showToast(getActivity(), "No hay nada para comentar");

        }

    }
}
