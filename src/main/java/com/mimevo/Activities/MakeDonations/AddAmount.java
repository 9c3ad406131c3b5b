/*
 * Runs an on-screen keypad for entering a donation amount. DigitAdapter shows the digitData keys
 * in a three-column grid, and onItemClick builds the amount string from each tap, shown in
 * amountEt with a "$" prefix. The next button checks that the whole-dollar part is not zero. Type
 * 1 then passes the amount to SelectHBCUForDonation, while any other type returns it to the caller
 * as an activity result.
 */
package com.mimevo.Activities.MakeDonations;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Adapters.DigitAdapter;
import com.mimevo.Interfaces.OnDigitItemClickListener;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.SpaceItemDecoration;

public class AddAmount extends BaseActivity implements OnDigitItemClickListener, View.OnClickListener, TextWatcher {

    RecyclerView digitList;
    DigitAdapter adapter;
    GridLayoutManager manager;
    EditText amountEt;
    /**
     * onItemClick relies on these positions: 0 to 8 hold the digits 1 to 9, position 9 holds -1
     * for the decimal point, 10 holds 0, and the last position holds a drawable id and acts as
     * delete.
     */
    int[] digitData = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, R.drawable.ic_cut};
    /**
     * Holds the raw amount without the "$", which is added only when the text is shown.
     */
    String amount = "";
    Button nxtBtn;
    int AddAmountType;
    Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_amount);

        // Defaults to 1 when the extra is missing, and any value other than 1 is treated as the
        // recurring flow.
        AddAmountType = getIntent().getIntExtra("AddAmountType", 1);

        if (AddAmountType == 1) {
            setScreenName("Add amount for One-Time donation screen");
        } else {
            setScreenName("Add amount for Recurring donation screen");
        }

        init();
        implementListeners();

        Func.set_title_to_actionbar("Other Amount", "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
    }

    private void init() {

        digitList = findViewById(R.id.digitList);
        amountEt = findViewById(R.id.amountEt);
        nxtBtn = findViewById(R.id.nxtBtn);
          // Type 2 returns the amount to the caller instead of going on, so the button reads Done.
          if(AddAmountType==2) nxtBtn.setText("Done");
        int spanCount = 3; // 3 columns
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        boolean includeEdge = true;
        digitList.addItemDecoration(new SpaceItemDecoration(spanCount, spacing, includeEdge, 0));

        // Three columns match the decoration's spanCount, so the twelve keys form four rows.
        manager = new GridLayoutManager(mContext, 3);
        manager.setOrientation(RecyclerView.VERTICAL);
        digitList.setLayoutManager(manager);
        adapter = new DigitAdapter(mContext, digitData);
        adapter.setItemClick(this);
        digitList.setAdapter(adapter);
    }

    private void implementListeners() {
        nxtBtn.setOnClickListener(this);
    }

    /**
     * Copies characters until the integer part passes MAX_BEFORE_POINT digits or the decimal part
     * passes MAX_DECIMAL, then returns what it has. With limits 20 and 2, "123.456" becomes
     * "123.45" and ".5" becomes "0.5". The input must be non-empty because charAt(0) is read
     * first.
     */
    public String PerfectDecimal(String str, int MAX_BEFORE_POINT, int MAX_DECIMAL) {
        if (str.charAt(0) == '.') {
            str = "0" + str;
        }
        int max = str.length();

        String rFinal = "";
        boolean after = false;
        int i = 0, up = 0, decimal = 0;
        char t;
        while (i < max) {
            t = str.charAt(i);
            // A second '.' only sets after again and is kept, so "1.2.3" comes back unchanged.
            if (t != '.' && after == false) {
                up++;
                if (up > MAX_BEFORE_POINT) return rFinal;
            } else if (t == '.') {
                after = true;
            } else {
                decimal++;
                if (decimal > MAX_DECIMAL) return rFinal;
            }
            rFinal = rFinal + t;
            i++;
        }
        return rFinal;
    }

    void setDecimalView(String s) {
        amount = s.toString().trim();

        // Returning on an empty string keeps PerfectDecimal from reading charAt(0) of an empty
        // string.
        if (amount.isEmpty()) return;

        String str = PerfectDecimal(amount, 20, 2);

        // A string with no point is padded by length: "5" and "12" get ".00", while "123" gets
        // ".0".
        if (!str.contains(".")) {
            if (str.length() < 3) {
                str = str + ".00";
            } else str = str + ".0";
        }

        // The field is rewritten only when the text changed, and the cursor is then moved to the
        // end.
        if (!str.equals(amount)) {
            amountEt.setText("$" + str);
            amountEt.setSelection(amountEt.getText().length());
        }

    }

    @Override
    public void onItemClick(int pos) {

        // The last key deletes one character, and deleting the only character empties the field
        // instead of leaving "$".
        if (pos == digitData.length - 1) {

            if (amount.length() > 1) {
                amount = amount.substring(0, amount.length() - 1);
                amountEt.setText("$" + amount);
            } else if (amount.length() == 1) {
                amount = "";
                amountEt.setText("");
            }
        } else {

            // Detects the decimal key by its -1 value: an empty amount becomes "0.", and a second
            // point is ignored.
            if (String.valueOf(digitData[pos]).equalsIgnoreCase("-1")) {
                if (amount.equalsIgnoreCase("")) {
                    amount += "0.";
                } else if (!amount.contains(".")) {
                    amount += ".";
                }
            } else {

                if (amount.contains(".")) {

                    // split drops trailing empty strings, so "12." gives one part and takes a
                    // digit, "12.3" takes one more, and "12.34" takes no more digits.
                    String[] point = amount.split("\\.");
                    if (point.length == 1) {
                        amount += String.valueOf(digitData[pos]);
                    } else {
                        if (point[1].length() < 2) {
                            amount += String.valueOf(digitData[pos]);
                        }
                    }

                } else {
                    amount += String.valueOf(digitData[pos]);
                }
            }

            if (amount.contains(".")) {

                String[] point = amount.split("\\.");
                if (point.length == 1) {
                    amountEt.setText("$" + amount);
                } else {
                    if (point[1].length() <= 2) {
                        amountEt.setText("$" + amount);
                    }
                }

            } else {
                amountEt.setText("$" + amount);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.nxtBtn:

                // The cast drops the fraction, so "0.50" gives 0 and is rejected while "1.5" gives
                // 1 and passes.
                int wholeDollars = amount.length() > 0 ? (int) Double.parseDouble(amount) : 0;
                if (amount.length() > 0 && wholeDollars != 0) {
                    if (AddAmountType == 1) {
                        // Passes the raw amount string on, forwarding topDonors from the incoming
                        // intent (0 if absent).
                        startActivity(new Intent(mContext, SelectHBCUForDonation.class)
                                .putExtra("amount", amount)
                                .putExtra("topDonors", getIntent().getIntExtra("topDonors", 0))
                                .putExtra("screen_type", 1));
                    } else {
                        // Returns the amount under the "Amount" key to the activity that started
                        // this one.
                        Intent mIntent = new Intent();
                        mIntent.putExtra("Amount", amount);
                        setResult(Activity.RESULT_OK, mIntent);
                        finish();

                        Intent data = new Intent();
                        data.putExtra("Amount", amount);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                } else {
                    dialog = DialogUtils.oneButtonDialog(mContext, "Please enter valid amount.Minimum donation amount is $1", this);
                }
                break;

            case R.id.btn_submit:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
