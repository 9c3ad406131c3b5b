/*
 * Offers a one-time donation with four preset amounts, or an amount the user enters. A topDonors
 * value read from the fragment arguments is passed on unchanged with every launch. Tapping a
 * preset goes straight to SelectHBCUForDonation with the amount as a string and screen_type 1. The
 * other-amount button opens AddAmount with AddAmountType 1 and no amount.
 */
package com.mimevo.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mimevo.Activities.MakeDonations.AddAmount;
import com.mimevo.Activities.MakeDonations.SelectHBCUForDonation;
import com.mimevo.R;

public class OneTime extends BaseFragment implements View.OnClickListener {

    TextView text5, text20, text40, text50;
    Button otherAmntBtn;
    /**
     * Forwarded to both next screens; it stays 0 when the arguments are null or lack the
     * "topDonors" key.
     */
    private int topDonors;


    public OneTime() {
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_onetime, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment can be created without a bundle, so getArguments is checked for null before
        // the key lookup.
        if (getArguments() != null) {
            if (getArguments().containsKey("topDonors")) {
                topDonors = getArguments().getInt("topDonors");
            }
        }
        setScreenName("One-Time donation Screen");
        // initialize must run first because implementListener sets listeners on the views it
        // finds.
        initialize();
        implementListener();
    }

    private void initialize() {
        text5 = view.findViewById(R.id.text5);
        text20 = view.findViewById(R.id.text20);
        text40 = view.findViewById(R.id.text40);
        text50 = view.findViewById(R.id.text50);
        otherAmntBtn = view.findViewById(R.id.otherAmntBtn);
    }

    private void implementListener() {
        otherAmntBtn.setOnClickListener(this);
        text5.setOnClickListener(this);
        text20.setOnClickListener(this);
        text40.setOnClickListener(this);
        text50.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otherAmntBtn:
                setEventName("Click on other amount button from One-Time donation");
                // No amount is sent on this path; AddAmount collects it, and the same topDonors
                // value travels along.
                startActivity(new Intent(mContext, AddAmount.class).putExtra("AddAmountType", 1).putExtra("topDonors", topDonors));
                break;
            case R.id.text5:
                // The amount is put as a String extra ("5"), so the receiving screen has to read
                // it as a string, not as a number.
                startActivity(new Intent(mContext, SelectHBCUForDonation.class).putExtra("amount", "5").putExtra("topDonors", topDonors).putExtra("screen_type", 1));
                break;
            case R.id.text20:
                startActivity(new Intent(mContext, SelectHBCUForDonation.class).putExtra("amount", "20").putExtra("topDonors", topDonors).putExtra("screen_type", 1));
                break;
            case R.id.text40:
                startActivity(new Intent(mContext, SelectHBCUForDonation.class).putExtra("amount", "40").putExtra("topDonors", topDonors).putExtra("screen_type", 1));
                break;
            case R.id.text50:
                startActivity(new Intent(mContext, SelectHBCUForDonation.class).putExtra("amount", "50").putExtra("topDonors", topDonors).putExtra("screen_type", 1));
                break;
        }
    }
}
