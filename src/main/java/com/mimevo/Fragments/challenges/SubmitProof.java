/*
 * Lets the user submit a new proof for a challenge, or edit an existing one, with a phone number,
 * caption, short description and photo, all sent to the server as a multipart request. The mode
 * comes from the launch extras: a passed ProofModel switches to update mode, fills the fields and
 * downloads the old photo into proofImageFile, while only a challenge id means a fresh submission.
 * Choosing a photo goes from the SelectMediaOption screen, through the camera and storage
 * permission check, to EasyImage's camera or gallery. A successful reply is parsed into a new
 * ProofModel and shown in a dialog whose OK button hands that model back to the caller as the
 * activity result.
 */
package com.mimevo.Fragments.challenges;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.R;
import com.mimevo.Utils.BitmapUtils;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.Utils.ValidationUtils;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubmitProof extends BaseActivity implements View.OnClickListener {

    public static final String KEY_CHALLENGE_ID = "challenge_id";
    public static final String KEY_PROOF_MODEL = "proof_model";
    /**
     * Request codes for the two server operations. action holds one of them, and both validateData
     * and the success dialog's wording branch on it.
     */
    private static final int SUBMIT_PROOF = 1;
    private static final int UPDATE_PROOF = 2;

    private EditText et_phone_number,  et_caption, et_short_description;
    private ImageView iv_proof_image;
    private Button btn_submit_proof;

    /**
     * proofId is only set in update mode and is the id that updateProofOnServer sends in place of
     * the challenge and user ids.
     */
    private String challenge_id, proofId;
    private ProofModel proofModel;
    private File proofImageFile;
    /**
     * Set from the "type" extra returned by SelectMediaOption: 2 opens the gallery, 1 opens the
     * camera, and any other value opens nothing once permission is granted.
     */
    private int imageSelectionType = 0;
    /**
     * Stays SUBMIT_PROOF unless setDataOnView finds a ProofModel in the extras.
     */
    private int action = SUBMIT_PROOF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_up, R.anim.stays);
        setContentView(R.layout.activity_submit_proof);
        // init must run before implementListeners and setDataOnView, because both use the views it
        // looks up, and getData must run before setDataOnView so that proofModel is known when the
        // mode is chosen.
        init();
        getData();
        implementListeners();
        setDataOnView();
        Func.set_actionbar(R.drawable.ic_cross_white, "Contest Submission", mContext,
                findViewById(R.id.toolbar1), true);
    }

    void getData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            challenge_id = bundle.getString(KEY_CHALLENGE_ID);
            // Either extra may be absent. A missing proof model leaves proofModel null, which
            // keeps the screen in submit mode.
            proofModel = (ProofModel) bundle.getSerializable(KEY_PROOF_MODEL);
        }
    }

    void init() {
        loader = findViewById(R.id.loader);
        et_caption = findViewById(R.id.et_caption);
        iv_proof_image = findViewById(R.id.iv_proof_image);
        et_phone_number = findViewById(R.id.et_phone_number);
        btn_submit_proof = findViewById(R.id.btn_submit_proof);
        et_short_description = findViewById(R.id.et_short_description);
    }

    void implementListeners() {
        // The loader's clicks match no case in onClick, so tapping it does nothing.
        loader.setOnClickListener(this);
        iv_proof_image.setOnClickListener(this);
        btn_submit_proof.setOnClickListener(this);
    }

    void setDataOnView() {
        if (proofModel != null){
            action = UPDATE_PROOF;
            proofId = proofModel.getId();
            btn_submit_proof.setText(getString(R.string.update_));
            et_caption.setText(proofModel.getCaption());
            et_phone_number.setText(proofModel.getPhone());
            et_short_description.setText(proofModel.getDescription());
            // The download runs in the background, and proofImageFile stays null until it
            // finishes. Submitting an update before then stops at the missing-image check in
            // validateData, even though the old photo may already be visible.
            new getImage().execute();
            // The old photo is also loaded straight from its URL into the image view, with a 500
            // by 500 size and the upload icon as the placeholder drawable.
            ImageUtils.setImage(iv_proof_image, proofModel.getPhoto(), mContext, R.drawable.ic_upload_image, 500, 500);
        }
    }

    void CheckInternet() {
        // Validation, and with it any request, only runs when a connection is present; otherwise a
        // snackbar is the only result.
        if (checkInternetConnection())
            validateData();
        else
            showSnackbar(loader,getString(R.string.NO_INTERNET));
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. For
     * example, an empty phone field reports the phone error even if the caption and photo are also
     * missing.
     */
    void validateData() {
        if(!ValidationUtils.ValidateEditText(et_phone_number)){
            showSnackbar(loader, getString(R.string.error_phone_number));
        }else if(!ValidationUtils.ValidateEditText(et_caption)){
            showSnackbar(loader, getString(R.string.error_caption));
        }else if(!ValidationUtils.ValidateEditText(et_short_description)){
            showSnackbar(loader, getString(R.string.error_short_description));
        }else if(proofImageFile == null){
            showSnackbar(loader, getString(R.string.error_upload_image));
        }else{
            // With every field valid, the mode picks the endpoint: a new proof is created against
            // challenge_id, and an edit is applied to proofId.
            if(action == SUBMIT_PROOF)
                uploadDataOnServer();
            else if(action == UPDATE_PROOF)
                updateProofOnServer();
        }
    }

    void uploadDataOnServer() {
        showLoader();
        // Every text value goes as its own part with a multipart/form-data media type, and the
        // server receives the same field names that the ProofModel setters read back from its
        // reply.
        RequestBody challengesId = RequestBody.create(MediaType.parse("multipart/form-data"), challenge_id);
        RequestBody userId = RequestBody.create(MediaType.parse("multipart/form-data"),
                SharedPreference.getUserId(mContext));
        RequestBody phone = RequestBody.create(MediaType.parse("multipart/form-data"), et_phone_number.getText().toString());
        RequestBody caption = RequestBody.create(MediaType.parse("multipart/form-data"), et_caption.getText().toString());
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), et_short_description.getText().toString());

        // The photo part is always named "photo" and carries the file's own name as its filename.
        MultipartBody.Part body;
        if(proofImageFile !=null){
            RequestBody photoBody = RequestBody.create(MediaType.parse("multipart/form-data"), proofImageFile);
            body = MultipartBody.Part.createFormData("photo", proofImageFile.getName(), photoBody);
        }else {
            proofImageFile = persistImage(((BitmapDrawable) iv_proof_image.getDrawable()).getBitmap());
            RequestBody photoBody = RequestBody.create(MediaType.parse("multipart/form-data"), proofImageFile);
            body = MultipartBody.Part.createFormData("photo", proofImageFile.getName(), photoBody);
        }

        call = api.challengesProof(challengesId, userId, phone, caption, description, body);

        // Retrofit calls these callbacks on the main thread, so they can update the snackbar and
        // loader directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.isSuccessful()){
                        // The body must be JSON with a boolean "error" flag. When it is false, a
                        // "result" object must hold all seven string keys read below, and any
                        // missing key throws, which the catch turns into the generic error
                        // message.
                        JSONObject object = new JSONObject(response.body().string());
                        if(!object.getBoolean("error")){
                               JSONObject jsonObject = object.getJSONObject("result");
                               proofModel = new ProofModel();
                               proofModel.setId(jsonObject.getString("id"));
                               proofModel.setChallenge_id(jsonObject.getString("challenge_id"));
                               proofModel.setUser_id(jsonObject.getString("user_id"));
                               proofModel.setPhone(jsonObject.getString("phone"));
                               proofModel.setPhoto(jsonObject.getString("photo"));
                               proofModel.setCaption(jsonObject.getString("caption"));
                               proofModel.setDescription(jsonObject.getString("description"));
                               // proofModel is replaced with the server's copy before the dialog
                               // opens, so the OK button returns what the server stored rather
                               // than what was typed.
                               showDialog();
                        }else
                            showSnackbar(loader, object.getString("message"));
                    }else
                        showSnackbar(loader, getString(R.string.NO_RESPONSE_MSG));
                }catch (Exception e){
                    e.printStackTrace();
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
                // Placed after the try/catch so the loader is hidden on every onResponse path,
                // including parse errors and the server's own error message.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader();
                showSnackbar(loader, getString(R.string.NO_RESPONSE_MSG));
            }
        });
    }

    void updateProofOnServer() {
        showLoader();
        // An update sends the proof id but no challenge or user id, so the existing proof keeps
        // its challenge and owner.
        RequestBody pId = RequestBody.create(MediaType.parse("multipart/form-data"), proofId);
        RequestBody phone = RequestBody.create(MediaType.parse("multipart/form-data"), et_phone_number.getText().toString());
        RequestBody caption = RequestBody.create(MediaType.parse("multipart/form-data"), et_caption.getText().toString());
        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), et_short_description.getText().toString());

        MultipartBody.Part body;
        if(proofImageFile !=null){
            RequestBody photoBody = RequestBody.create(MediaType.parse("multipart/form-data"), proofImageFile);
            body = MultipartBody.Part.createFormData("photo", proofImageFile.getName(), photoBody);
        }else {
            proofImageFile = persistImage(((BitmapDrawable) iv_proof_image.getDrawable()).getBitmap());
            RequestBody photoBody = RequestBody.create(MediaType.parse("multipart/form-data"), proofImageFile);
            body = MultipartBody.Part.createFormData("photo", proofImageFile.getName(), photoBody);
        }

        // The update reply is parsed the same way as a new submission. Only the dialog text
        // differs, chosen from action.
        call = api.updateChallengesProof(pId, phone, caption, description, body);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if(response.isSuccessful()){
                        JSONObject object = new JSONObject(response.body().string());
                        if(!object.getBoolean("error")){
                            JSONObject jsonObject = object.getJSONObject("result");
                            proofModel = new ProofModel();
                            proofModel.setId(jsonObject.getString("id"));
                            proofModel.setChallenge_id(jsonObject.getString("challenge_id"));
                            proofModel.setUser_id(jsonObject.getString("user_id"));
                            proofModel.setPhone(jsonObject.getString("phone"));
                            proofModel.setPhoto(jsonObject.getString("photo"));
                            proofModel.setCaption(jsonObject.getString("caption"));
                            proofModel.setDescription(jsonObject.getString("description"));
                            // On success the dialog opens with the update wording, since action is
                            // UPDATE_PROOF here.
                            showDialog();
                        }else
                            showSnackbar(loader, object.getString("message"));
                    }else
                        showSnackbar(loader, getString(R.string.NO_RESPONSE_MSG));
                }catch (Exception e){
                    e.printStackTrace();
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideLoader();
                showSnackbar(loader, getString(R.string.NO_RESPONSE_MSG));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_proof:
                CheckInternet();
                break;

            case R.id.iv_proof_image:
                Intent intent = new Intent(mContext, SelectMediaOption.class);
                // SelectMediaOption only reports which source the user wants. The actual pick
                // starts in onActivityResult under request code 1002.
                startActivityForResult(intent, 1002);
                break;
        }
    }

    private void checkCameraPermission() {
        // This method is called again from onRequestPermissionsResult after a grant, so
        // imageSelectionType must still hold the earlier choice for the right picker to open.
        if (checkPermissionForCG()) {
            if (imageSelectionType == 2)
                EasyImage.openGallery(mContext, 0);
            else if (imageSelectionType == 1)
                EasyImage.openCamera(mContext, 0);
        } else {
            requestPermissionCG();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // requestPermissionCG asks with code 4. Other permission results are ignored.
            case 4:
                // Only the first grant result is checked, so the picker opens once that first
                // permission is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkCameraPermission();
                } else {
                    // The first dialog is shown only if a rationale is due for all three
                    // permissions; otherwise the denial dialog with the camera permission text is
                    // shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CAMERA) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        alertDialog("0");
                    } else {
                        alertDialogDeny(getString(R.string.camera_permission));
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Code 1002 carries the source choice. Any other request code that returns OK is
            // passed to EasyImage as a camera or gallery result.
            if (requestCode == 1002) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    // The returned intent must carry extras with an int "type", which decides the
                    // picker opened by checkCameraPermission.
                    imageSelectionType = bundle.getInt("type");
                    checkCameraPermission();
                }
            } else {
                EasyImage.handleActivityResult(requestCode, resultCode, data, mContext, new DefaultCallback() {
                    @Override
                    public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type) {
                        // Only the first picked file is used, and a file that no longer exists is
                        // ignored without a message.
                        if (imageFiles.get(0).exists()) {
                            String filePath = imageFiles.get(0).getAbsolutePath();
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            // Both sides must be strictly under 4096 pixels. For example,
                            // 4000x3000 is accepted, but 4096x100 is rejected. A rejected pick
                            // leaves the previous image and proofImageFile unchanged. A file
                            // that cannot be decoded is ignored like a missing one.
                            if (bitmap != null && bitmap.getWidth() < 4096 && bitmap.getHeight() < 4096) {
                                iv_proof_image.setImageBitmap(bitmap);
                                proofImageFile = imageFiles.get(0);
                            } else if (bitmap != null) {
                                showToast("Image size is too large");
                            }
                        }
                    }
                });
            }
        }
    }

    void showDialog() {
        final Dialog dialog = DialogUtils.getCustomDialog(mContext, R.layout.dialog_congrats, false);
        ((TextView)dialog.findViewById(R.id.tv_msg)).setText((action == SUBMIT_PROOF)? "Thank you for your submission." :
                "Your submission has been updated successfully");

        dialog.findViewById(R.id.OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller receives the server's copy of the proof under KEY_PROOF_MODEL, so it
                // can show or replace the proof without reloading.
                setResult(RESULT_OK, new Intent().putExtra(KEY_PROOF_MODEL, proofModel));
                finish();
            }
        });

        dialog.findViewById(R.id.iv_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing with the cross only dismisses the dialog. The activity stays open with
                // the same action and field values, and no result is set.
                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
          // The toolbar's home icon, the cross set up in onCreate, takes the same exit path as the
          // back key.
          if(item.getItemId()== android.R.id.home) {
              onBackPressed();
              return true;
          }
          return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish is called without the superclass method, and the slide-down animation mirrors the
        // slide-up used on entry.
        overridePendingTransition(R.anim.stays, R.anim.slide_down);
        finish();
    }

    // Downloads the existing proof photo into a local file so it can be sent again on update.
    class getImage extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is shown on the main thread before the download starts, and it stays
            // visible until onPostExecute.
            showLoader();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after doInBackground returns, whether or not the download
            // produced a file.
            hideLoader();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread. The stored photo value is a path appended to a fixed base
            // URL, and proofModel must already be set, which setDataOnView ensures before starting
            // this task.
            Bitmap bitmap = BitmapUtils.getBitmapFromURL("http://admin.example/" + proofModel.getPhoto());
            // This assignment is what lets validateData pass its image check in update mode when
            // the user has not picked a new photo.
            proofImageFile = persistImage(bitmap);
            return null;
        }
    }
}
