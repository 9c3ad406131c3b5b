/*
 * Shows whether the signed-in user's spare-change donation is on or off, together with the linked
 * bank's name and logo. After the view exists, initialize binds the views and calls snackbar(1).
 * That call either starts getSpareChangeStatusDetail or, when offline, offers a retry. The network
 * callback fills the bank row and the status text from the JSON reply. On an error reply it hides
 * the content and opens a one-button dialog whose clicks come back to this fragment's onClick.
 */
package com.mimevo.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.SignUp.SelectBank;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.SharedPreference;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SpareChange extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in initialize. The network callback writes into these views, so initialize must run
     * before the fetch that snackbar(1) starts.
     */
    TextView spareChangeStatus, spareChangeText, bankName;
    /**
     * Holds the error dialog from the last error reply so onClick can dismiss it when its submit
     * button is pressed.
     */
    Dialog dialog;
    ImageView bankImg;
    LinearLayout mainLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout goes into the inherited view field, because initialize looks up its
        // children there rather than through a parameter.
        view = inflater.inflate(R.layout.frag_sparechange, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setScreenName("Spare Change donation Screen");
        // initialize must come first because implementListener sets listeners on loader and
        // mainLayout, which stay null until initialize binds them.
        initialize();
        implementListener();
    }

    private void initialize() {
        loader = view.findViewById(R.id.loader);
        spareChangeStatus = view.findViewById(R.id.spareChangeStatus);
        spareChangeText = view.findViewById(R.id.spareChangeText);
        bankName = view.findViewById(R.id.bankName);
        bankImg = view.findViewById(R.id.bankImg);
        mainLayout = view.findViewById(R.id.mainLayout);

        // Type 1 loads the status. Without a connection a retry snackbar shows.
        snackbar(1);
    }

    private void implementListener() {
        loader.setOnClickListener(this);
        mainLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click, whether from the status area, the loader or the error dialog's button,
        // opens SelectBank in the LinkedAccounts mode. The new-task and clear-task flags finish
        // this fragment's activity stack.
        startActivity(new Intent(requireActivity(), SelectBank.class)
                .putExtra(Constants.ScreenOpenType,Constants.LinkedAccounts)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // The SelectBank launch above runs for every click, so the dialog is dismissed only after
        // that activity has been started; clicks from other views skip this step.
        if (v.getId() == R.id.btn_submit) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * show snackBar as per type
     */
    public void snackbar(final int type) {
        // When offline, a retry snackbar shows. Its action re-runs this method with the same
        // type.
        if (checkInternetConnection()) {
            if (type == 1) {
                getSpareChangeStatusDetail();
            }
        } else {
                // The snackbar is anchored to R.id.line1 looked up in the host activity, not in
                // this fragment's own view.
                final Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.line1),
                        getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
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

    /**
     * get data
     */
    private void getSpareChangeStatusDetail() {
        showLoader();
        // The request carries only the stored user id; call is the inherited field and is replaced
        // on each fetch.
        call = api.getDonationstatusDetail(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // The body is read once as a string. A null body or non-JSON text throws here,
                    // and the catch below shows the generic error snackbar.
                    JSONObject object = new JSONObject(response.body().string());
                    Log.e("spare----", "" + object);
                    // When error is true the whole content block is hidden, leaving only the
                    // dialog with the server's message.
                    if (object.getBoolean("error")) {
                        mainLayout.setVisibility(View.GONE);
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), SpareChange.this);
                    } else {

                        JSONObject jsonObject = object.getJSONObject("result");
                        JSONObject bankDetail = jsonObject.getJSONObject("bankdetail");
                        // The bank name and logo live in result.bankdetail.institution. A missing
                        // name throws a JSONException and ends in the catch; a missing logo hides
                        // the image.
                        JSONObject institution = bankDetail.getJSONObject("institution");

                        mainLayout.setVisibility(View.VISIBLE);
                        bankName.setText(institution.getString("name"));

                        // optString with a null fallback gives null only when the logo key is
                        // absent. Malformed Base64 makes decodeImage throw, which ends in the
                        // catch with the error snackbar.
                        if (institution.optString("logo", null) != null) {
                            bankImg.setVisibility(View.VISIBLE);
                            decodeImage(institution.getString("logo"));
                        } else {
                            bankImg.setVisibility(View.GONE);
                        }

                        // Only the value "0" counts as off and shows the caution icon; any other
                        // string, such as "1", shows the On state with a tick.
                        if (jsonObject.getString("activestatus").equalsIgnoreCase("0")) {

                            spareChangeStatus.setText("There is an error");
                            spareChangeStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_caution, 0);
                            spareChangeText.setText("Your Spare Change is Off." +
                                    "To donate your spare change you have to switch on your Spare Change Donation from Settings.");

                        } else {
                            spareChangeStatus.setText("Your Spare Change is On");
                            spareChangeStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
                            spareChangeText.setText("When you make a purchase using your debit card, we will donate your spare change. ");
                        }

                    }
                    
                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Sits after the try and catch, so the loader is hidden whichever branch ran and
                // whether or not parsing threw.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure handling runs only while the fragment is attached, because getString
                // needs a context; when detached the loader is left as it is.
                if (isAdded()) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    hideLoader();
                }
            }
        });
    }

    public void decodeImage(String base64) {
        // Base64.DEFAULT tolerates line breaks in the text. If the bytes are not a decodable
        // image, decodeByteArray returns null and the image view is cleared.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        bankImg.setImageBitmap(bmp);
    }


}
