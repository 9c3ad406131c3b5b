/*
 * Shows the detail screen for one HBCU: it reads identifiers from the launch extras, fetches the
 * HBCU's details from the API, and fills the counters, title, logo and an image slider. All
 * network work goes through checkInternet, which runs one of three requests (detail, donation,
 * comment) chosen by a type constant, or offers a retry snackbar when offline. One onClick handler
 * serves both the screen's own views and the buttons of dialogs that DialogUtils builds with this
 * activity as their listener, so dialog confirmations come back into the same switch. Donating is
 * a chain: showDialog stores the amount field in et_amount, the confirmation dialog's yes button
 * triggers donateAmount, and donateAmount reads that same field. The last detail response is kept
 * in detailResponse so sharing can reuse it.
 */
package com.mimevo.Activities.HBCUDetail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.Settings.MyFavouriteHbcus;
import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.Adapters.SliderAdapter;
import com.mimevo.Models.SliderItem;
import com.mimevo.R;
import com.mimevo.Utils.CustomTypefaceSpan;
import com.mimevo.Utils.DeepLinkUtils;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.ImageUtils;
import com.mimevo.Utils.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so the activity itself can be passed to DialogUtils as the click
 * listener for dialog buttons.
 */
public class HBCUDetails extends BaseActivity implements View.OnClickListener {

