/*
 * Home screen fragment that loads the user's recent donation total and runs two bank-status checks
 * when the view is created and again on each swipe-to-refresh. Both entry points go through
 * snackbar(1), which either starts the three network requests or, when offline, shows a RETRY
 * snackbar that repeats the same call. Each response can open an error dialog (dialog) or a bank
 * prompt (bankDialog). Both dialogs are given this fragment as their listener, so their buttons
 * come back through onClick or checkBankOrEmail to be dismissed or to leave for the bank-selection
 * screen.
 */
package com.mimevo.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.SignUp.SelectBank;
import com.mimevo.Fragments.challenges.SeeAllChallenges;
import com.mimevo.Fragments.inbox.InboxFragment;
import com.mimevo.Interfaces.CheckBankInterface;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.CustomTypefaceSpan;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SharedPreference;
import com.vdurmont.emoji.EmojiParser;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CheckBankInterface
{

    /**
     * Pulling it down calls onRefresh, which reloads the screen's data through snackbar(1).
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView iv_chat;
    private TextView userNameTv;
    private ImageView iv_earn_cash, iv_raise_money;
    private TextView tv_donation, tv_viewdonatn;
    /**
     * dialog holds the latest error popup from any of the three requests, and a later error
     * replaces the reference; bankDialog holds the bank prompt from checkBankEmail.
     */
    private Dialog dialog, bankDialog;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.frag_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initialize must run before implementListener because it assigns the views that get
        // listeners; it also starts the first data load.
        initialize();
        initAds();
        implementListener();
        ((MainActivity) getActivity()).setTitle("Home");


        TextView textView = view.findViewById(R.id.textView);

        changeTextColor(textView);
    }

    private void initialize()
    {
        loader = view.findViewById(R.id.loader);
        iv_chat = view.findViewById(R.id.iv_chat);
        userNameTv = view.findViewById(R.id.userNameTv);
        tv_donation = view.findViewById(R.id.tv_donation);
        iv_earn_cash = view.findViewById(R.id.iv_earn_cash);
        tv_viewdonatn = view.findViewById(R.id.viewdonation);
        iv_raise_money = view.findViewById(R.id.iv_raise_money);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLy);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Type 1 includes the donation request; this and onRefresh are the only callers, and both
        // pass 1.
        snackbar(1);
    }

    /**
     * Builds one styled line from three pieces, each with its own colour span, and sets it on the
     * given view.
     */
    public void changeTextColor(TextView textView)
    {
        SpannableStringBuilder str = new SpannableStringBuilder();


        SpannableString prefix = new SpannableString("I");
        prefix.setSpan(new ForegroundColorSpan(Color.BLACK), 0, prefix.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);



        // Converts the emoji alias to its Unicode character; the surrounding spaces stay in the
        // string and separate it from the words on either side.
        String emoji = EmojiParser.parseToUnicode(" :hearts: ");
        SpannableString heart = new SpannableString(emoji);

        heart.setSpan(new ForegroundColorSpan(Color.parseColor("#ED1E24")), 0, heart.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        SpannableString normal = new SpannableString("My HBCU is a qualified 501(c)(3) tax exempt \norganization.");
        normal.setSpan(new ForegroundColorSpan(Color.BLACK), 0, normal.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        str.append(prefix);
        str.append(heart);
        str.append(normal);


        textView.setText(str);

    }

    private void initAds()
    {
    }


    private void implementListener()
    {
        // The loader has no case in onClick, so a tap on it reaches onClick and falls through the
        // switch with no effect.
        loader.setOnClickListener(this);
        iv_chat.setOnClickListener(this);
        iv_earn_cash.setOnClickListener(this);
        tv_viewdonatn.setOnClickListener(this);
        iv_raise_money.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        // The last three cases are button ids from the dialogs built with Home.this as listener,
        // so dialog buttons end up here too.
        switch (v.getId())
        {
            case R.id.viewdonation:
                setEventName("Clicked on +view all donations on Main Screen");
                Func.addFragment((MainActivity) getActivity(), new MostLoved(), 5, "");
                break;
            case R.id.iv_earn_cash:
                setEventName("Clicked on earn cash on Main Screen");
                startActivity(new Intent(mContext, SeeAllChallenges.class).putExtra("challenge_type", "action"));
                break;
            case R.id.iv_raise_money:
                setEventName("Clicked on raise money on Main Screen");
                Func.addFragment((MainActivity) getActivity(), new Donate(), 1, "");
                break;
            case R.id.iv_chat:
                setEventName("Clicked on chat on Main Screen");
                Func.addFragment((MainActivity) getActivity(), new InboxFragment(), 1, "");
                break;
            case R.id.btn_submit:
            case R.id.yes:
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                break;
            case R.id.btnDismiss:
                if (bankDialog != null)
                {
                    bankDialog.dismiss();
                }
                break;
        }
    }

    private void snackbar(final int type)
    {
        // When online, the bank checks run for every type, but only type 1 also fetches donation
        // details. The three requests are enqueued one after another without waiting for each
        // other.
        if (checkInternetConnection())
        {
            if (type == 1)
            {
                getDonationDetails();
            }
            checkBankEmail();
            updateBank();
        } else
        {
            // The RETRY action calls this method again with the same type, so the connectivity
            // check repeats on each tap until it passes.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    snackbar(type);
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    private void getDonationDetails()
    {
        // Stops the pull-to-refresh spinner at once and shows the fragment's own loader instead;
        // the loader is hidden in whichever callback ends this request.
        mSwipeRefreshLayout.setRefreshing(false);
        showLoader();
        // The shared call field is reassigned by each request method, so after snackbar runs it
        // holds the last request enqueued, not this one.
        call = api.getDonationDetails(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response)
            {
                try
                {
                    // A null body, invalid JSON or a missing key throws here or below and is
                    // handled by the catch, which shows a generic error instead of crashing.
                    JSONObject object = new JSONObject(response.body().string());

                    // A true "error" flag means the server's own message is shown in a one-button
                    // dialog, and nothing is updated.
                    if (object.getBoolean("error"))
                    {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), Home.this);
                    } else
                    {
                        JSONObject jsonObject = object.getJSONObject("result");
                        // Saves the returned ins_id in shared preferences before the rest of the
                        // screen is filled in.
                        SharedPreference.setInsID(jsonObject.getString("ins_id"), mContext);
                        setDonationText(Func.stringFormatter(jsonObject.getString("recent_donations")));
                        // Falls back to the stored email when no name is saved, so the greeting
                        // never shows an empty name.
                        if (SharedPreference.getName(mContext).equalsIgnoreCase(""))
                        {
                            userNameTv.setText(SharedPreference.getEmail(mContext));
                        } else
                        {
                            userNameTv.setText(SharedPreference.getName(mContext));
                        }

                    }
                } catch (Exception e)
                {
                    // getString needs the fragment to be attached; the response may arrive after
                    // the user has left this screen.
                    if (isAdded())
                    {
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                    }
                    e.printStackTrace();
                }
                // Runs after both the success and the exception path, so the loader never stays
                // visible after a response.
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                if (isAdded())
                {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
                hideLoader();
            }
        });
    }

    void checkBankEmail()
    {
        call = api.getcheckEmailBank(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response)
            {
                try
                {
                    JSONObject object = new JSONObject(response.body().string());
                    // Logs the full response at error level under the tag "Bank---".
                    Log.e("Bank---", "" + object);

                    if (object.getBoolean("error"))
                    {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), Home.this);
                    } else
                    {
                        JSONObject jsonObject = object.getJSONObject("result");

                        String message = jsonObject.getString("data");
                        // Any value except "3" opens the bank dialog and passes that value to it;
                        // for "3" nothing is shown.
                        if (!message.equalsIgnoreCase("3"))
                        {
                            bankDialog = DialogUtils.checkBankDialog(mContext, message, Home.this);
                        }
                    }
                } catch (Exception e)
                {
                    if (isAdded())
                    {
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                    }
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                if (isAdded())
                {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
                hideLoader();
            }
        });
    }

    void updateBank()
    {
        // Only an error flag in this response has an effect, namely a one-button dialog; the
        // success body is not read.
        call = api.getcheckPlaidBankUpdated(SharedPreference.getUserId(mContext));
        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response)
            {
                try
                {
                    JSONObject object = new JSONObject(response.body().string());
                    Log.e("Bank---", "" + object);

                    if (object.getBoolean("error"))
                    {
                        dialog = DialogUtils.oneButtonDialog(mContext, object.getString("message"), Home.this);
                    }
                } catch (Exception e)
                {
                    if (isAdded())
                    {
                        showSnackbar(loader, getString(R.string.ERROR_MSG));
                    }
                    e.printStackTrace();
                }
                hideLoader();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                if (isAdded())
                {
                    showSnackbar(loader, getString(R.string.ERROR_MSG));
                }
                hideLoader();
            }
        });
    }

    /**
     * The span offsets depend on the fixed wording. "You've donated " is 15 characters, so 0 to 15
     * is the prefix. With donation "25.00", don is "$25.00" (6 characters), the amount spans 15 to
     * 21, and the 20-character " in the last 30 days" spans 21 to 41.
     */
    void setDonationText(String donation)
    {
        String don = "$" + donation;
        Spannable wordToSpan = new SpannableString("You've donated " + don + " in the last 30 days");
        Typeface textFont = ResourcesCompat.getFont(mContext, R.font.montserrat_bold);
        Typeface amountFont = ResourcesCompat.getFont(mContext, R.font.montserrat_bold);
        wordToSpan.setSpan(new CustomTypefaceSpan("gotham", textFont), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new CustomTypefaceSpan("gotham", amountFont), 15, 15 + don.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new CustomTypefaceSpan("gotham", textFont), 15 + don.length(), 15 + don.length() + 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The colour span starts at 14, so it covers the space before the dollar sign as well as
        // the amount.
        wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 14, 15 + don.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_donation.setText(wordToSpan);
    }

    @Override
    public void onRefresh()
    {
        snackbar(1);
    }

    /**
     * Receives the code that was passed to the bank dialog: "2" and "0" open SelectBank in a fresh
     * task, replacing the current one, while "1" and any other value only dismiss the dialog.
     */
    @Override
    public void checkBankOrEmail(String msg)
    {
        if (msg.equalsIgnoreCase("2"))
        {
            // The new-task and clear-task flags remove the current activity stack, so Back from
            // SelectBank does not return to this screen.
            startActivity(new Intent(getContext(), SelectBank.class).putExtra(Constants.ScreenOpenType, Constants.ProfileScreenType).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

            bankDialog.dismiss();
        } else if (msg.equalsIgnoreCase("1"))
        {
            if (bankDialog != null)
            {
                bankDialog.dismiss();
            }
        } else if (msg.equalsIgnoreCase("0"))
        {
            startActivity(new Intent(getContext(), SelectBank.class).putExtra(Constants.ScreenOpenType, Constants.ProfileScreenType).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            bankDialog.dismiss();
        } else
        {
            if (bankDialog != null)
            {
                bankDialog.dismiss();
            }
        }
    }
}
