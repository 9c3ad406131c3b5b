/*
 * Fragment that shows the user's stored invite link and a styled heading. It sends the invite
 * button and the rules text to other screens, passing an int extra that each screen reads. Views
 * are looked up in initialize before implementListener attaches the click handler.
 */
package com.mimevo.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mimevo.Activities.OtherActivities.HelpScreen;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.Settings.AboutUs;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;

public class InviteFriends extends BaseFragment implements View.OnClickListener
{
    Button btn_invite;
    TextView invitaLinkTv, rules;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initialize();
        implementListener();
        ((MainActivity) getActivity()).setTitle("Invite Friends");


        TextView textView = view.findViewById(R.id.textView);

        changeTextColor(textView);
    }

    private void initialize()
    {
        invitaLinkTv = view.findViewById(R.id.invitaLinkTv);
        rules = view.findViewById(R.id.rules);
        btn_invite = view.findViewById(R.id.btn_invite);
        // The link comes from shared preferences, so it is only as current as the last value saved
        // there.
        invitaLinkTv.setText(SharedPreference.getInviteUrl(mContext));
    }

    private void implementListener()
    {
        btn_invite.setOnClickListener(this);
        rules.setOnClickListener(this);
    }

    /**
     * Joins two black-coloured pieces into one heading; the first piece ends with a space so the
     * two words do not run together.
     */
    public void changeTextColor(TextView textView)
    {
        SpannableStringBuilder str = new SpannableStringBuilder();


        SpannableString invite = new SpannableString("Invite your friends to join a Donor Community in the I ");
        invite.setSpan(new ForegroundColorSpan(Color.BLACK), 0, invite.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString appName = new SpannableString("Heart My HBCU app");
        appName.setSpan(new ForegroundColorSpan(Color.BLACK), 0, appName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);


        str.append(invite);
        str.append(appName);


        textView.setText(str);

    }

    @Override
    public void onClick(View v)
    {
        // Each branch logs an analytics event before starting the activity. HelpScreen opens with
        // "position" set to 2 and AboutUs with "check" set to 3.
        if (v.getId() == R.id.btn_invite)
        {
            setEventName("Clicked on button to Invite Friends");
            startActivity(new Intent(mContext, HelpScreen.class).putExtra("position", 2));
        } else if (v.getId() == R.id.rules)
        {
            setEventName("Clicked to view rules for Invite Friends");
            startActivity(new Intent(mContext, AboutUs.class).putExtra("check", 3));
        }
    }

}
