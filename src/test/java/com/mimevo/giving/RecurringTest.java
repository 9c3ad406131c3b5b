/*
 * Walks a monthly recurring donation end to end: the Recurring tab of the donate screen, picking a
 * school in SelectHBCUForDonation, entering an amount on the AddAmount keypad, and confirming.
 * Both child activities finish with results that the test hands back to MainActivity through
 * receiveResult, since Robolectric does not deliver them by itself. The Store must then hold a
 * plan with the whole-dollar amount, cycle "1" and the chosen school, plus an immediate charge. OK
 * must reload the plan so that its id ends up in SharedPreference.
 */
package com.mimevo.giving;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.clickDialog;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mimevo.Activities.MakeDonations.AddAmount;
import com.mimevo.Activities.MakeDonations.SelectHBCUForDonation;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: a monthly recurring donation set up from Donate › Recurring. */
@RunWith(RobolectricTestRunner.class)
public class RecurringTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void monthlyPlanWithKeypadAmountAndSchool() {
        Store.User u = Giving.user("acc_11", "4242424242424242");
        MainActivity main = launch(MainActivity.class);
        Giving.drawer(main, 2);
        TabLayout tabs = main.findViewById(R.id.tabs_layout);
        idleUntil(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(1).select();
        // The Recurring tab's own loader (the Spare Change tab's view may linger while it animates out).
        idleUntil(() -> {
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag("Recurr");
            // "Recurr" is the tag the Recurring fragment is found by; reading the loader from that
            // fragment's own view avoids matching the outgoing tab's loader.
            return tab != null && tab.getView() != null && tab.getView().findViewById(R.id.loader).getVisibility() == View.GONE;
        });
        // Donate stays disabled until a school has been chosen.
        assertFalse(main.findViewById(R.id.btn_donate).isEnabled());

        // The school comes back through MainActivity's result forwarding.
        click(main, R.id.selectHBCU);
        Intent pickIntent = started(main);
        // With screen type 2 the picker finishes with a result and a Submit button, whereas the
        // one-time flow continues to SelectCard.
        assertEquals(2, pickIntent.getIntExtra("screen_type", 0));
        SelectHBCUForDonation pick = launch(SelectHBCUForDonation.class, pickIntent);
        RecyclerView grid = pick.findViewById(R.id.selectHBCUList);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 8);
        // Row 2 of the eight schools is stored as hbcuId 3 (checked below) and named Spelman
        // College in the header.
        Giving.row(grid, 2).performClick();
        assertEquals("Submit", text(pick, R.id.donateBtn));
        click(pick, R.id.donateBtn);
        assertTrue(pick.isFinishing());
        shadowOf(main).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("You are donating to Spelman College", text(main, R.id.hbcuName));
        assertTrue(main.findViewById(R.id.btn_donate).isEnabled());

        click(main, R.id.btn_donate);
        // A school alone is not enough; a donation type must be chosen before Donate goes on.
        assertEquals("Please Select Donation Type.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);

        ((RadioButton) main.findViewById(R.id.monthly)).performClick();
        // Choosing Monthly shows a default of $35 before any keypad entry.
        assertEquals("$35\nMonthly", text(main, R.id.monthlyAmnt));

        // A keypad amount with cents keeps the whole dollars.
        click(main, R.id.tv_edit);
        Intent amountIntent = started(main);
        AddAmount keypad = launch(AddAmount.class, amountIntent);
        RecyclerView keys = keypad.findViewById(R.id.digitList);
        // The four keypad rows are tapped by adapter position, and together they produce the
        // string 40.5 asserted below.
        for (int k : new int[]{3, 10, 9, 4}) Giving.row(keys, k).performClick();
        assertEquals("Done", text(keypad, R.id.nxtBtn));
        click(keypad, R.id.nxtBtn);
        // The keypad returns the amount as text with its cents.
        assertEquals("40.5", shadowOf(keypad).getResultIntent().getStringExtra("Amount"));
        shadowOf(main).receiveResult(amountIntent, Activity.RESULT_OK, shadowOf(keypad).getResultIntent());
        // Main keeps only whole dollars, so 40.5 is shown as $40 and both labels use 40.
        assertEquals("$40\nMonthly", text(main, R.id.monthlyAmnt));
        assertEquals("Start donating $40 per month today", text(main, R.id.donationText));

        click(main, R.id.btn_donate);
        clickDialog(R.id.yes);
        idleUntil(() -> dialogText(R.id.tv_msg) != null);
        assertEquals(main.getString(R.string.recurring_messgae), dialogText(R.id.tv_msg));
        Store.Recurring plan = Giving.store().recurring.stream().filter(r -> r.userId == u.id).findFirst().get();
        // The plan's amount is the int 40, not 40.5, so the cents never reach the Store.
        assertEquals(40, plan.amount);
        // Cycle "1" is what the Store holds after Monthly was chosen in this flow.
        assertEquals("1", plan.cycle);
        assertEquals(3, plan.hbcuId);
        // The first charge is made at once.
        assertTrue(Giving.store().donations.stream().anyMatch(d -> d.userId == u.id && d.kind.equals("recurring") && d.amount == 40));

        // OK reloads the saved plan, whose id a later change sends back.
        clickDialog(R.id.OK);
        // Waiting for the stored reoccur id to equal the plan's id proves the plan was fetched
        // after OK; the checked Monthly button and the Change HBCU label then come from that plan.
        idleUntil(() -> SharedPreference.getReoccurId(main).equals(Giving.id(plan.id)));
        assertTrue(((RadioButton) main.findViewById(R.id.monthly)).isChecked());
        assertEquals("Change HBCU", text(main, R.id.selectHBCU));
    }
}
