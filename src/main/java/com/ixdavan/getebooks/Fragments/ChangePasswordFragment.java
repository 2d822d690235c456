/*
 * Lets the signed-in user change their password from a three-field form. A button click first
 * checks the fields on the device. It then sends the current and new password in a POST request,
 * authorised with the user's token from the Singleton. The response code chooses what happens
 * next: a toast, a logout, or a pop of the back stack. If the password changes while the fragment
 * is not resumed, the pop is put off through the changed flag until onResume.
 */
package com.ixdavan.getebooks.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import java.util.Locale;

public class ChangePasswordFragment extends Fragment {

    Unbinder unbinder;
    @BindView(R.id.current_password)
    EditText currentPassword;
    @BindView(R.id.new_password)
    EditText newPassword;
    @BindView(R.id.new_password_repeat)
    EditText newPasswordRepeat;
    @BindView(R.id.change_password_button)
    Button changePasswordButton;
    /**
     * Set in onCreateView; saveNewPassword reads the user's access token from it, so a request can
     * only start once the view has been created.
     */
    Singleton singleton;
    // Set when the password changed while the screen was in the background, so it leaves on return.
    boolean changed;
    public ChangePasswordFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        singleton=Singleton.getInstance();

        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);

        // The bound fields are null until this bind runs after inflation; onDestroyView releases
        // them through unbinder.
        unbinder = ButterKnife.bind(this, rootView);

        // All three inputs use the same listener: when a field loses focus, the keyboard tied to
        // that field's view is hidden.
        currentPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Util.hideKeyboard(v);
                }
            }
        });

        newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Util.hideKeyboard(v);
                }
            }
        });

        newPasswordRepeat.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Util.hideKeyboard(v);
                }
            }
        });

        return rootView;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ChangePasswordFragment.
     */
    public static ChangePasswordFragment newInstance() {
        // The arguments bundle stays empty; the fragment needs no parameters.
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    private void saveNewPassword(){



            // Only the current and new password go in the form body. The repeat field is checked
            // on the device only. Accept-Language carries the device language code, for example
            // "es".
            Ion.with(getActivity())
                    .load("POST", Connector.setPassword())
                    .userAgent(Connector.getHeaderValue(getActivity()))
                    .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                    .setBodyParameter("current_password", currentPassword.getText().toString())
                    .setBodyParameter("new_password", newPassword.getText().toString())
                    .asJsonObject().withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {

                            // A transport failure leaves e non-null and shows nothing. Only HTTP
                            // responses that arrive while the screen is still added reach the
                            // switch.
                            if (e==null && isAdded()){
                                // Any code above 299 is logged with the request URI before the
                                // switch, so 401, 403 and 500 are each logged and then handled
                                // below.
                                if (result.getHeaders().code()>299) {Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));}
                                switch (result.getHeaders().code()){

                                    case 200:

                                        Toaster.showToast(getActivity(),getString(R.string.pwd_success_change));

                                        // On success the fragment leaves the back stack, and the
                                        // user returns to the previous screen; in the background
                                        // that waits until the screen resumes.
                                        if (isResumed())
                                            getActivity().getFragmentManager().popBackStack();
                                        else
                                            changed = true;

                                        break;
                                    // The server rejected the token, so the session is ended.
                                    case 401:
                                        singleton.logOut(getContext());
                                        break;
                                    // Shown as a wrong current password.
                                    case 403:
                                        Toaster.showToast(getActivity(),getString(R.string.pwd_incorrect));
                                        break;
                                    case 500:
                                        Toaster.showToast(getActivity(),getString(R.string.server_error));
                                        break;

                                    // Other codes, such as 400 or 404, are logged above but show
                                    // nothing to the user.
                                    default:

                                        break;
                                }
                            }
                        }
                    });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does the pop that was put off when success arrived while the fragment was not resumed.
        if (changed)
            getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view references; code that runs after this must not touch the fields.
        unbinder.unbind();
    }

    /**
     * Checks run in order: no field empty, then the two new entries equal, then a length of at
     * least 6. Only when all three pass is the request sent.
     */
    @OnClick(R.id.change_password_button)
    public void onViewClicked() {

        //revisar si se han remplazado los campos
        if (newPassword.getText().toString().isEmpty() || newPasswordRepeat.getText().toString().isEmpty() || currentPassword.getText().toString().isEmpty()){
            // Only the first empty field is reported, in the order current, new, repeat. With
            // every field empty, the user sees only pwd_required.
            if (currentPassword.getText().toString().isEmpty()) {
                Toaster.showToast(getActivity(), getString(R.string.pwd_required));
            } else {
                if (newPassword.getText().toString().isEmpty()) {
                    Toaster.showToast(getActivity(), getString(R.string.pwd_required2));
                } else {
                    Toaster.showToast(getActivity(), getString(R.string.pwd_required3));
                }
            }


        }else{
            //verificar si las contrasenas coinciden
            if (newPasswordRepeat.getText().toString().equals(newPassword.getText().toString()) ){
                //verificar si el tamano es mayor o igual a 6
                if (newPasswordRepeat.getText().toString().length()>=6) {
                    //guardar
                    saveNewPassword();
                }else{
                    // The length is checked on the repeat field, which equals the new password at
                    // this point. "abc12" (5 characters) is rejected; "abc123" is accepted.
                    Toaster.showToast(getActivity(), getString(R.string.pwd_min_charact));
                }
            }else{
                // The comparison is exact, so a difference in case or a trailing space counts as a
                // mismatch.
                Toaster.showToast(getActivity(), getString(R.string.pwd_match));
            }
        }



    }

    private void resetFields(){

        newPasswordRepeat.setText("");
        newPassword.setText("");
        currentPassword.setText("");
    }

}
