/*
 * Shared base for the app's fragments. It holds the host activity, a Retrofit API client, the
 * current network call, the root view and a loader view that subclasses use. onViewCreated fills
 * in the activity and client lazily, so subclasses must call super.onViewCreated before using
 * mContext or api. Helpers check and request camera and storage permissions, test connectivity,
 * and show toasts, snackbars and permission dialogs. onDestroy cancels whatever request is stored
 * in call.
 */
package com.mimevo.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Retrofit.RetrofitInterface;
import com.mimevo.Utils.HbcuApplication;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class BaseFragment extends Fragment {
    /**
     * Set once from getActivity in initializeVariable and reused afterwards.
     */
    public Activity mContext;
    public RetrofitInterface api;
    public LinearLayout loader;
    /**
     * Only the request last assigned here is cancelled in onDestroy, because each new assignment
     * replaces the earlier reference.
     */
    public Call<ResponseBody> call;
    public View view;
    /**
     * Request codes passed to requestPermissions: 4 for the camera-plus-storage set and 3 for
     * storage alone.
     */
    public final int PERMISSION_REQUEST_CODE_CG = 4;
    public final int PERMISSION_REQUEST_CODE = 3;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeVariable();

    }

    /**
     * Each value is built only while still null, so repeated onViewCreated calls reuse the same
     * activity reference and API client.
     */
    void initializeVariable() {
        if (mContext == null)
            mContext = getActivity();

        if (api == null)
            api = retrofitCall().create(RetrofitInterface.class);

        HbcuApplication application = (HbcuApplication) mContext.getApplication();
    }


    /**
     * Requests camera, write storage and read storage together under PERMISSION_REQUEST_CODE_CG.
     */
    public void requestPermissionCG() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

            requestPermissions(new String[]{Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_CG);

        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_CG);
        }
    }

    /**
     * True only when camera, write storage and read storage are all granted; a single missing
     * grant gives false.
     */
    public boolean checkPermissionForCG() {
        int cameraResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int writeResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return cameraResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED;

    }

    public boolean checkReadWrite() {
        int writeResult = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readResult = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED;

    }


    public void requestReadWrite() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }

    }


    /**
     * Needs an active network that reports itself both available and connected; with no active
     * network it returns false.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isAvailable()) && (cm.getActiveNetworkInfo().isConnected());
    }

    /**
     * The Ok button opens this app's system settings page in a new task, kept out of history and
     * recents, where the user can grant a permission that was denied.
     */
    public void alertDialogDeny(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(message).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        dialog.create().show();
    }

    /**
     * With type "1", Proceed requests storage only if it is not already granted; any other type
     * requests it unconditionally. Exit finishes the host activity.
     */
    public void alertDialog(final String type) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage("To use this feature you need to allow the permissions.").setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {


                if (type.equalsIgnoreCase("1")) {
                    if (!checkReadWrite()) {
                        requestReadWrite();
                    }
                } else {
                    requestReadWrite();
                }
            }
        }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                getActivity().finish();
            }
        });
        dialog.create().show();
    }

    /**
     * Both tracking hooks have empty bodies here, so calls such as setScreenName("All Spare
     * Screen") have no effect unless a subclass overrides them.
     */
    public void setScreenName(String screenName)
    {
    }

    public void setEventName(String eventName)
    {


    }

    /**
     * Builds a new OkHttp client with 40-second connect and read timeouts and a Retrofit instance
     * on the configured base URL; initializeVariable calls this once per fragment.
     */
    public Retrofit retrofitCall() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().
                readTimeout(40, TimeUnit.SECONDS).
                connectTimeout(40, TimeUnit.SECONDS).
                build();

        return new Retrofit.Builder().
                baseUrl(com.mimevo.Utils.Constants.baseUrl()).
                client(okHttpClient)
                .build();
    }

    /**
     * loader is never assigned in this class, so a subclass must set it before showing or hiding
     * it.
     */
    public void showLoader() {
        loader.setVisibility(View.VISIBLE);

    }

    public void hideLoader() {
        loader.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Cancelling ends an outstanding request; Retrofit then reports it through onFailure,
        // where subclasses check isAdded before touching the UI.
        super.onDestroy();
        if (call != null)
            call.cancel();
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showSnackbar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }

    public void log(String msg) {
        Log.e("BaseActivity", msg);
    }
}
