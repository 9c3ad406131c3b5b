/*
 * Shows the settings menu and opens a screen for each tapped row, logging an analytics event name
 * first. onViewCreated finds the rows, attaches this fragment as their click listener and sets the
 * host title, which needs the host to be MainActivity. Some screens serve several rows and tell
 * them apart by the "check" extra: AboutUs takes 1 for About Us and 2 for Legal, Notifications
 * takes 1 for notifications and 2 for pausing donations, and AddPin takes 3 for changing the PIN.
 * Change password is refused for accounts that have a stored FB id.
 */
package com.mimevo.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.Settings.AboutUs;
import com.mimevo.Activities.Settings.ChangePassword;
import com.mimevo.Activities.Settings.ContactInfo;
import com.mimevo.Activities.Settings.DonorActivity;
import com.mimevo.Activities.Settings.FeedBack;
import com.mimevo.Activities.Settings.LinkedAccount;
import com.mimevo.Activities.Settings.LinkedCards;
import com.mimevo.Activities.Settings.MyAlumniClubActivity;
import com.mimevo.Activities.Settings.MyFavouriteHbcus;
import com.mimevo.Activities.Settings.Notifications;
import com.mimevo.Activities.Settings.Statements;
import com.mimevo.Activities.Settings.blocked_user.Blocked_Users;
import com.mimevo.Activities.SignUp.AddPin;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;

public class Settings extends BaseFragment implements View.OnClickListener {

    /**
     * Each row is a TextView that acts as a button, and all of them share onClick below.
     */
    private TextView tv_donar_card, tv_legal, tv_review, tv_about_us, tv_feedback, tv_fav_hbcus, tv_change_pin, tv_linked_acc, tv_my_profile, tv_statements, tv_linked_cards,
            tv_notification, tv_blocked_users, tv_pause_donation, tv_chang_password,tvMyAlumniClubs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initialize(view);
        implementListener();
        ((MainActivity) getActivity()).setTitle("Settings");


    }

    /**
     * Looks up the rows in the layout passed in, because this fragment keeps no view field of its
     * own; it must run before implementListener, which uses these fields.
     */
    private void initialize(View vw) {
        tv_donar_card = vw.findViewById(R.id.tv_donar_card);
        tv_legal = vw.findViewById(R.id.tv_legal);
        tv_review = vw.findViewById(R.id.tv_review);
        tv_about_us = vw.findViewById(R.id.tv_about_us);
        tv_feedback = vw.findViewById(R.id.tv_feedback);
        tv_fav_hbcus = vw.findViewById(R.id.tv_fav_hbcus);
        tv_change_pin = vw.findViewById(R.id.tv_change_pin);
        tv_linked_acc = vw.findViewById(R.id.tv_linked_acc);
        tv_my_profile = vw.findViewById(R.id.tv_my_profile);
        tv_statements = vw.findViewById(R.id.tv_statements);
        tv_linked_cards = vw.findViewById(R.id.tv_linked_cards);
        tv_notification = vw.findViewById(R.id.tv_notification);
        tv_blocked_users = vw.findViewById(R.id.tv_blocked_users);
        tv_pause_donation = vw.findViewById(R.id.tv_pause_donation);
        tv_chang_password = vw.findViewById(R.id.tv_change_password);
        tvMyAlumniClubs = vw.findViewById(R.id.tvMyAlumniClubs);
    }


    /**
     * Every row found above gets this fragment as its listener; a row left out here would not
     * respond to taps.
     */
    private void implementListener() {
        tv_donar_card.setOnClickListener(this);
        tv_legal.setOnClickListener(this);
        tv_review.setOnClickListener(this);
        tv_about_us.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);
        tv_fav_hbcus.setOnClickListener(this);
        tvMyAlumniClubs.setOnClickListener(this);
        tv_change_pin.setOnClickListener(this);
        tv_linked_acc.setOnClickListener(this);
        tv_my_profile.setOnClickListener(this);
        tv_statements.setOnClickListener(this);
        tv_linked_cards.setOnClickListener(this);
        tv_notification.setOnClickListener(this);
        tv_blocked_users.setOnClickListener(this);
        tv_pause_donation.setOnClickListener(this);
        tv_chang_password.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.tv_donar_card:
                setEventName("Clicked on Donor Card");
                startActivity(new Intent(mContext, DonorActivity.class));
                break;

            case R.id.tv_legal:
                setEventName("Clicked on Legal");
                // check 2 is what sets the Legal row apart from the About Us row, which opens the
                // same screen with 1.
                startActivity(new Intent(mContext, AboutUs.class).putExtra("check", 2));
                break;

            case R.id.tv_review:
                setEventName("Clicked on Review");
                // Tries the store app's market link for this app's own package first. If no
                // activity can handle it, startActivity throws ActivityNotFoundException and the
                // web store page for the same package id is opened instead.
                String packageName = mContext.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                break;

            case R.id.tv_about_us:
                setEventName("Clicked on About Us");
                startActivity(new Intent(mContext, AboutUs.class).putExtra("check", 1));
                break;

            case R.id.tv_feedback:
                setEventName("Clicked on Feedback");
                startActivity(new Intent(mContext, FeedBack.class));
                break;

            case R.id.tv_fav_hbcus:
                setEventName("Clicked on favorite HBCU");
                startActivity(new Intent(mContext, MyFavouriteHbcus.class).putExtra("back", 1));
                break;

            case R.id.tvMyAlumniClubs:
                setEventName("Clicked on My Alumni Clubs");
                startActivity(new Intent(getActivity(), MyAlumniClubActivity.class));
                break;

            case R.id.tv_change_pin:
                setEventName("Clicked on Change PIN");
                // Reuses the sign-up PIN screen, passing check 3 for this entry point.
                startActivity(new Intent(mContext, AddPin.class).putExtra("check", 3));
                break;

            case R.id.tv_linked_acc:
                setEventName("Clicked on Linked Account");
                startActivity(new Intent(getActivity(), LinkedAccount.class));
                break;

            case R.id.tv_my_profile:
                setEventName("Clicked on My Profile");
                startActivity(new Intent(getActivity(), ContactInfo.class));
                break;

            case R.id.tv_statements:
                setEventName("Clicked on Feedback");
                startActivity(new Intent(mContext, Statements.class));
                break;

            case R.id.tv_linked_cards:
                setEventName("Clicked on Linked Cards");
                startActivity(new Intent(getActivity(), LinkedCards.class));
                break;

            case R.id.tv_notification:
                setEventName("Clicked on Notifications");
                // Opens the same Notifications screen as the pause row below, told apart by check
                // 1.
                startActivity(new Intent(getActivity(), Notifications.class).putExtra("check", 1));
                break;

            case R.id.tv_blocked_users:
                setEventName("Clicked on Blocked Users");
                startActivity(new Intent(getActivity(), Blocked_Users.class));
                break;

            case R.id.tv_pause_donation:
                setEventName("Clicked on Pause Donations");
                // check 2 opens the Notifications screen for pausing donations.
                startActivity(new Intent(getActivity(), Notifications.class).putExtra("check", 2));
                break;

            case R.id.tv_change_password:
                setEventName("Clicked on Change Password");

                // A non-empty FB id marks a Facebook login with no app password, so a long toast
                // explains why the screen is not opened.
                if (SharedPreference.getFbId(mContext).length() > 0) {
                    Toast.makeText(mContext, "You are logged in through FB, you can not change your password.", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(getActivity(), ChangePassword.class));
                }
                break;

        }

    }
}
