/*
 * Shared base for the app's screens. onCreate stores the activity as mContext and builds the
 * Retrofit api that subclasses call, so a subclass must call super.onCreate before using either.
 * Subclasses assign loader from their own layout and store each request in call; showLoader and
 * hideLoader toggle that view, and onDestroy cancels that request. It also wraps runtime
 * permission checks and requests, the connectivity check, snackbars, toasts, the permission
 * dialogs and saving a bitmap to app storage.
 */
package com.mimevo.Activities.OtherActivities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mimevo.Retrofit.RetrofitInterface;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.SharedPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

/** The activities' twin of BaseFragment: context, api, loader, permissions and messages. */
public class BaseActivity extends AppCompatActivity {
    public Activity mContext;
    public RetrofitInterface api;
    /**
     * Null until a subclass finds it in its layout; showLoader and hideLoader skip it while null.
     */
    public LinearLayout loader;
    /** Only the latest request a subclass stores here is cancelled in onDestroy. */
    public Call<ResponseBody> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Each activity builds its own client through retrofitCall.
        api = retrofitCall().create(RetrofitInterface.class);
    }

    /** Fetches the messaging token and stores it; screens that need it wait for it. */
    public void registerFCM() {
        // Runs asynchronously; nothing is stored if fetching the token fails.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> SharedPreference.setToken(token, mContext));
    }

    public int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, and the method then
        // reports 0 pixels.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public void requestPermissionCG() {
        // Request code 4 covers camera plus storage, while requestReadWrite uses 3 for storage
        // alone, so the two results can be told apart.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 4);
    }

    public boolean checkPermissionForCG() {
        // True only when camera and both storage permissions are granted.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkReadWrite();
    }

    public boolean checkReadWrite() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestReadWrite() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
    }

    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no active network; testing that first keeps the next
        // two calls from failing.
        return (cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) && (cm.getActiveNetworkInfo().isConnected());
    }

    /** Ok opens this app's system settings page, where denied permissions can be granted. */
    public void alertDialogDeny(String message) {
        new AlertDialog.Builder(this).setMessage(message).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                // NEW_TASK with NO_HISTORY and EXCLUDE_FROM_RECENTS opens settings as a separate
                // page that leaves no entry behind.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        }).create().show();
    }

    /** Type "1" requests storage only if it is not granted yet; Exit finishes the screen. */
    public void alertDialog(final String type) {
        new AlertDialog.Builder(this).setMessage("To use this feature you need to allow the permissions.").setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any type other than "1" requests storage every time Proceed is pressed.
                if (!type.equalsIgnoreCase("1") || !checkReadWrite()) {
                    requestReadWrite();
                }
            }
        }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    public void setScreenName(String screenName) {
    }

    public void setEventName(String eventName) {
    }

    public Retrofit retrofitCall() {
        // 40-second read and connect timeouts; no converter factory is added, so responses reach
        // callers as ResponseBody for them to parse as JSON.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().
                readTimeout(40, TimeUnit.SECONDS).
                connectTimeout(40, TimeUnit.SECONDS).
                build();
        return new Retrofit.Builder().
                baseUrl(Constants.baseUrl()).
                client(okHttpClient)
                .build();
    }

    public void showLoader() {
        if (loader != null) loader.setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        if (loader != null) loader.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null)
            call.cancel();
    }

    public void showToast(String msg) {
        // Uses mContext, so it works only after onCreate has run.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSnackbar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    /** Writes the bitmap as a JPEG in the app's files dir; null when it can't be written. */
    public File persistImage(Bitmap bitmap) {
        // The millisecond timestamp names each file, so saves made in different milliseconds never
        // overwrite each other.
        File imageFile = new File(getFilesDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(imageFile)) {
            // Quality 100 is the highest JPEG quality; try-with-resources closes the stream on
            // both the success and the failure path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            return imageFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
