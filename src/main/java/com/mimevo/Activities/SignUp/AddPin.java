/*
 * Collects a four-digit PIN from a 3-column keypad and runs a small state machine over steps:
 * check against the stored PIN, create, confirm, or check the old one. Each key press updates the
 * typed string and the dots, and the fourth digit triggers pinEntered, which moves to the next
 * step or resets the current one. Every step change clears the typed digits.
 */
package com.mimevo.Activities.SignUp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Adapters.DigitAdapter;
import com.mimevo.Interfaces.OnDigitItemClickListener;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;

/**
 * The 4-digit PIN. Check 1 (after login) and 2 (finished sign-up): enter the stored PIN, or create
 * and confirm one when none is stored, then MainActivity. Check 3 (Settings): the old PIN, then a
 * new one confirmed, then back to Settings.
 */
public class AddPin extends BaseActivity implements OnDigitItemClickListener {

    private static final int ENTER = 0, CREATE = 1, CONFIRM = 2, OLD = 3;
    /**
     * Positions 0 to 8 are digits 1 to 9, position 9 is -1 and ignored, 10 is 0, and the last is
     * the delete key, recognised by position rather than value.
     */
    int[] digitData = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, R.drawable.ic_cut};
    private TextView tv_pin_title, tv_pin_dots;
    private int check, step;
    /**
     * pin is what is being typed; newPin keeps the first entry of a new PIN until the confirm step
     * matches it.
     */
    private String pin = "", newPin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pin);
        setScreenName("PIN Screen");
        // Without the extra, check 1 is assumed.
        check = getIntent().getIntExtra("check", 1);
        tv_pin_title = findViewById(R.id.tv_pin_title);
        tv_pin_dots = findViewById(R.id.tv_pin_dots);
        loader = findViewById(R.id.loader);
        RecyclerView digitList = findViewById(R.id.digitList);
        digitList.setLayoutManager(new GridLayoutManager(mContext, 3));
        DigitAdapter adapter = new DigitAdapter(mContext, digitData);
        adapter.setItemClick(this);
        digitList.setAdapter(adapter);
        // Check 3 always starts by asking for the old PIN; otherwise an empty stored PIN means
        // there is none to enter.
        setStep(check == 3 ? OLD : SharedPreference.getPin(mContext).isEmpty() ? CREATE : ENTER);
    }

    private void setStep(int step) {
        this.step = step;
        pin = "";
        tv_pin_dots.setText("");
        tv_pin_title.setText(step == ENTER ? "Enter your PIN" : step == OLD ? "Enter your current PIN"
                : step == CREATE ? "Create a 4-digit PIN" : "Confirm your PIN");
    }

    @Override
    public void onItemClick(int position) {
        if (position == digitData.length - 1) {
            if (pin.length() > 0) pin = pin.substring(0, pin.length() - 1);
        } else if (digitData[position] >= 0 && pin.length() < 4) {
            pin += digitData[position];
        }
        // Shows one dot per typed digit, e.g. three digits give "●●●".
        tv_pin_dots.setText("●●●●".substring(0, pin.length()));
        if (pin.length() == 4) pinEntered();
    }

    private void pinEntered() {
        switch (step) {
            case ENTER:
            case OLD:
                if (!pin.equals(SharedPreference.getPin(mContext))) {
                    showSnackbar(loader, "Wrong PIN. Please try again.");
                    // A wrong PIN clears the entry and repeats the same step; attempts are not
                    // counted.
                    setStep(step);
                } else if (step == OLD) {
                    setStep(CREATE);
                } else {
                    done();
                }
                break;
            case CREATE:
                newPin = pin;
                // E.g. typing 1234 stores newPin "1234"; a confirm of 1235 then returns to CREATE
                // for a fresh choice.
                setStep(CONFIRM);
                break;
            case CONFIRM:
                if (!pin.equals(newPin)) {
                    showSnackbar(loader, "PINs do not match. Please try again.");
                    setStep(CREATE);
                } else {
                    // Only a confirmed match is saved, replacing any old PIN.
                    SharedPreference.setPin(newPin, mContext);
                    done();
                }
                break;
        }
    }

    private void done() {
        if (check == 3) {
            showToast("Your PIN has been changed.");
            finish();
        } else {
            // Clearing the task means Back from MainActivity cannot return to the PIN or sign-up
            // screens.
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
