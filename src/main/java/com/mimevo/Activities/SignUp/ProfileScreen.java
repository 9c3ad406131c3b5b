/*
 * Signup step that collects first and last name, one or more HBCU selections, an optional
 * organization, an anonymous flag, a referral code, a profile photo and agreement to terms, then
 * posts them as one multipart request. The photo path runs camera or gallery, then the crop
 * screen, whose bitmap is shown and written as a JPEG into app storage; that file is what the
 * upload sends. School and organization picks come back through onActivityResult and fill the id
 * strings that validation checks. Continue checks connectivity, then validation, then uploads; on
 * success stored preferences are updated and the bank screen opens as a fresh task.
 */
package com.mimevo.Activities.SignUp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.OtherActivities.Crop_Activity;
import com.mimevo.R;
import com.mimevo.Utils.CircleTransformWhite;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click and checked-change listener, so onClick and onCheckedChanged route
 * by view id.
 */
public class ProfileScreen extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    EditText nameEt, referralEt, lnameEt;
    TextView HBCUEt, orgEt;
    RelativeLayout cameraLayout;
    CheckBox greekCheck, anonymous, terms_conditions;
    LinearLayout orgLL, galleryPic, cameraPic;
    Button btn_continue;
    ImageView camera, cross, profile_pic;
    /**
     * mCurrentPhotoPath holds a "file:"-prefixed path after createImageFile, but a bare filesystem
     * path or null after onSelectFromGalleryResult; onActivityResult handles both forms. params is
     * built only for logging.
     */
    String mCurrentPhotoPath = "", params;
    /**
     * Set only by persistImage after a successful write; non-null means the request carries a new
     * photo file.
     */
    File imgFileGallery;
    Bitmap bitmap;
    Dialog dialog;
    /**
     * Sent to the server as strings: "Y"/"N" for the organization checkbox and "1"/"0" for
     * anonymous.
     */
    String greekOrgCheck = "N", anonymousCheck = "0";
    /**
     * The id strings come from the selection screens' "ids" extra; profile_url starts as the
     * stored picture URL and is blanked when a new file is uploaded.
     */
    String hbcu_ids = "", org_ids = "", profile_url = "", percent = "";
    /**
     * Remembers the last chosen source (1 camera, 0 gallery) so the permission callback can reopen
     * the same one after a grant.
     */
    int type;
    /**
     * Replaced wholesale by each school selection result; its size decides the percent split.
     */
    ArrayList<String> hbcu_ids_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_screen);
        setScreenName("Complete Profile");
        // init must run before implementListeners, because the listeners are attached to the views
        // that init looks up.
        init();
        implementListeners();

        Func.set_title_to_actionbar("My Account", "10% Complete", "", mContext, findViewById(R.id.toolbar), false, View.VISIBLE, View.GONE, this);
        setUpTermsOfUse();
    }

    // create clickable span to agree to terms and conditions text
    private void setUpTermsOfUse() {
        // The span starts at index 9, and "Agree to " is nine characters, so only "Terms and
        // Conditions" is clickable and underlined; taps on the first words still toggle the
        // checkbox.
        String terms_of_use = "Agree to Terms and Conditions";
        SpannableString spannableString = new SpannableString(terms_of_use);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the terms page in whatever app handles ACTION_VIEW for that URI.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://app.example/pages/refer.php"));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, 9, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        terms_conditions.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan receives no clicks; the transparent
        // highlight keeps the text from tinting when pressed.
        terms_conditions.setMovementMethod(LinkMovementMethod.getInstance());
        terms_conditions.setHighlightColor(Color.TRANSPARENT);

    }

    //intialize the xml. objects
    private void init() {
        loader = findViewById(R.id.loader);
        cameraPic = findViewById(R.id.cameraPic);
        galleryPic = findViewById(R.id.galleryPic);
        orgLL = findViewById(R.id.orgLL);
        cameraLayout = findViewById(R.id.cameraLayout);
        cross = findViewById(R.id.iv_cross);
        camera = findViewById(R.id.camera);
        profile_pic = findViewById(R.id.profile_pic);
        greekCheck = findViewById(R.id.greekCheck);
        anonymous = findViewById(R.id.anonymous);
        terms_conditions = findViewById(R.id.terms_conditions);
        btn_continue = findViewById(R.id.btn_continue);
        nameEt = findViewById(R.id.nameEt);
        HBCUEt = findViewById(R.id.HBCUEt);
        referralEt = findViewById(R.id.referralEt);
        lnameEt = findViewById(R.id.lnameEt);
        orgEt = findViewById(R.id.orgEt);
        // A non-empty stored picture URL is shown as a circle and kept in profile_url, so the
        // server is sent the existing picture when no new one is chosen; otherwise the placeholder
        // shows and profile_url is empty.
        if (SharedPreference.getProfilePic(mContext) != null && !SharedPreference.getProfilePic(mContext).equalsIgnoreCase("")) {
            Picasso.with(mContext).load(SharedPreference.getProfilePic(mContext))
                    .placeholder(R.drawable.ic_dummy_profile).transform(new CircleTransformWhite()).into(profile_pic);
            profile_url = SharedPreference.getProfilePic(mContext);
        } else {
            Picasso.with(mContext).load(R.drawable.ic_dummy_profile)
                    .into(profile_pic);
            profile_url = "";
        }

        // Prefills the first-name field from a stored name when one exists.
        if (SharedPreference.getName(mContext) != null && !SharedPreference.getName(mContext).equalsIgnoreCase("")) {
            nameEt.setText(SharedPreference.getName(mContext));
        }
    }

    //implementation of listeners
    void implementListeners() {
        loader.setOnClickListener(this);
        camera.setOnClickListener(this);
        HBCUEt.setOnClickListener(this);
        orgEt.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        btn_continue.setOnClickListener(this);
        cross.setOnClickListener(this);
        cameraPic.setOnClickListener(this);
        galleryPic.setOnClickListener(this);
        greekCheck.setOnCheckedChangeListener(this);
        anonymous.setOnCheckedChangeListener(this);
    }

    // on click listeners
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HBCUEt:
                setEventName("Clicked on HBCU selection");
                // Request code 100 with key "HBCU"; the result fills HBCUEt, hbcu_ids and
                // hbcu_ids_list.
                startActivityForResult(new Intent(this, SelectHBCU.class).putExtra("key", "HBCU"), 100);

                break;
            case R.id.btn_continue:
                setEventName("Clicked on continue button to select your bank");
                // Type 1 makes snackbar run check_validations once the connection check passes.
                snackbar(1);

                break;
            case R.id.btn_submit:
                // The dialog is only assigned when an error response arrives, so it may still be
                // null here.
                if (dialog != null) {
                    dialog.dismiss();
                }

                break;
            case R.id.camera:
                setEventName("Clicked on profile picture to change the image");
                // Shows the camera/gallery chooser and hides the keyboard so the chooser is not
                // covered.
                cameraLayout.setVisibility(View.VISIBLE);
                // to hide the soft keyboard so that camera view is properly visible.
                InputMethodManager imm = (InputMethodManager) getSystemService
                        (INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.iv_cross:
                cameraLayout.setVisibility(View.GONE);

                break;
            case R.id.cameraPic:
                setEventName("Selected camera option");
                // type is saved before the permission check so a later grant resumes with the same
                // source.
                type = 1;
                checkCameraPermission(1);

                break;
            case R.id.galleryPic:
                setEventName("Selected gallery option");
                type = 0;
                checkCameraPermission(0);

                break;
            case R.id.orgEt:
                setEventName("Clicked on Organization selection");
                // Request code 101 with key "Org"; the result fills orgEt and org_ids.
                startActivityForResult(new Intent(this, SelectHBCU.class).putExtra("key", "Org"), 101);

                break;
        }
    }

    // on check change listeners
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking shows the organization row; unchecking hides it, clears the chosen ids and
        // text, and removes the first entry of Constants.orgIds when that list is non-empty.
        if (buttonView.getId() == R.id.greekCheck) {
            if (isChecked) {
                greekOrgCheck = "Y";
                orgLL.setVisibility(View.VISIBLE);
                orgEt.setHint("What organization?");
            } else {
                greekOrgCheck = "N";
                orgLL.setVisibility(View.GONE);
                org_ids = "";
                orgEt.setText("");
                if (Constants.orgIds.size() > 0) {
                    Constants.orgIds.remove(Constants.orgIds.get(0));
                }
            }
        } else if (buttonView.getId() == R.id.anonymous) {
            // The flag is kept as a string because it is sent as a text form part.
            if (isChecked) {
                anonymousCheck = "1";
            } else {
                anonymousCheck = "0";
            }
        }
    }

    /* code to check the validations for all the edit texts are properly filled. */
    public void check_validations() {

        // Checks run in order and stop at the first failure, so one tap shows one message.
        if (Func.editSize(nameEt) <= 0) {
            showSnackbar(loader, getString(R.string.enter_first_name));

        } else if (Func.editSize(lnameEt) <= 0) {
            showSnackbar(loader, getString(R.string.enter_last_name));

        } else if (hbcu_ids.length() <= 0) {
            showSnackbar(loader, getString(R.string.select_hbcu));

        } else if (org_ids.length() <= 0 && greekOrgCheck.equalsIgnoreCase("Y")) {
            showSnackbar(loader, getString(R.string.select_org));

        } else if (imgFileGallery == null && SharedPreference.getProfilePic(mContext).length() == 0) {
            showSnackbar(loader, getString(R.string.upload_image));

        } else if (!terms_conditions.isChecked()) {
            showSnackbar(loader, getString(R.string.agree_terms));

        } else {
            // Splits the percent across the selected schools, e.g. three gives
            // "33.30,33.30,33.40", which sums to 100; sizes outside 1 to 5 leave percent at its
            // previous value, initially empty.
            if (hbcu_ids_list.size() == 1) {
                percent = "100";

            } else if (hbcu_ids_list.size() == 2) {
                percent = "50,50";

            } else if (hbcu_ids_list.size() == 3) {
                percent = "33.30,33.30,33.40";

            } else if (hbcu_ids_list.size() == 4) {
                percent = "25,25,25,25";

            } else if (hbcu_ids_list.size() == 5) {
                percent = "20,20,20,20,20";

            }
            // Names are trimmed; the id strings are passed exactly as the selection screens
            // returned them.
            signUp2(nameEt.getText().toString().trim(), lnameEt.getText().toString().trim(), hbcu_ids, org_ids);
        }
    }

    //signup2 api from the server
    private void signUp2(String name, String lastname, String hbcu, String org) {
        // The loader is hidden in both the response and failure callbacks.
        showLoader();
        MultipartBody.Part body = null;

        // The file part named "profile" is added only for a new photo, and profile_url is blanked
        // so the request sends the file rather than the old URL.
        if (imgFileGallery != null) {
            Log.e("Image Size", "" + imgFileGallery.length() + imgFileGallery);
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/*"), imgFileGallery);
            body = MultipartBody.Part.createFormData("profile", imgFileGallery.getName(), requestFile);
            profile_url = "";
        }

        // Each text value becomes its own form part; the step number is always "2".
        RequestBody nameBody = RequestBody.create(MediaType.parse("multipart/form-data"), name);
        RequestBody lastNameBody = RequestBody.create(MediaType.parse("multipart/form-data"), lastname);
        RequestBody hbcuidsBody = RequestBody.create(MediaType.parse("multipart/form-data"), hbcu);
        RequestBody greekCheckBody = RequestBody.create(MediaType.parse("multipart/form-data"), greekOrgCheck);
        RequestBody orgBody = RequestBody.create(MediaType.parse("multipart/form-data"), org);
        RequestBody anonymousCheckBody = RequestBody.create(MediaType.parse("multipart/form-data"), anonymousCheck);
        RequestBody userIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), SharedPreference.getUserId(mContext));
        RequestBody referralBody = RequestBody.create(MediaType.parse("multipart/form-data"), referralEt.getText().toString());
        RequestBody stepNoBody = RequestBody.create(MediaType.parse("multipart/form-data"), "2");
        RequestBody profileUrlBody = RequestBody.create(MediaType.parse("multipart/form-data"), profile_url);
        RequestBody percentBody = RequestBody.create(MediaType.parse("multipart/form-data"), percent);

        // Newline-joined copy of the sent values, used only for the log line below.
        params = name + "\n" + hbcu + "\n" + greekOrgCheck + "\n" +
                org + "\n" + anonymousCheck + "\n" + SharedPreference.getUserId(mContext) + "\n"
                + referralEt.getText().toString() + "\n" + "2" + "\n" + profile_url + "\n" + percent;

        Log.e("parameters are", " :- " + params);
        // The call is held in the inherited field; enqueue runs it asynchronously and Retrofit
        // delivers callbacks on the main thread on Android.
        call = api.signUp2(nameBody, lastNameBody, hbcuidsBody, greekCheckBody, orgBody, anonymousCheckBody,
                userIdBody, referralBody, stepNoBody, profileUrlBody, percentBody, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Log.e("TAG", "onResponse: " + response.body());
                    // For a non-success HTTP status body() is null, so this line throws and the
                    // catch shows the generic error.
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    // An "error" of true shows the server message in a one-button dialog with this
                    // activity as the listener.
                    if (jsonObject.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, jsonObject.getString("message"), ProfileScreen.this);
                    } else {
                        jsonObject = jsonObject.getJSONObject("result");

                        // The stored name joins first and last with a space only when the last
                        // name is non-empty.
                        if (jsonObject.getString("last_name").length() > 0) {
                            SharedPreference.setName(jsonObject.getString("first_name") + " " + jsonObject.getString("last_name"), mContext);
                        } else {
                            SharedPreference.setName(jsonObject.getString("first_name"), mContext);

                        }

                        // Stores the server's profile picture URL, invite URL and link token for
                        // later screens.
                        SharedPreference.setProfilePic(jsonObject.getString("profile"), mContext);
                        SharedPreference.setInviteUrl(jsonObject.getString("unique_url"), mContext);
                        SharedPreference.setLinkToken(jsonObject.getString("link_token"), mContext);
                        // NEW_TASK with CLEAR_TASK removes this and earlier signup screens, so
                        // back does not return here.
                        startActivity(new Intent(ProfileScreen.this, SelectBank.class).
                                putExtra(Constants.ScreenOpenType, Constants.ProfileScreenType).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }

                } catch (Exception e) {
                    Log.e("TAG", "onFailure: " + e);
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();

                }
                // Runs after both the success path and a caught parse error.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network or request-building failure; only a generic message is shown.
                Log.e("TAG", "onFailure: " + t);
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    // snackbar to check if there is any internet connection
    public void snackbar(final int type) {
        // When online, only type 1 triggers validation; other values do nothing.
        if (checkInternetConnection()) {

            if (type == 1) {
                check_validations();
            }
        } else {
            // Offline: the RETRY action calls snackbar again with the same type, repeating the
            // check.
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar(type);
                        }
                    });

            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    //To check the camera permission
    private void checkCameraPermission(int source) {
        // Source 0 opens the gallery, anything else the camera; without permission a request is
        // made and onRequestPermissionsResult calls back with the saved type.
        if (checkPermissionForCG()) {
            // Permission is granted
            if (source == 0)
                gallery();
            else
                openCamera();

        } else {
            requestPermissionCG();
        }
    }

    private void gallery() {
        // Picks from external image storage; the result arrives with request code 102.
        Intent pictureActionIntent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pictureActionIntent, 102);
    }

    private void openCamera() {
        try {
            // An IOException here is only logged, so the camera never opens.
            dispatchTakePictureIntent();
        } catch (IOException e) {
            Log.e("CAMERA", e.getMessage());
        }
    }

    private void dispatchTakePictureIntent() throws IOException {
        // If no app resolves the capture intent nothing happens and no result arrives.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            Uri photoURI = null;

            try {
                // createImageFile also sets mCurrentPhotoPath, which the code-103 result reads;
                // the FileProvider authority must match a provider declared in the manifest or
                // getUriForFile throws.
                photoFile = createImageFile();

                photoURI = FileProvider.getUriForFile(mContext,
                        "com.mimevo.fileprovider", photoFile);
            } catch (IOException ex) {
                // Error occurred while creating the File: without it there is nothing for the
                // camera to write, so it is not started.
                Log.e("TakePicture", ex.getMessage());
                return;
            }
            // With EXTRA_OUTPUT the camera writes the image into the file, so the code-103 branch
            // reads mCurrentPhotoPath instead of the result intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    photoURI);
            startActivityForResult(takePictureIntent, 103);

        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // The file goes in the public DCIM/Camera directory; if it cannot be created
        // createTempFile throws and the camera is not started.
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // The "file:" prefix lets Uri.parse in onActivityResult turn the path straight into a file
        // URI.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    private void onSelectFromGalleryResult(Uri data) {
        // Asks the content resolver for the DATA column, which holds a filesystem path when the
        // provider has one.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(data, filePathColumn, null, null, null);
        // A provider without a file path (a cloud or document picker) leaves the path null.
        String picturePath = null;
        // A null cursor or missing column gives -1, and moveToFirst is false on an empty cursor;
        // either way the path stays null.
        int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
        if (columnIndex >= 0 && cursor.moveToFirst())
            picturePath = cursor.getString(columnIndex);
        mCurrentPhotoPath = picturePath;
        if (cursor != null)
            cursor.close();
        if (data != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void persistImage(Bitmap bitmap, String name) {
        // The name is user id, timestamp and ".jpg", written into the app's private files
        // directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageName = SharedPreference.getUserId(mContext) + timeStamp + ".jpg";
        File file = new File(getFilesDir(), imageName);
        try {
            OutputStream outputStream = new FileOutputStream(file);
            // JPEG at quality 50; imgFileGallery is assigned only after the stream closes, so a
            // failed write keeps the previous value.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
            outputStream.flush();
            outputStream.close();
            imgFileGallery = file;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any result other than RESULT_OK, such as a cancel, is ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 103) {
                // mCurrentPhotoPath already carries "file:", so parsing gives a file URI for the
                // crop screen.
                Uri uri = Uri.parse(mCurrentPhotoPath);
                Intent cropIntent = new Intent(mContext, Crop_Activity.class);
                cropIntent.putExtra("imageUri", uri.toString());
                // Both the camera and gallery branches end at the crop screen with request code
                // 105.
                startActivityForResult(cropIntent, 105);
            } else if (requestCode == 102) {
                if (data != null) {
                    onSelectFromGalleryResult(data.getData());
                    // The gallery path comes from the DATA column as a bare filesystem path, so
                    // "file:" is added here to make the same kind of URI as the camera branch.
                    // Without a path, the picked URI itself goes to the crop screen.
                    Uri uri = mCurrentPhotoPath == null ? data.getData() : Uri.parse("file:" + mCurrentPhotoPath);
                    Intent cropIntent = new Intent(mContext, Crop_Activity.class);
                    cropIntent.putExtra("imageUri", uri.toString());
                    startActivityForResult(cropIntent, 105);
                }
            } else if (requestCode == 105) {
                // The cropped bitmap is read from Constants.Photo rather than the result intent,
                // shown as a circle, then saved to a file for upload.
                cameraLayout.setVisibility(View.GONE);
                bitmap = Constants.Photo;
                profile_pic.setImageBitmap(Func.getCircleBitmap(bitmap));
                Log.e("TAG", "onActivityResult: " + bitmap);
                persistImage(bitmap, "ProfilePic");
            } else if (requestCode == 100) {
                // A result replaces the displayed name, the ids string and the id list together.
                if (data != null) {
                    HBCUEt.setText(data.getStringExtra("name"));
                    hbcu_ids = data.getStringExtra("ids");
                    hbcu_ids_list = data.getStringArrayListExtra("ids_list");
                }
            } else if (requestCode == 101) {

                if (data != null) {
                    orgEt.setText(data.getStringExtra("name"));
                    org_ids = data.getStringExtra("ids");
                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Handles permission results with request code 4; only the first grant result is
            // checked.
            case 4: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkCameraPermission(type);

                } else {

                    // shouldShowRequestPermissionRationale will return true
                    //show the dialog interface and ask the user for permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CAMERA)
                            && ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                            && ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        alertDialog("0");

                    } else {

                        // shouldShowRequestPermissionRationale will return false

                        alertDialogDeny("For using camera, you need to enable camera and storage permission in your settings.");
                    }
                }
                break;
            }
        }
    }
}
