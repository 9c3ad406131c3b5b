/*
 * Follows the quick-donate path from a ranked school row to DonateToHBCU and checks that the
 * school id, the amount validation and the final charge line up. The school id travels as a string
 * extra and is matched back to the row's title through the Store. The amount field is then driven
 * through empty, lone-dot, sub-dollar and three-decimal input before a preset is chosen. After
 * confirmation the Store must hold exactly one donation for the user, school and preset amount,
 * and OK must return to MainActivity at the drawer position it came from.
 */
package com.mimevo.giving;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.clickDialog;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.started;
import static com.mimevo.TestSupport.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.MakeDonations.DonateToHBCU;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** Job 13: quick-donate with the "+" beside a Most Loved school's total. */
@RunWith(RobolectricTestRunner.class)
public class QuickDonateTest {

    @Test
    public void presetAmountFromMostLoved() {
        Store.User u = Giving.user("acc_11", "4242424242424242");
        MainActivity main = launch(MainActivity.class);
        Giving.drawer(main, 5);
        RecyclerView ranks = main.findViewById(R.id.listRv);
        // The list fills asynchronously, so the wait covers the view, its adapter and at least one
        // row before row 0 is read.
        idleUntil(() -> ranks != null && ranks.getAdapter() != null && ranks.getAdapter().getItemCount() > 0);
        String school = Giving.text(Giving.row(ranks, 0), R.id.title);
        // In a ranked row the et_amount view acts as the plus button; clicking it is what starts
        // DonateToHBCU.
        Giving.row(ranks, 0).findViewById(R.id.et_amount).performClick();
        Intent next = started(main);
        assertEquals(DonateToHBCU.class.getName(), next.getComponent().getClassName());
        // hbcu_id is sent as a string, so it is parsed before the school is looked up in the
        // Store.
        int hbcuId = Integer.parseInt(next.getStringExtra("hbcu_id"));
        assertEquals(school, Giving.store().hbcu(hbcuId).title);

        DonateToHBCU donate = launch(DonateToHBCU.class, next);
        click(donate, R.id.btn_donate);
        assertEquals("Please enter some amount.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        // A lone dot is not treated as empty: like 0.50, it reaches the minimum-amount check.
        type(donate, R.id.otherAmnt, ".");
        click(donate, R.id.btn_donate);
        assertEquals("Minimum donation amount is $1.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        type(donate, R.id.otherAmnt, "0.50");
        click(donate, R.id.btn_donate);
        assertEquals("Minimum donation amount is $1.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        type(donate, R.id.otherAmnt, "12.345");
        // Input is capped at two decimals, so 12.345 keeps 12.34, dropping the third digit rather
        // than rounding up.
        assertEquals("12.34", ((TextView) donate.findViewById(R.id.otherAmnt)).getText().toString());
        // A typed amount deleted again leaves none.
        type(donate, R.id.otherAmnt, "");
        click(donate, R.id.btn_donate);
        assertEquals("Please enter some amount.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);

        // A preset replaces the typed amount.
        click(donate, R.id.text50);
        // The preset clears the field, so only the $50 preset is charged.
        assertEquals("", ((TextView) donate.findViewById(R.id.otherAmnt)).getText().toString());
        click(donate, R.id.btn_donate);
        clickDialog(R.id.yes);
        idleUntil(() -> dialogText(R.id.OK) != null);
        List<Store.Donation> given = Giving.store().donations.stream().filter(d -> d.userId == u.id).collect(Collectors.toList());
        assertEquals(1, given.size());
        assertEquals(hbcuId, given.get(0).hbcuId);
        // A delta of 0 demands exactly 50.0, the value of the text50 preset.
        assertEquals(50.0, given.get(0).amount, 0);

        clickDialog(R.id.OK);
        Intent back = started(donate);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Position 5 is the drawer index used to open MainActivity at the start, so the user
        // returns to the same screen.
        assertEquals(5, back.getIntExtra("position", 0));
    }
}
