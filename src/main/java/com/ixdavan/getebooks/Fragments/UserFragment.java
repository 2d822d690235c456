/*
 * Shows the signed-in user's profile screen, fills it from the shared Singleton user, and lets the
 * user change their display name and avatar. onCreateView binds the views, draws whatever user
 * data is cached, and calls loadProfile; swipe-to-refresh calls loadProfile again. A 200 reply
 * updates the Singleton user, saves it and redraws the views. To change the avatar, the user taps
 * the edit image and grants permissions, then picks camera or gallery; the picker result reaches
 * onImagesChosen through onActivityResult, where it is scaled, turned upright, shown and written
 * to a private file. Whether newImagePath is set decides if saveProfile sends a plain form PATCH
 * or a multipart one carrying that file; all requests share the same headers, and both treat 426
 * as send-to-store and 401 as log-out.
 */
package com.ixdavan.getebooks.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.ixdavan.getebooks.Activities.MainActivity;
import com.ixdavan.getebooks.Model.userSettings;
import com.ixdavan.getebooks.Net.Connector;
import com.ixdavan.getebooks.R;
import com.ixdavan.getebooks.Singleton.Singleton;
import com.ixdavan.getebooks.Utils.KeyboardHelper;
import com.ixdavan.getebooks.Utils.PopUpBuilder;
import com.ixdavan.getebooks.Utils.Toaster;
import com.ixdavan.getebooks.Utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;

public class UserFragment extends Fragment implements ImagePickerCallback {
    Singleton singleton;
    /**
     * Subscription expiry text. It is set only by a 200 profile reply with a non-inactive
     * subscription and stays null otherwise, which makes the premium row show an error toast
     * instead of opening the details screen.
     */
    String expirationDay;

