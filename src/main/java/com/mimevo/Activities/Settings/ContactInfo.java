/*
 * Shows the stored user's profile, fetched from the server by user id, in a read-only form that
 * the toolbar's right-hand text switches into an editable one and back. Saving validates the
 * fields and posts them, with an optional new photo, as a multipart request. It then caches the
 * returned name and picture in SharedPreference and copies them into the user's Firebase node. A
 * photo comes from the camera or the gallery, passes through Crop_Activity, comes back through the
 * static Constants.Photo, and is written to an internal file that imgFileGallery holds until the
 * next save. Organization picks and HBCU edits come back through onActivityResult, where request
 * codes tie each result to its step.
 */
package com.mimevo.Activities.Settings;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.OtherActivities.Crop_Activity;
import com.mimevo.Activities.SignUp.SelectHBCU;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.HbcuApplication;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.SharedPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for its own views, the toolbar action and the one-button dialogs it
 * opens, and as the check listener for the greek box.
 */
public class ContactInfo extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    Bitmap bitmap;
    ImageView profile_pic,camera,cross;
    EditText nameEt,lnameEt;
    TextView HBCUEt,AluminiTv,orgEt;
    RelativeLayout cameraLayout;
    LinearLayout cameraPic,galleryPic,orgLL;
    /**
     * Holds a "file:"-prefixed path after a camera shot, a bare path after a gallery pick, or null
     * when the picked item has no file path.
     */
    String mCurrentPhotoPath = "";
    /**
     * The cropped photo waiting to be uploaded; null means no new photo has been chosen since the
     * screen opened.
     */
    File imgFileGallery;
    /**
     * The last chosen picture source, 1 for camera and 0 for gallery, kept so a permission grant
     * can reopen the same one.
     */
    int type;
    CheckBox greekCheck;
    Dialog dialog;
    /**
     * greekOrgCheck is sent as the Y/N organization flag, org_ids holds the selected organization
     * id(s), and hbcus is the comma-joined HBCU titles shown in HBCUEt.
     */
    String greekOrgCheck="N",percent="",hbcu_ids="",org_ids="", hbcus = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        setScreenName("My Profile Screen");
        init();
        implementListeners();
        Func.set_title_to_actionbar("My Profile", "", "Edit", mContext, findViewById(R.id.toolbar), true, View.GONE, View.VISIBLE,  this);
    }
    private void init() {
        loader = findViewById(R.id.loader);
        cameraPic = findViewById(R.id.cameraPic);
        galleryPic = findViewById(R.id.galleryPic);
        orgLL = findViewById(R.id.orgLL);
        cameraLayout = findViewById(R.id.cameraLayout);
        cross = findViewById(R.id.iv_cross);
        camera = findViewById(R.id.camera);
        profile_pic = findViewById(R.id.profile_pic);
        nameEt = findViewById(R.id.nameEt);
        lnameEt = findViewById(R.id.lnameEt);
        HBCUEt = findViewById(R.id.HBCUEt);
        AluminiTv = findViewById(R.id.AluminiTv);
        orgEt = findViewById(R.id.orgEt);
        greekCheck = findViewById(R.id.greekCheck);
        // Loads the profile at once when online; offline, a RETRY snackbar repeats the attempt.
        snackbar(1);
    }

    void implementListeners() {
        loader.setOnClickListener(this);
        camera.setOnClickListener(this);
        HBCUEt.setOnClickListener(this);
        AluminiTv.setOnClickListener(this);
        orgEt.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        cross.setOnClickListener(this);
        cameraPic.setOnClickListener(this);
        galleryPic.setOnClickListener(this);
        greekCheck.setOnCheckedChangeListener(this);
        AluminiTv.setOnClickListener(this::onClick);
    }

    /**
     * Only type 1 does anything when online. RETRY calls back with the same type, so each offline
     * tap shows a new snackbar until the connection returns.
     */
    public void snackbar(final int type){
        if (checkInternetConnection()){
            if (type == 1){
                getUserDetail();
            }
        }else{
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar(type);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void getUserDetail() {
        // The loader stays up until one of the two callbacks ends; onResponse hides it after its
        // try/catch, so a parse failure still clears it.
        showLoader();
        call = api.getUserDetail(SharedPreference.getUserId(mContext));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body or non-JSON text throws here and falls to the catch, which shows
                    // the generic error message.
                    JSONObject object = new JSONObject(response.body().string());
                    // When the server flags an error, its message goes into a one-button dialog
                    // with this activity as listener, and setEditMode(false) still runs below.
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), ContactInfo.this);
                    }else {
                       JSONObject jsonObject = object.getJSONObject("result");
                       nameEt.setText(jsonObject.getString("first_name"));
                       lnameEt.setText(jsonObject.getString("last_name"));
                        ImageUtils.setImage(profile_pic, jsonObject.getString("profile"), mContext, R.drawable.ic_dummy_profile,200,200);

                       // setChecked fires onCheckedChanged when the state changes, which keeps
                       // greekOrgCheck in step with the server value. A reload that unchecks the
                       // box also clears org_ids and trims Constants.orgIds. The organization object
                       // is read only when greek_org is "Y"; its id is kept so a later save sends
                       // it back.
                       if (jsonObject.getString("greek_org").equalsIgnoreCase("Y")){
                           greekCheck.setChecked(true);
                           orgLL.setVisibility(View.VISIBLE);
                           orgEt.setText(jsonObject.getJSONObject("organization").getString("title"));
                           org_ids = jsonObject.getJSONObject("organization").getString("id");
                       }else{
                           greekCheck.setChecked(false);
                           orgLL.setVisibility(View.GONE);
                       }
                        // hbcus is reset first so a reload does not stack titles. Example: titles
                        // A and B give "A, " after the first pass and "A, B" after the second.
                        // Each pass writes the partial text and the last pass wins. An empty array
                        // leaves HBCUEt showing its earlier text.
                        hbcus = "";
                        JSONArray jsonArray = jsonObject.getJSONArray("hbcu");
                       if (jsonArray.length()>0){
                           for (int i = 0; i<jsonArray.length(); i++){
                               JSONObject hbcu = jsonArray.getJSONObject(i);
                               if (i == jsonArray.length()-1){
                                   hbcus += hbcu.getString("title");
                                   HBCUEt.setText(hbcus);
                               }else{
                                   hbcus += hbcu.getString("title")+", ";
                                   HBCUEt.setText(hbcus);
                               }
                           }
                       }
                    }
                    // Runs after both the error branch and the success branch, so any reply that
                    // parses leaves the screen in view mode.
                    setEditMode(false);
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }

    /**
     * The right-hand text set here is what onClick reads to choose between entering edit mode and
     * saving, so the strings must stay equal to the ones compared there. The name fields are
     * enabled or disabled, while the HBCU view, the organization view and the check box only gain
     * or lose clickability.
     */
    private void setEditMode(boolean editMode) {
        if (editMode){
            ((TextView)findViewById(R.id.titleRightTv)).setText("Save & Continue");
        }else {
            ((TextView)findViewById(R.id.titleRightTv)).setText("Edit");
        }
        nameEt.setEnabled(editMode);
        lnameEt.setEnabled(editMode);
        HBCUEt.setClickable(editMode);
        orgEt.setClickable(editMode);
        greekCheck.setClickable(editMode);
        // Entering edit mode shows the camera icon and moves focus, the cursor and the keyboard to
        // the first-name field.
        if (editMode){
            camera.setVisibility(View.VISIBLE);
            nameEt.setFocusable(true);
            nameEt.setCursorVisible(true);
            nameEt.setSelection(0);
            nameEt.requestFocus();
            showKeyboard();
        }else {
            camera.setVisibility(View.GONE);
        }

        // The analytics event follows the mode: "Updated Profile" when editing begins, "Viewed
        // Profile" otherwise.
        setEventName(editMode?"Updated Profile":"Viewed Profile");
    }

    /**
     * Checks run in order and only the first failure is shown. An organization is required only
     * while the box is checked. A photo is required only when no new file is pending and no stored
     * picture URL exists. Trimmed names and the held hbcu_ids and org_ids go on to updateProfile.
     */
    public void check_validations() {
        if (Func.editSize(nameEt) <= 0)
            showSnackbar(loader, "Please enter first name");
        else if (Func.editSize(lnameEt) <= 0)
            showSnackbar(loader, "Please enter last name");
        else if (org_ids.length() <= 0 && greekOrgCheck.equalsIgnoreCase("Y"))
            showSnackbar(loader, "Please select organizations");
        else if (imgFileGallery == null && SharedPreference.getProfilePic(mContext).length() == 0)
            showSnackbar(loader, "Please upload an image");
        else
            updateProfile(nameEt.getText().toString().trim(), lnameEt.getText().toString().trim(),
                    hbcu_ids, org_ids);
    }
    /**
     * Each text value becomes its own multipart part, passed in the order the api method takes
     * them. The photo part, named profile, is built only when imgFileGallery holds a file;
     * otherwise null is passed in its place.
     */
    private void updateProfile(String name, String lastname, String hbcu, String org) {
        showLoader();
        RequestBody mName = RequestBody.create(MediaType.parse("multipart/form-data"), name);
        RequestBody mLname = RequestBody.create(MediaType.parse("multipart/form-data"), lastname);
        RequestBody mHbcuIds = RequestBody.create(MediaType.parse("multipart/form-data"), hbcu);
        RequestBody mGreekOrg = RequestBody.create(MediaType.parse("multipart/form-data"), greekOrgCheck);
        RequestBody morg_id = RequestBody.create(MediaType.parse("multipart/form-data"), org);
        RequestBody mUserId = RequestBody.create(MediaType.parse("multipart/form-data"),  SharedPreference.getUserId(mContext));
        RequestBody mPercent = RequestBody.create(MediaType.parse("multipart/form-data"),  percent);
        MultipartBody.Part body = null;
        if (imgFileGallery != null) {
            Log.e("Image Size", "" + imgFileGallery.length());
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFileGallery);
            body = MultipartBody.Part.createFormData("profile", imgFileGallery.getName(), requestFile);
        }
        call = api.updateProfile(mName,mLname,mHbcuIds,mGreekOrg,morg_id, mUserId,mPercent,body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), ContactInfo.this);
                    }else {
                      final  JSONObject obj = object.getJSONObject("result");
                      // The cached display name is first and last name joined by a space, or the
                      // first name alone when the server returns an empty last name.
                      if (obj.getString("last_name").length()>0){
                          SharedPreference.setName(obj.getString("first_name")+" "+obj.getString("last_name"),mContext);
                      }else{
                          SharedPreference.setName(obj.getString("first_name"),mContext);
                      }
                        // Storing the returned picture URL lets check_validations accept later
                        // saves without a new photo.
                        SharedPreference.setProfilePic(obj.getString("profile"),mContext);
                        dialog = DialogUtils.oneButtonDialog(mContext, "Profile Updated Successfully", ContactInfo.this);
                        setEditMode(false);
                        // The Firebase user node under the returned id is read once, only to reach
                        // its child references. first_name, last_name and profile are then
                        // overwritten with the server's values. A JSON failure partway through is
                        // logged, and any child already written keeps its new value.
                        HbcuApplication.getUserRef().child(obj.getString("id"))
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {
                                        try {
                                            snapshot.child("first_name").getRef().setValue(obj.getString("first_name"));
                                            snapshot.child("last_name").getRef().setValue(obj.getString("last_name"));
                                            snapshot.child("profile").getRef().setValue(obj.getString("profile"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {

                                    }
                                });
                    }
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.HBCUEt:
                setEventName("Clicked on edit HBCU");
                // The HBCU list is edited on another screen. Its result, request code 1201, only
                // triggers a fresh profile load, which redraws HBCUEt.
                startActivityForResult(new Intent(mContext, MyFavouriteHbcus.class).putExtra("back",3),1201);
                break;

            case R.id.iv_cross:
                cameraLayout.setVisibility(View.GONE);
                break;

            case R.id.cameraPic:
                // type is set before the permission check so that onRequestPermissionsResult can
                // reopen this same source.
                type = 1;
                checkCameraPermission(1);
                break;

            case R.id.galleryPic:
                type = 0;
                checkCameraPermission(0);
                break;

            case R.id.titleRightTv:
                // The toolbar's right-hand text doubles as the mode flag: "Edit" enters edit mode,
                // and "Save & Continue" validates and saves. setEditMode is the only place that
                // sets it, so the two strings must match there.
                if (((TextView)findViewById(R.id.titleRightTv)).getText().toString().equalsIgnoreCase("Edit")){
                    setEditMode(true);
                }else if (((TextView)findViewById(R.id.titleRightTv)).getText().toString().equalsIgnoreCase("Save & Continue")){
                   check_validations();
                }
                break;

            case R.id.btn_submit:
                // Closes whichever dialog was last stored in dialog, error or success, and then
                // opens AddDonarInformation.
                if (dialog !=null)
                    dialog.dismiss();
                startActivity(new Intent(ContactInfo.this, AddDonarInformation.class));
                break;

            case R.id.camera:
                // Shows the in-screen camera/gallery chooser and hides the keyboard so it does not
                // cover the chooser.
                cameraLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;

            case R.id.orgEt:
                // SelectHBCU in "Org" mode returns a name and ids under request code 101.
                startActivityForResult(new Intent(mContext, SelectHBCU.class).putExtra("key", "Org"), 101);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()){
            case R.id.greekCheck:
                if (isChecked){
                    greekOrgCheck = "Y";
                    orgLL.setVisibility(View.VISIBLE);
                    orgEt.setHint("Select Organization");
                }else{
                    greekOrgCheck = "N";
                    orgLL.setVisibility(View.GONE);
                    org_ids = "";
                    orgEt.setText("");
                    // Unchecking removes only the first entry of the shared Constants.orgIds list,
                    // and only if the list is non-empty.
                    if (Constants.orgIds.size()>0){
                        Constants.orgIds.remove(Constants.orgIds.get(0));
                    }
                }
                break;
        }
    }
   ////////////////////////////Camera PArt//////////////////////

    private void checkCameraPermission(int source) {
        // Source 0 opens the gallery and any other value opens the camera. Without permission it
        // requests it, and the grant path calls back here with the stored type.
        if (checkPermissionForCG()) {
            if (source == 0)
                gallery();
            else
                openCamera();
        } else
            requestPermissionCG();
    }

    private void gallery() {
        // Request code 102 routes the pick to the gallery branch of onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 102);
    }

    private void openCamera() {
        try {
            // Any IOException reaching here is only logged, and no capture screen opens.
            dispatchTakePictureIntent();
        } catch (IOException e) {
            Log.e("CAMERA",e.getMessage());
        }
    }

    private void dispatchTakePictureIntent() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app handles image capture.
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            File photoFile = null;
            Uri fileurl = null;
            try {
                photoFile = createImageFile();
                // The camera app gets a FileProvider content URI for the file rather than a raw
                // path. The authority string has to match a provider declared for the app.
                fileurl = FileProvider.getUriForFile(mContext,
                        "com.mimevo.fileprovider",
                        photoFile);

            } catch (IOException e) {
                // Without the file there is nothing for the camera to write, so it is not started.
                Log.e("TakePicture",e.getMessage());
                return;
            }
            // With EXTRA_OUTPUT the full-size photo is written into photoFile, so onActivityResult
            // reads it through mCurrentPhotoPath rather than from the result intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileurl);
            startActivityForResult(takePictureIntent, 103);
        }
    }

    private File createImageFile() throws IOException {
        // The prefix is JPEG_ plus a yyyyMMdd_HHmmss timestamp and an underscore. createTempFile
        // adds a unique part and .jpg, so two shots in the same second still get distinct files in
        // the public DCIM/Camera folder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        // The "file:" prefix lets onActivityResult turn the path straight into a file URI with
        // Uri.parse.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Resolves the picked content URI to a file path through the DATA column and keeps it in
     * mCurrentPhotoPath for the crop step. A provider without a file path (a cloud or document
     * picker) leaves it null.
     */
    private void onSelectFromGalleryResult(Uri path) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(path, filePathColumn, null, null, null);
        String picturePath = null;
        // columnIndex stays -1 when the query returns no cursor or lacks the column, which leaves
        // picturePath null.
        int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
        if (columnIndex >= 0 && cursor.moveToFirst())
            picturePath = cursor.getString(columnIndex);
        mCurrentPhotoPath = picturePath;
        if (cursor != null)
            cursor.close();
        if (path != null) {
            try {
                MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named user id plus timestamp into the app's private
     * files folder. imgFileGallery changes only after the stream closes without error, so a failed
     * write keeps the previous file, or null, for the next save.
     */
    private void persistImage(Bitmap bitmap, String name) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = SharedPreference.getUserId(mContext)+timeStamp + ".jpg";
        File filesDir = getFilesDir();
        File imageFile = new File(filesDir, fileName);
        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
            imgFileGallery = imageFile;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error writing bitmap", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled capture, pick or crop, is ignored
        // here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 103) {
                // mCurrentPhotoPath already carries "file:" from createImageFile, so it parses
                // directly into the URI handed to the crop screen under request code 105.
                Uri imageUri = Uri.parse(mCurrentPhotoPath);
                Intent intent = new Intent(mContext, Crop_Activity.class);
                intent.putExtra("imageUri", imageUri.toString());
                startActivityForResult(intent, 105);
            } else if (requestCode == 102) {
                if (data != null) {
                    onSelectFromGalleryResult(data.getData());
                    // onSelectFromGalleryResult stores a bare path, so the "file:" prefix is added
                    // here; the camera path already carries it. Without a path, the picked URI
                    // itself goes to the crop screen.
                    Uri imageUri = mCurrentPhotoPath == null ? data.getData() : Uri.parse("file:" + mCurrentPhotoPath);
                    Intent cropIntent = new Intent(mContext, Crop_Activity.class);
                    cropIntent.putExtra("imageUri", imageUri.toString());
                    startActivityForResult(cropIntent, 105);
                }
            } else if (requestCode == 105) {
                cameraLayout.setVisibility(View.GONE);
                // The crop result is read from the static Constants.Photo, not from the result
                // intent, so that field must hold the cropped image by the time this result
                // arrives.
                bitmap = Constants.Photo;
                profile_pic.setImageBitmap(Func.getCircleBitmap(bitmap));
                persistImage(bitmap, "ProfilePic");
            }else if (requestCode == 101) {
                // Fills the organization field and ids from the SelectHBCU result; a null intent
                // leaves the earlier selection in place.
                if (data != null) {
                    orgEt.setText(data.getStringExtra("name"));
                    org_ids = data.getStringExtra("ids");
                }
            }else if (requestCode == 1201){
                // Reloads the whole profile after the HBCU screen returns, which also resets the
                // screen to view mode.
                snackbar(1);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 4 is handled, and only the first grant result is checked. On a grant,
        // checkCameraPermission runs again with the stored type and rechecks every permission.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission(type);
            } else {
                // alertDialog("0") is used only when the rationale applies to all three
                // permissions; otherwise the user is told to enable them in settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CAMERA)
                        && ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    alertDialog("0");
                } else {
                    alertDialogDeny("For using camera, you need to enable camera and storage permission in your settings.");
                }
            }
        }
    }
    /**
     * toggleSoftInput with SHOW_FORCED flips the keyboard's state; setEditMode calls it right
     * after moving focus to the first name.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }
}
