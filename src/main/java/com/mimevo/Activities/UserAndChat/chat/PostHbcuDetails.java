/*
 * Shows the details of one HBCU or other organisation, chosen by the id and type in the intent
 * extras, and lets the user donate, mute or unmute its notifications, list its members or open its
 * chat. onCreate reads the extras, binds the views, makes this activity their click listener and
 * then asks for the details. The three network calls are reached only through checkInternet, which
 * picks one by request code; each call shows the loader and hides it on response or failure.
 * Dialogs from DialogUtils also get this activity as listener, so their buttons come back to
 * onClick, which chains them. The amount dialog leads to a confirm dialog whose yes sends the
 * donation, and the mute dialog's submit sends the toggle. The detail response fills data and
 * notification_status, which later clicks and the mute call read.
 */
package com.mimevo.Activities.UserAndChat.chat;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.R;
import com.mimevo.Utils.CustomTypefaceSpan;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.SharedPreference;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostHbcuDetails extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for checkInternet, which uses them only to choose which call to make.
     */
    public static final int GET_DETAIL = 1;
    public static final int DONATE_AMOUNT = 2;
    public static final int MUTE_UN_MUTE = 3;
    public static final String KEY_HBCU_ID = "hbcu_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CHAT = "chat";

    /**
     * dialog holds the confirm or result dialog shown last and dialog_mute holds the mute prompt,
     * so onClick can dismiss them when their buttons arrive there.
     */
    private Dialog dialog, dialog_mute;
    private String hbcu_id = "", type = "";
    private JSONObject data;
    private TextView tv_post_count, tv_members_count, tv_total_donation, tv_mute_unMute;
    private Button btn_donate, btn_donate_amount;
    /**
     * Parsed from the entry only for the minimum check; the request sends the text itself.
     */
    private double amount;
    private ImageView iv_cross, iv_logo;
    private EditText et_amount;
    /**
     * 0 means notifications are on and the label offers Mute; 1 means muted. It is set by the
     * detail response and flipped after a successful mute call.
     */
    private int notification_status;
    /**
     * When true, tapping the post count closes this screen instead of starting another ChatWindow.
     */
    private Boolean chat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_hbcu_details);
        setScreenName("HBCU Details Screen");

        // getData must run before the detail request, which sends hbcu_id and type, and init must
        // run before implementListeners, which needs the views.
        getData();
        init();
        implementListeners();
        checkInternet(GET_DETAIL);
    }


    void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString(KEY_TYPE);
            hbcu_id = bundle.getString(KEY_HBCU_ID);
            // A missing "open" extra, or any value but "chat" in any case, leaves chat false.
            if (bundle.containsKey("open")) {
                if (bundle.getString("open").equalsIgnoreCase(KEY_CHAT)) {
                    chat = true;
                } else {
                    chat = false;
                }
            }
        }
    }

    private void init() {
        // The loader view also anchors every snackbar shown by this screen.
        loader = findViewById(R.id.loader);
        iv_logo = findViewById(R.id.iv_logo);
        btn_donate = findViewById(R.id.btn_donate);
        tv_post_count = findViewById(R.id.tv_post_count);
        tv_mute_unMute = findViewById(R.id.tv_mute_unMute);
        tv_members_count = findViewById(R.id.tv_members_count);
        tv_total_donation = findViewById(R.id.tv_total_donation);
    }

    private void implementListeners() {
        loader.setOnClickListener(this);
        btn_donate.setOnClickListener(this);
        tv_post_count.setOnClickListener(this);
        tv_mute_unMute.setOnClickListener(this);
        tv_members_count.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Buttons inside dialogs built with this activity as listener arrive here too, told apart
        // by the ids OK, yes and btn_submit.
        switch (view.getId()) {
            // Closes the current dialog and reloads the details, so totals such as the donation
            // sum are fetched again.
            case R.id.OK:
                if (dialog != null) {
                    dialog.dismiss();
                }
                checkInternet(GET_DETAIL);
                break;

            case R.id.btn_donate:
                setEventName("Clicked to do One-Time donation from HBCU details");
                showDialog();
                break;
            // Confirms the donation; et_amount still holds the checked entry, which donateAmount
            // sends.
            case R.id.yes:
                if (dialog != null) {
                    dialog.dismiss();
                }
                checkInternet(DONATE_AMOUNT);
                break;

            // The mute request goes out only while dialog_mute is showing, so a submit from any
            // other dialog just closes it.
            case R.id.btn_submit:
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (dialog_mute != null && dialog_mute.isShowing()) {
                    dialog_mute.dismiss();
                    checkInternet(MUTE_UN_MUTE);
                }
                break;

            case R.id.tv_mute_unMute:
                // The label's current text decides which prompt to show; text that matches neither
                // string opens no dialog.
                if (tv_mute_unMute.getText().toString().equalsIgnoreCase(getString(R.string.mute_notification))) {
                    dialog_mute = DialogUtils.oneButtonDialog(mContext, getString(R.string.mute_message), this);
                } else if (tv_mute_unMute.getText().toString().equalsIgnoreCase(getString(R.string.unmute_notification))) {
                    dialog_mute = DialogUtils.oneButtonDialog(mContext, getString(R.string.unmute_message), this);
                }
                break;

            case R.id.tv_members_count:
                setEventName("Clicked to view members listing");
                startActivity(new Intent(mContext, AllHbcuMembers.class)
                        .putExtra("hbcu_id", hbcu_id)
                        .putExtra("type", type));
                break;

            case R.id.tv_post_count:
                if (chat) {
                    setEventName("Clicked to view posts listing");
                    finish();
                } else {
                    // data stays null until the details load, so a tap before then does nothing.
                    if (data != null) {
                        try {
                            String image = "";
                            // HBCU records keep their picture under "image" and others under
                            // "logo", the same rule getHBCUDetail uses for the logo view.
                            if (type.equalsIgnoreCase("HBCU")) {
                                image = data.getString("image");
                            } else {
                                image = data.getString("logo");
                            }
                            Log.e("type---", "" + type);
                            startActivity(new Intent(mContext, ChatWindow.class)
                                    .putExtra("position", 0)
                                    .putExtra("back", 2)
                                    .putExtra("type", "organisation")
                                    .putExtra("image", image)
                                    .putExtra("title", data.getString("title"))
                                    .putExtra("to_id", hbcu_id));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a new amount dialog on each call and points iv_cross, et_amount and btn_donate_amount
     * at its views. donateAmount therefore reads the entry of the latest dialog, even after that
     * dialog is dismissed.
     */
    public void showDialog() {
        final Dialog amountDialog;
        amountDialog = DialogUtils.getCustomDialog(mContext, R.layout.dialog_edit, true);
        iv_cross = amountDialog.findViewById(R.id.iv_cross);
        et_amount = amountDialog.findViewById(R.id.et_amount);
        btn_donate_amount = amountDialog.findViewById(R.id.btn_donate_amount);
        btn_donate_amount.setText("Donate");

        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amountDialog != null) {
                    amountDialog.dismiss();
                }
            }
        });
        btn_donate_amount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty entry gets "Please enter some amount." For example "0.5" parses to 0.5,
                // below 1, and gets the minimum toast, while "5" closes this dialog and opens the
                // confirm dialog.
                if (et_amount.getText().toString().trim().length() > 0) {
                    // Only the check uses this parsed value. donateAmount later sends the trimmed
                    // text of et_amount, so that field must still hold the entry. Text that is no
                    // number (a lone ".") counts as 0 and gets the minimum-amount toast.
                    amount = Func.parseAmount(et_amount.getText().toString().trim());
                    if (String.valueOf(et_amount).length() > 0 && amount >= 1) {
                        if (amountDialog != null) {
                            amountDialog.dismiss();
                        }
                        // The confirm dialog reports its yes button to onClick, which sends the
                        // donation.
                        dialog = DialogUtils.twoButtonDialog(mContext, "Do you really want to donate this amount?", PostHbcuDetails.this);
                    } else {
                        showToast("Minimum donation amount is $1.");
                    }
                } else {
                    showToast("Please enter some amount.");
                }
            }
        });
    }


    /**
     * The parameter type is a request code and hides the field of the same name here. Without a
     * connection only a snackbar is shown and nothing is sent.
     */
    private void checkInternet(final int type) {
        if (checkInternetConnection()) {
            if (type == GET_DETAIL) {
                getHBCUDetail();
            } else if (type == DONATE_AMOUNT) {
                donateAmount();
            } else if (type == MUTE_UN_MUTE) {
                setMute_Unmute();
            }
        } else {
            showSnackbar(loader, getString(R.string.NO_INTERNET));
        }
    }


    private void getHBCUDetail() {
        showLoader();
        call = api.getPostHbcuDetails(hbcu_id, SharedPreference.getUserId(mContext), type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-success HTTP status Retrofit's body() is null, so this throws and
                    // the catch shows the generic error message.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error")) {
                        showSnackbar(loader, jsonObject.getString("message"));
                    } else {
                        JSONObject object = jsonObject.getJSONObject("result");
                        // data is kept before the fields below are parsed, so a parse error later
                        // on still leaves it set for the post-count tap.
                        data = object;
                        notification_status = Integer.parseInt(object.getString("notification_status"));
                        tv_mute_unMute.setText(notification_status == 0 ? "Mute notifications" : "Unmute notifications");
                        tv_mute_unMute.setCompoundDrawablesWithIntrinsicBounds(0, 0, notification_status == 0 ? R.drawable.ic_mute_chat : R.drawable.ic_unmute_chat, 0);
                        tv_total_donation.setText("$" + Func.stringFormatter(object.getString("total_donation")));
                        // Only the HBCU type can take donations; for any other type the button is
                        // hidden.
                        btn_donate.setVisibility(!type.equalsIgnoreCase("HBCU") ? View.GONE : View.VISIBLE);

                        // Counts arrive as strings; text that is not a number throws into the
                        // catch and leaves both count views unchanged.
                        long posts = Long.parseLong(object.getString("total_post_count"));
                        long members = Long.parseLong(object.getString("total_favourite"));

                        // A count of exactly 1 gets "Post" or "Member"; any other count, 0
                        // included, gets the plural.
                        setSpannableText(tv_post_count, Func.format(posts), "\n" + (posts == 1 ? "Post" : "Posts"));
                        setSpannableText(tv_members_count, "" + Func.format(members), "\n" + (members == 1 ? "Member" : "Members"));

                        if (type.equalsIgnoreCase("HBCU")) {
                            ImageUtils.setImage(iv_logo, object.getString("image"), mContext, R.color.border_color, 500, 500);
                        } else {
                            ImageUtils.setImage(iv_logo, object.getString("logo"), mContext, R.color.border_color, 500, 500);
                        }
                        Func.set_title_to_trans_actionbar(object.getString("title"), mContext, findViewById(R.id.toolbar), true);
                    }

                } catch (Exception e) {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                    e.printStackTrace();
                }
                // Reached after success, an error flag and a caught exception alike, so the loader
                // never stays up after a response.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showSnackbar(loader, getString(R.string.ERROR_MSG));
                hideLoader();
            }
        });
    }


    // Shows value larger and in the primary colour, and label smaller and in the secondary colour.
    void setSpannableText(TextView textView, String value, String label) {
        // For value "12" and label "\nPosts" the value spans run over 0 to 2 and the label spans
        // over 2 to 8. The leading newline in the label puts it on a second line, and it is drawn
        // at 65% size.
        Spannable spannable = new SpannableString(value + label);
        Typeface valueFont = ResourcesCompat.getFont(mContext, R.font.montserrat_regular);
        Typeface labelFont = ResourcesCompat.getFont(mContext, R.font.montserrat_light);
        spannable.setSpan(new CustomTypefaceSpan("gotham", valueFont), 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new CustomTypefaceSpan("gotham", labelFont), value.length(), (value.length()) + label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.65f), value.length(), (value.length()) + label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColorPrimary)), 0, value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondaryTextColor)), value.length(), (value.length()) + label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannable);
    }


    /**
     * Sends the user id, the stored card id, the HBCU id and the amount text as typed, trimmed. On
     * success the result dialog reports its button to onClick, which reloads the details.
     */
    private void donateAmount() {
        showLoader();
        call = api.oneTimeDonation(SharedPreference.getUserId(mContext), SharedPreference.getCardId(mContext), hbcu_id, et_amount.getText().toString().trim());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error")) {
                        showSnackbar(loader, jsonObject.getString("message"));
                    } else {
                        dialog = DialogUtils.showDialog(mContext, PostHbcuDetails.this);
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

    /**
     * The new state is not read from the response: after success the local status is flipped and
     * the label and icon swapped to match. A status other than 0 or 1 leaves the view as it was.
     */
    void setMute_Unmute() {
        showLoader();
        call = api.mutenotification(SharedPreference.getUserId(mContext), hbcu_id, type);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getBoolean("error")) {
                        showSnackbar(loader, jsonObject.getString("message"));
                    } else {
                        if (notification_status == 0) {
                            notification_status = 1;
                            tv_mute_unMute.setText(R.string.unmute_notification);
                            tv_mute_unMute.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unmute_chat, 0);
                        } else if (notification_status == 1) {
                            notification_status = 0;
                            tv_mute_unMute.setText(R.string.mute_notification);
                            tv_mute_unMute.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mute_chat, 0);
                        }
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


}