    private TextView nameTv;
    private TextView tv_total_donation;
    private TextView tv_comment_count;
    private TextView tv_favourite_count;
    private TextView tv_donated_by_count;
    private TextView tv_donate;
    private EditText et_message;
    private ImageView iv_profile_pic;
    private ImageView hbcuImage;
    private ImageView shareImg;
    private TextView rankingTv;
    private ImageView iv_send_message;
    private ImageView iv_logo;
    /**
     * Holds the most recent one- or two-button dialog, so the OK, yes and submit cases in onClick
     * can dismiss it; each new dialog replaces the reference.
     */
    private Dialog dialog;
    /**
     * hbcu_id keys the detail, donation, comment and listing requests, while id is only forwarded
     * as the chat's to_id.
     */
    private String hbcu_id = "";
    private String id = "";
    /**
     * Zero-based position from the extras; it is shown as ranking + 1 and forwarded unchanged to
     * chat and share.
     */
    private int ranking;
    /**
     * Bound only when showDialog runs, and read again by donateAmount, so a donation request
     * depends on that dialog having been built first.
     */
    private EditText et_amount;
    /**
     * Parsed amount used only to enforce the $1 minimum; the request sends the field's text, not
     * this value.
     */
    private double amount;
    String title = "";
    String logo = "";
    JSONArray imgUrl;
    /**
     * Stored before its error flag is checked, so the share case must test "error" itself.
     */
    private JSONObject detailResponse;
    private ViewPager2 viewPager2;
    TabLayout tabLayout;
    /**
     * Request types for checkInternet; the same value is reused when the offline snackbar's RETRY
     * is pressed.
     */
    public static final int GET_DETAIL = 1;
    public static final int DONATE_AMOUNT = 2;
    public static final int SEND_COMMENT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hbcudetails);
        setScreenName("HBCU Details Screen");
        // getData must run before init because init prints the ranking read from the extras.
        getData();
        init();
        implementListeners();
        checkInternet(GET_DETAIL);
    }

     /**
      * With no extras bundle, every field keeps its default ("" or 0). A missing key inside a
      * bundle that is present yields null for the strings and 0 for the ranking.
      */
     void getData() {
         Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            hbcu_id = bundle.getString("hbcu_id");
            id = bundle.getString("id");
            title = bundle.getString("title");
            logo = bundle.getString("logo");
            ranking = bundle.getInt("ranking",0);
        }
    }

    private void init() {
        shareImg = findViewById(R.id.shareImg);
        loader = findViewById(R.id.loader);
        iv_logo = findViewById(R.id.iv_logo);
        tv_donate = findViewById(R.id.tv_donate);
        et_message = findViewById(R.id.et_message);
        iv_profile_pic = findViewById(R.id.iv_profile_pic);
        hbcuImage = findViewById(R.id.hbcuImage);
        rankingTv = findViewById(R.id.rankingTv);
        iv_send_message = findViewById(R.id.iv_send_message);
        tv_comment_count = findViewById(R.id.tv_comment_count);
        tv_total_donation = findViewById(R.id.tv_total_donation);
        tv_favourite_count = findViewById(R.id.tv_favourite_count);
        tv_donated_by_count = findViewById(R.id.tv_donated_by_count);
        nameTv = findViewById(R.id.nameTv);
        viewPager2 = findViewById(R.id.viewPagerImageSilder);
        tabLayout = findViewById(R.id.tab_layout);
        // The stored ranking is zero-based. For example, ranking 0 shows "Ranking #1" and ranking
        // 4 shows "Ranking #5".
        rankingTv.setText("Ranking #"+(ranking+1));

    }

    private void implementListeners() {
        loader.setOnClickListener(this);
        tv_donate.setOnClickListener(this);
        iv_send_message.setOnClickListener(this);
        tv_comment_count.setOnClickListener(this);
        tv_favourite_count.setOnClickListener(this);
        tv_donated_by_count.setOnClickListener(this);
        shareImg.setOnClickListener(this);

    }

    /**
     * Dispatches on the view id. The OK, btn_submit and yes cases come from dialog buttons,
     * because the dialogs were created with this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The OK button of every one-button dialog lands here, so dismissing a server error or
            // a success message also reloads the details.
            case R.id.OK:
                if (dialog != null)
                    dialog.dismiss();
                checkInternet(GET_DETAIL);
                break;
            case R.id.shareImg:
                try {
                    // Sharing needs the loaded "result" object. Before the first successful load,
                    // or after an error response, the tap does nothing.
                    if (detailResponse != null &&!detailResponse.getBoolean("error")){

                        JSONObject resultObj = detailResponse.getJSONObject("result");
                        DeepLinkUtils.createDeepLinkOrganizations(resultObj,mContext,loader,hbcu_id,ranking);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
            case R.id.tv_donate:
                setEventName("Clicked on edit HBCU");
                // Opens the favourites screen with back = 3, under request code 1201.
                startActivityForResult(new Intent(mContext, MyFavouriteHbcus.class).putExtra("back", 3),1201);
                break;
            case R.id.btn_submit:
                if (dialog != null)
                    dialog.dismiss();
                break;
            case R.id.tv_favourite_count:
                setEventName("Clicked to view favorites listing");
                startActivity(new Intent(mContext, DonatedBy_Favorites.class).putExtra("hbcu_id", hbcu_id).putExtra("type", 0));
                break;
            case R.id.tv_comment_count:
                setEventName("Clicked to view comments listing");
                startActivity(new Intent(mContext, ChatWindow.class).putExtra("position",ranking).putExtra("back",2).putExtra("type","HBCU").putExtra("image",logo).putExtra("title",title).putExtra("to_id",id));
                break;
            case R.id.tv_donated_by_count:
                setEventName("Clicked to view donated by listing");
                // The tag holds the donor count as text, written by getHBCUDetail. A count of 0
                // shows a one-button dialog instead of the listing, and that dialog's OK then
                // reloads the details.
                if (Integer.parseInt(tv_donated_by_count.getTag().toString().trim()) > 0)
                    startActivity(new Intent(mContext, DonatedBy_Favorites.class).putExtra("hbcu_id", hbcu_id).putExtra("type", 1));
                else
                    dialog = DialogUtils.oneButtonDialog(mContext, "No one has donated to this HBCU yet, be the first one to donate", this);
                break;
            // The yes button of the confirmation dialog from showDialog sends the donation, using
            // the amount still in et_amount.
            case R.id.yes:
                if (dialog != null)
                    dialog.dismiss();
                checkInternet(DONATE_AMOUNT);
                break;
            case R.id.iv_send_message:
                setEventName("Clicked to add a comment to an HBCUs");
                // Blank or whitespace-only text never reaches the API, because the trim happens
                // before the length test.
                if (et_message.getText().toString().trim().length() > 0)
                    checkInternet(SEND_COMMENT);
                else
                    Toast.makeText(mContext, "Please enter some text", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the amount dialog. A valid amount closes it and opens a yes/no confirmation, whose
     * yes goes through onClick to donateAmount. The cross icon closes it with no request.
     */
    public void showDialog() {
        final Dialog donateDialog = DialogUtils.getCustomDialog(mContext, R.layout.dialog_edit, true);
        ImageView iv_cross = donateDialog.findViewById(R.id.iv_cross);
        et_amount = donateDialog.findViewById(R.id.et_amount);
        Button btn_donate = donateDialog.findViewById(R.id.btn_donate_amount);
        btn_donate.setText("Donate");
        iv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (donateDialog != null)
                    donateDialog.dismiss();
            }
        });

        btn_donate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or blank input gets its own toast before parsing is attempted.
                if (et_amount.getText().toString().trim().length() > 0) {
                    amount = Func.parseAmount(et_amount.getText().toString().trim());
                    // Amounts below 1, NaN and text that is no number (a lone ".") fail the
                    // amount >= 1 test and are refused with the minimum-amount toast.
                    if (String.valueOf(et_amount).length() <= 0 || !(amount >= 1))
                        showToast("Minimum donation amount is $1.");
                    else {
                        if (donateDialog != null)
                            donateDialog.dismiss();
                        // The confirmation dialog is kept in the shared dialog field so the yes
                        // case can dismiss it.
                        dialog = DialogUtils.twoButtonDialog(mContext, "Do you really want to donate this amount?", HBCUDetails.this);
                    }
                } else {
                    showToast("Please enter some amount.");
                }
            }
        });
    }

    /**
     * Online, the type selects the request, and any value other than the three constants does
     * nothing. Offline, no request is made and only the snackbar appears.
     */
    private void checkInternet(final int type) {
        if (checkInternetConnection()) {
            if (type == GET_DETAIL)
                getHBCUDetail();
            else if (type == DONATE_AMOUNT)
                donateAmount();
            else if (type == SEND_COMMENT)
                sendComment();
        } else {
            Snackbar snackbar = Snackbar
                    .make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retrying re-checks connectivity with the same type, so repeated taps
                            // while offline keep showing new snackbars.
                            checkInternet(type);
                        }
                    });

            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * The Retrofit call is stored in the inherited call field. Whether the response succeeds,
     * carries an error or throws, the loader is hidden after the callback's try block.
     */
    private void getHBCUDetail() {
        showLoader();
        call = api.getHBCUDetail(hbcu_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = new JSONObject(response.body().string());
                    // Any exception in this block, such as bad JSON, a missing key, a non-numeric
                    // count, or a null body from an unsuccessful HTTP response, falls to the catch
                    // and shows the generic error snackbar.
                    detailResponse = responseObject;
                    Log.e("detail--", responseObject + "");
                    if (responseObject.getBoolean("error")) {
                        // The server's message is shown with this activity as listener, so its OK
                        // button triggers another detail load.
                        dialog = DialogUtils.oneButtonDialog(mContext, responseObject.getString("message"), HBCUDetails.this);
                    } else {
                        JSONObject object = responseObject.getJSONObject("result");
                        tv_total_donation.setText("$" +Func.stringFormatter(object.getString("total_donation")));
                        // The counts arrive as strings and are parsed to long; text like "1,200"
                        // would throw and end the update at this point.
                        long total_comment = Long.parseLong(object.getString("total_comment"));
                        long total_favourite = Long.parseLong(object.getString("total_favourite"));
                        long total_donatedby = Long.parseLong(object.getString("total_donatedby"));
                        // The raw count goes into the tag as text, so the donated-by click can
                        // test it without reformatting.
                        tv_donated_by_count.setTag(total_donatedby + "");

                        // The comment label is "\nChat" for every count, so the count sits above
                        // the word on its own line.
                        setSpannableText(tv_comment_count, Func.format(total_comment), "\n" + (total_comment < 1 ? "Chat" : total_comment == 1 ? "Chat" : "Chat"));
                        // Only a count of exactly 1 uses the singular. For example, 0 gives
                        // "Members", 1 gives "Member" and 2 gives "Members".
                        setSpannableText(tv_favourite_count, Func.format(total_favourite), "\n" + (total_favourite == 1 ? "Member" : "Members"));
                        setSpannableText(tv_donated_by_count, Func.format(total_donatedby) + "", "\nDonated By");

                        Func.set_title_to_trans_actionbar(object.getString("title"),mContext,findViewById(R.id.toolbar),true);
                        nameTv.setText(object.getString("title"));
                        ImageUtils.setImage(iv_logo, object.getString("image"), mContext, R.color.border_color, 500, 500);
                        ImageUtils.setImage(hbcuImage, object.getString("image"), mContext, R.color.border_color, 500, 500);
                         imgUrl = object.getJSONArray("multiple_image");

                        List<SliderItem> sliderItems = new ArrayList<>();
                        // One slider page per entry of multiple_image; an empty array leaves the
                        // pager with no pages and no tabs.
                        for (int i = 0; i < imgUrl.length(); i++) {
                            sliderItems.add(new SliderItem(imgUrl.get(i).toString()));
                        }
                        viewPager2.setAdapter(new SliderAdapter(sliderItems,viewPager2, HBCUDetails.this));

                        viewPager2.setClipToPadding(false);
                        viewPager2.setClipChildren(false);
                        // Keeping up to 6 neighbouring pages laid out, with clipping off, lets the
                        // edges of adjacent images show beside the current one.
                        viewPager2.setOffscreenPageLimit(6);
                        // Child 0 of a ViewPager2 is its internal RecyclerView, where the
                        // overscroll glow is drawn.
                        viewPager2.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);

                        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
                        compositePageTransformer.addTransformer(new MarginPageTransformer(10));
                        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
                            @Override
                            public void transformPage(@NonNull View page, float position) {
                                float r = 1 - Math.abs(position);
                                // Because r is multiplied by zero, every page gets a vertical
                                // scale of 0.95 whatever its offset. The MarginPageTransformer
                                // adds a 10-pixel gap between pages.
                                page.setScaleY(0.95f + r * 0.0f);
                            }
                        });
                        viewPager2.setPageTransformer(compositePageTransformer);
                        // One text-less tab per page, so the TabLayout works as a position
                        // indicator. A reload attaches a fresh mediator to the new adapter.
                        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager2, (tab, position) -> {
                                tab.setText("");

                        });
                        mediator.attach();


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
     * Styles value as the prominent part and label as a smaller one. For "12" and "\nChat", chars 0-2
     * use the medium font in white. Chars 2-7 use the light font at 65% size in the secondary
     * colour.
     */
    void setSpannableText(TextView textView, String value, String label) {
        Spannable ss = new SpannableString(value + label);

        // Both fonts are resolved from resources on every call; the spans below use them in place
        // of the view's own typeface.
        Typeface mediumFont = ResourcesCompat.getFont(mContext, R.font.montserrat_medium);
        Typeface lightFont = ResourcesCompat.getFont(mContext, R.font.montserrat_light);

        ss.setSpan(new CustomTypefaceSpan("gotham", mediumFont), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new CustomTypefaceSpan("gotham", lightFont), value.length(), value.length() + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(0.65f), value.length(), value.length() + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Ranges are end-exclusive, so the value covers [0, value.length()) and the label runs up
        // to the full string's length, with no character left unstyled.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondaryTextColor)), value.length(), value.length() + label.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textView.setText(ss);
    }

    /**
     * Charges the stored card of the signed-in user, taking both ids from SharedPreference, for
     * the amount typed in the donation dialog.
     */
    private void donateAmount() {
        showLoader();
        // The amount goes out as trimmed text, the same string that Func.parseAmount already
        // checked to be at least 1.
        call = api.oneTimeDonation(SharedPreference.getUserId(mContext), SharedPreference.getCardId(mContext), hbcu_id, et_amount.getText().toString().trim());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = new JSONObject(response.body().string());
                    if (responseObject.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, responseObject.getString("message"), HBCUDetails.this);
                    } else {
                        // The success dialog also gets this activity as listener, so its buttons
                        // are handled by onClick.
                        dialog = DialogUtils.showDialog(mContext, HBCUDetails.this);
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

    private void sendComment() {
        showLoader();
        // The comment text is trimmed here just as it was when onClick checked that it was
        // non-empty.
        call = api.addHBCUComment(SharedPreference.getUserId(mContext), hbcu_id, et_message.getText().toString().trim());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = new JSONObject(response.body().string());
                    if (responseObject.getBoolean("error")) {
                        dialog = DialogUtils.oneButtonDialog(mContext, responseObject.getString("message"), HBCUDetails.this);
                    } else {
                        dialog = DialogUtils.oneButtonDialog(mContext, "Your comment has successfully been saved.", HBCUDetails.this);
                        // Reloading right after a saved comment refreshes the chat counter. The
                        // input is cleared only on success, so a failed send keeps the typed text.
                        checkInternet(GET_DETAIL);
                        et_message.setText("");
                    }

                } catch (Exception e) {
                    // A malformed reply keeps the typed comment, and the loader is hidden on every
                    // path.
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