    @BindView(R.id.header_user_image)
    CircleImageView headerUserImage;
    @BindView(R.id.header_user_image_edit)
    CircleImageView headerUserImageEdit;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.profile_header)
    RelativeLayout profileHeader;
    @BindView(R.id.about)
    RelativeLayout about;
    @BindView(R.id.premium)
    RelativeLayout premium;
    @BindView(R.id.free)
    RelativeLayout free;
    @BindView(R.id.log_out)
    RelativeLayout logOut;
    @BindView(R.id.edit_profile)
    ImageView editProfile;
    @BindView(R.id.discard_changes_edit)
    TextView discardChangesEdit;
    @BindView(R.id.user_name_edit)
    EditText userNameEdit;
    @BindView(R.id.edit_profile_view)
    RelativeLayout editProfileView;
    @BindView(R.id.change_password)
    RelativeLayout changePassword;
    @BindView(R.id.configuration)
    RelativeLayout configuration;
    @BindView(R.id.downloads)
    RelativeLayout downloads;
    @BindView(R.id.user_comic_count)
    TextView userComicCount;
    @BindView(R.id.swipe_refresh_layout_user)
    SwipeRefreshLayout refreshLayoutUser;
    /**
     * Overlay shown while editing, and hidden again after a save or once the profile view is
     * restored.
     */
    @BindView(R.id.layer_edit)
    RelativeLayout layerEdit;


    private Unbinder unbinder;
    /**
     * Path of the picked image. takePicture sets it from the camera picker's output path, and
     * onImagesChosen overwrites it with the chosen image's original path.
     */
    String imageFilePath;
    boolean hasImage;
    Bitmap bMap;
    private ImagePicker imagePicker;

    private CameraImagePicker cameraPicker;
    /**
     * Path of the scaled, rotated avatar in app-private storage. Nothing here clears it once set,
     * so every later save in this fragment takes the multipart branch of saveProfile.
     */
    private String newImagePath;
    private int chooserType;


    public UserFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        singleton = Singleton.getInstance();
        unbinder = ButterKnife.bind(this, view);
        refreshLayoutUser.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProfile();
            }
        });
        // When offline, the server-backed entries and the edit button are hidden, and only the
        // cached avatar is drawn. loadProfile still runs below, but offline it only stops the
        // refresh spinner.
        if (!Util.isOnline()) {
            MainActivity.instance.hideLoading();
            about.setVisibility(View.GONE);
            changePassword.setVisibility(View.GONE);
            editProfile.setVisibility(View.GONE);
            if (!singleton.getUser().getUrl_image().isEmpty()) {
                Glide.with(MainActivity.instance).load(singleton.getUser().getUrl_image()).into(headerUserImage);
            }
        }
        // Fires the network load before initUserViews draws the cached values, so the screen shows
        // stored data until the reply arrives and redraws it.
        loadProfile();

        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Hides the soft keyboard as soon as the name field loses focus.
                if (!b) Util.hideKeyboard(view);
            }
        });
        // Draws the name, avatar and premium/free rows from the cached Singleton user before any
        // server reply.
        initUserViews();
        return view;
    }


    /**
     * Returns a fragment with an empty arguments bundle; no extras are needed.
     */
    public static UserFragment newInstance() {
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }


    /**
     * Writes the bitmap to imageDir/item.jpg in the app's private directory, overwriting the
     * previous avatar each time. It encodes PNG, so the quality value 100 has no effect. The
     * returned absolute path is built from the directory even when the write threw, so callers get
     * a path either way.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getActivity());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath = new File(directory, "item.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return (directory.getAbsolutePath()) + "/item.jpg";
    }

    /**
     * Decodes imageFilePath in two passes. The first reads only the bounds; the second decodes at
     * a power-of-two sample size that fits headerUserImageEdit. The result is rotated per EXIF,
     * saved to private storage and shown in the edit view.
     */
    public void setImageChosen() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            FileInputStream bounds = new FileInputStream(imageFilePath);
            BitmapFactory.decodeStream(bounds, null, options);
            bounds.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // find the smallest power-of-two shift that fits the image into the edit view
        options.inSampleSize = 0;
        // Example: a 2000x1500 image into a 200x200 view. Shift 3 gives 250x187, and 250 is still
        // over 200; shift 4 gives 125x93, which fits, so the loop stops at 4.
        while ((options.outHeight >> options.inSampleSize) > headerUserImageEdit.getHeight() || (options.outWidth >> options.inSampleSize) > headerUserImageEdit.getWidth()) {
            options.inSampleSize++;
        }
        // Turns the shift count into the sample size the decoder expects: 1 << 4 is 16 in the
        // example above, so each side is divided by 16.
        options.inSampleSize = 1 << options.inSampleSize;
        options.inJustDecodeBounds = false;
        try {
            FileInputStream image = new FileInputStream(imageFilePath);
            bMap = BitmapFactory.decodeStream(image, null, options);
            image.close();
            try {
                ExifInterface ei = new ExifInterface(imageFilePath);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }
                // Passing filter=true smooths the rotated pixels. With ORIENTATION_NORMAL or any
                // other tag, the matrix stays identity and the copy has the same orientation.
                bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true); // rotating bitmap
                newImagePath = saveToInternalStorage(bMap);
            } catch (Exception e) {
                // A picture that cannot be read, turned or saved is not shown as chosen.
                e.printStackTrace();
                return;
            }
            // Pins the layout size to the current measured size so the new bitmap does not resize
            // the circular view.
            headerUserImageEdit.getLayoutParams().width = headerUserImageEdit.getWidth();
            headerUserImageEdit.getLayoutParams().height = headerUserImageEdit.getHeight();
            headerUserImageEdit.setImageBitmap(bMap);
            hasImage = true;
            if (bMap != null) {
                bMap.isRecycled();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the profile with GET using the session token, then syncs name, avatar, premium
     * status, expiry and settings into the Singleton user.
     */
    private void loadProfile() {
        if (!Util.isOnline()) {
            refreshLayoutUser.setRefreshing(false);
        } else {
            Ion.with(getActivity())
                    .load("GET", Connector.setProfile())
                    .setHeader("User-Agent", Connector.getHeaderValue(getActivity()))
                    .setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                    .asJsonObject()
                    .withResponse()
                    .setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            // Stops the spinner on every completion, success or failure, so a
                            // pull-to-refresh never stays spinning.
                            refreshLayoutUser.setRefreshing(false);
                            if (e == null) {
                                // Any non-2xx status is logged to Crashlytics with the request URI
                                // and the code before it is handled below.
                                if (result.getHeaders().code() > 299) {
                                    Crashlytics.log(result.getRequest().getUri().toString() + " " + String.valueOf(result.getHeaders().code()));
                                }
                                switch (result.getHeaders().code()) {
                                    case HttpURLConnection.HTTP_OK:
                                        // avatar_url and name are copied only when the reply has a
                                        // profile object and the field is not JSON null, so cached
                                        // values survive null fields.
                                        if (result.getResult().has("profile") && !result.getResult().get("profile").getAsJsonObject().get("avatar_url").isJsonNull())
                                            singleton.getUser().setUrl_image(result.getResult().get("profile").getAsJsonObject().get("avatar_url").getAsString());
                                        if (result.getResult().has("profile") && !result.getResult().get("profile").getAsJsonObject().get("name").isJsonNull())
                                            singleton.getUser().setName(result.getResult().get("profile").getAsJsonObject().get("name").getAsString());
                                        if (result.getResult().has("subscription_v2") && !result.getResult().get("subscription_v2").isJsonNull()) {
                                            // Only the status "inactive" counts as not premium;
                                            // any other status string marks the user premium and
                                            // records an expiry. When subscription_v2 is absent or
                                            // null, the premium flag keeps its cached value.
                                            if (result.getResult().get("subscription_v2").getAsJsonObject().get("status").getAsString().equals("inactive")) {
                                                singleton.getUser().setPremium(false);
                                            } else {
                                                singleton.getUser().setPremium(true);
                                                if (result.getResult().get("subscription_v2").getAsJsonObject().get("expiration").isJsonNull()) {
                                                    // With a null expiration, a fixed placeholder text
                                                    // stands in, so the premium row still opens its
                                                    // details screen.
                                                    expirationDay = "Fecha desconocida";
                                                } else {
                                                    expirationDay = result.getResult().get("subscription_v2").getAsJsonObject().get("expiration").getAsString();
                                                }
                                            }
                                        }
                                        // settings is read without a has() check, unlike the
                                        // profile fields above.
                                        userSettings settings = new userSettings(result.getResult().get("settings").getAsJsonObject());
                                        singleton.getUser().setUserSettings(settings);
                                        // Persists the updated user before the views are redrawn
                                        // from it.
                                        singleton.save();
                                        initUserViews();
                                        normalProfileView();
                                        break;
                                    // 426 sends the user to the store; 401 logs out; 500 shows a
                                    // toast. Any other status is only logged by the check above.
                                    case 426:
                                        Util.sendToStore(MainActivity.instance);
                                        break;
                                    case 401:
                                        singleton.logOut(getContext());
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        Toaster.showToast(getActivity(), "Server Error");
                                        break;
                                }
                            } else {
                                // On a transport failure the activity's loading indicator is
                                // hidden, and no message is shown.
                                MainActivity.instance.hideLoading();
                            }
                        }
                    });
        }
    }

    /**
     * Returns from edit mode to the read-only header, hiding both the edit form and the overlay.
     */
    private void normalProfileView() {
        editProfileView.setVisibility(View.GONE);
        profileHeader.setVisibility(View.VISIBLE);
        layerEdit.setVisibility(View.GONE);
    }

    /**
     * Draws cached user data: the avatar is loaded with Glide only when a URL is stored, and the
     * name only when non-empty, so empty values keep what the layout already shows.
     */
    private void initUserViews() {
        if (!singleton.getUser().getUrl_image().isEmpty()) {
            Glide.with(MainActivity.instance).load(singleton.getUser().getUrl_image()).into(headerUserImage);
        }
        if (!singleton.getUser().getName().isEmpty()) {
            userName.setText(singleton.getUser().getName());
        }

        // Premium and free rows are toggled through layout height rather than visibility: premium
        // borrows the change-password row's height and free collapses to 0. For a non-premium user
        // only premium is collapsed, and free keeps its current height.
        if (singleton.getUser().isPremium()) {
            premium.getLayoutParams().height = changePassword.getLayoutParams().height;
            free.getLayoutParams().height = 0;
        } else {
            premium.getLayoutParams().height = 0;
            System.out.print(free.getLayoutParams().height);
        }
    }

    /**
     * A single handler serves every tappable row; premium_free is handled here even though no
     * field is bound to it.
     */
    @OnClick({R.id.about, R.id.premium_free, R.id.change_password, R.id.log_out, R.id.edit_profile, R.id.header_user_image_edit, R.id.discard_changes_edit, R.id.configuration, R.id.downloads, R.id.premium,
            R.id.free})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.configuration:
                MainActivity.instance.switchContent(ConfigurationFragment.newInstance(),true);
                break;
            case R.id.downloads:
                MainActivity.instance.switchContent(DownloadFragment.newInstance(),true);
                break;
            case R.id.about:
                MainActivity.instance.switchContent(AboutFragment.newInstance(),true);
                break;
            case R.id.premium:
                // Opens the premium details only once loadProfile has stored an expiry; before
                // that, or for an inactive subscription, a toast is shown instead.
                if(expirationDay!=null){
                    MainActivity.instance.switchContent(PremiumDetailsFragment.newInstance(expirationDay),true);
                }
                else {
                    Toaster.showToast(getActivity(), "Error al obtener informacion de suscripción");
                }
                break;
            case R.id.premium_free:
                PopUpBuilder.init(null, MainActivity.instance, MainActivity.instance.manager);
                break;
            case R.id.change_password:
                MainActivity.instance.switchContent(ChangePasswordFragment.newInstance(), true);
                break;
            case R.id.log_out:
                showLogout();
                break;
            case R.id.edit_profile:
                editingModeView();
                // Sets the overlay visible again after editingModeView has already done so.
                layerEdit.setVisibility( View.VISIBLE);
                break;
            case R.id.header_user_image_edit:
                // Asks for CAMERA and READ_EXTERNAL_STORAGE together. The camera/gallery dialog
                // opens only when both are granted; if either is denied, the tap does nothing.
                Dexter.withActivity(getActivity())
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                  getPicture();
                                }

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(
                                    List<PermissionRequest> permissions,
                                    PermissionToken token
                            ) {
                                // Skips any explanation and goes straight back to the system
                                // permission prompt.
                                token.continuePermissionRequest();
                            }
                        }).check();
                break;
            case R.id.discard_changes_edit:
                // The discard_changes_edit view saves the profile; it does not throw edits away.
                // saveProfile sends the current name field and, if one was picked, the new avatar.
                saveProfile();
                layerEdit.setVisibility( View.GONE);
                break;

        }
    }


    /**
     * Switches to edit mode: it hides the read-only header, shows the form, and pre-fills the name
     * field and edit avatar from the cached user.
     */
    private void editingModeView() {
        layerEdit.setVisibility( View.VISIBLE);
        editProfileView.setVisibility(View.VISIBLE);
        userNameEdit.setText(singleton.getUser().getName());
        profileHeader.setVisibility(View.GONE);
        if (!singleton.getUser().getUrl_image().isEmpty()) {
            Glide.with(getActivity()).load(singleton.getUser().getUrl_image()).into(headerUserImageEdit);
        }
        if (!singleton.getUser().getName().isEmpty()) {
            userNameEdit.setText(singleton.getUser().getName());
        }
    }

    /**
     * Positive button opens the camera picker; negative button opens the gallery picker. The
     * dialog has no cancel button, but tapping outside it dismisses it.
     */
    public void getPicture() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Cambiar Imagen")
                .setPositiveButton("Camara", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        takePicture();
                    }
                })
                .setNegativeButton("Galeria", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        chooseImage();
                    }
                });
        builder.show();


    }


    /**
     * Both pickers use this fragment as callback, so results come back through onActivityResult
     * and then onImagesChosen. pickImage here returns the camera's output path, which is kept in
     * imageFilePath.
     */
    private void takePicture() {
        cameraPicker = new CameraImagePicker(this);
        cameraPicker.shouldGenerateMetadata(true);
        cameraPicker.shouldGenerateThumbnails(true);
        cameraPicker.setImagePickerCallback(this);
        imageFilePath = cameraPicker.pickImage();
    }

    /**
     * The gallery picker returns no path up front; imageFilePath is only filled when
     * onImagesChosen runs.
     */
    private void chooseImage() {
        imagePicker = new ImagePicker(this);
        imagePicker.shouldGenerateMetadata(true);
        imagePicker.shouldGenerateThumbnails(true);
        imagePicker.setImagePickerCallback(this);
        imagePicker.pickImage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picks are ignored. Only the two picker request codes are handled,
        // and each goes to its own picker.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // If the picker field is null when the result arrives, a new picker with this
                // callback is created, so submit can still deliver the image to onImagesChosen.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                }
                cameraPicker.submit(data);
            }
        }
    }

    /**
     * Only the first chosen image is used. Its original file replaces imageFilePath and is scaled
     * to about 500x500 before being stored as the new avatar.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        imageFilePath = list.get(0).getOriginalPath();
        // getResizedBitmap changes headerUserImageEdit, so the work is posted to the UI thread.
        // newImagePath is set only when decoding succeeds, so an unreadable file leaves the
        // earlier choice in place.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap resized = getResizedBitmap(500, 500, imageFilePath);
                if (resized != null)
                    newImagePath = saveToInternalStorage(resized);
            }
        });
    }

    //save profile editado
    private void saveProfile() {
        // With no new avatar, only the name is sent as a form field. Otherwise the name and the
        // saved file go as multipart, under the part name avatar.
        if (newImagePath == null) {
            // Passes false, which per the method's flag hides the keyboard before the request goes
            // out.
            KeyboardHelper.showSoftwareKeyboard(false, getActivity());
            Ion.with(getActivity())
                    .load("PATCH", Connector.setProfile())
                    .setHeader("User-Agent", Connector.getHeaderValue(getActivity())).
                    setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())
                    .setBodyParameter("name", userNameEdit.getText().toString())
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
                                    case HttpURLConnection.HTTP_OK:
                                        // The profile_edit analytics event is logged only for
                                        // name-only saves, and only when the activity instance
                                        // exists.
                                        if (MainActivity.instance != null) {
                                            FirebaseAnalytics.getInstance(MainActivity.instance).logEvent("profile_edit", null);
                                        }

                                        // Here the reply holds avatar_url and name at the top
                                        // level, not under profile as in loadProfile. Null fields
                                        // keep the cached values.
                                        if (!result.getResult().get("avatar_url").isJsonNull())
                                            singleton.getUser().setUrl_image(result.getResult().get("avatar_url").getAsString());
                                        if (!result.getResult().get("name").isJsonNull())
                                            singleton.getUser().setName(result.getResult().get("name").getAsString());
                                        singleton.save();
                                        initUserViews();
                                        normalProfileView();
                                        break;
                                    case 426:
                                        Util.sendToStore(MainActivity.instance);
                                        break;
                                    case 401:
                                        singleton.logOut(getActivity());
                                        break;
                                }
                            }
                        }
                    });
        } else {
            Ion.with(getActivity())
                    .load("PATCH", Connector.setProfile())
                    .setHeader("User-Agent", Connector.getHeaderValue(getActivity())).
                    setHeader("Accept-Language", Locale.getDefault().getLanguage())
                    .setHeader("Authorization", "Token " + singleton.getUser().getAcces_token())

                    .setMultipartParameter("name", userNameEdit.getText().toString())
                    .setMultipartFile("avatar", "jpeg/png", new File(newImagePath))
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
                                    case HttpURLConnection.HTTP_OK:
                                        // Unlike the name-only branch, avatar_url and name are
                                        // read with no JSON-null check.
                                        singleton.getUser().setUrl_image(result.getResult().get("avatar_url").getAsString());
                                        singleton.getUser().setName(result.getResult().get("name").getAsString());

                                        singleton.save();
                                        // After a 200 in either branch, the Singleton is saved,
                                        // the header is redrawn and the screen leaves edit mode.
                                        // Any other status stays in edit mode with the overlay
                                        // already hidden by the click handler.
                                        initUserViews();
                                        normalProfileView();
                                        break;
                                    case 426:
                                        Util.sendToStore(MainActivity.instance);
                                        break;
                                    case 401:
                                        singleton.logOut(getActivity());
                                        break;
                                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                        Toaster.showToast(getActivity(), "Server Error");
                                        break;
                                }

                            }
                        }
                    });
        }
    }

    /**
     * Decodes imagePath at a power-of-two reduction near targetW x targetH, turns it upright per
     * EXIF, shows it in the edit view and returns it. A file that does not decode returns null and
     * leaves the edit view as it was. targetW and targetH must be non-zero, or the ratio below
     * divides by zero.
     */
    public Bitmap getResizedBitmap(int targetW, int targetH,
                                   String imagePath) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a scaled-down Bitmap
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        // inPurgeable is ignored on newer Android versions; it only affects how older ones hold
        // the pixel memory.
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
        if (bitmap == null) return null;
        try {
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);


            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }
        headerUserImageEdit.getLayoutParams().width = headerUserImageEdit.getWidth();
        headerUserImageEdit.getLayoutParams().height = headerUserImageEdit.getHeight();
        headerUserImageEdit.setImageBitmap(bitmap);
        hasImage = true;


        return bitmap;
    }


    /**
     * Asks before signing out. Yes resets the shared Singleton and then logs out; No only closes
     * the dialog.
     */
    public void showLogout() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.sign_out))
                .setMessage(getString(R.string.sign_out2))
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Singleton.getInstance().reset(getActivity());
                        singleton.logOut(getActivity());
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onError(String s) {

    }

}
