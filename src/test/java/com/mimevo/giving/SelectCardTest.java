/*
 * Checks that a one-time gift is charged to the card the user chooses when two cards are on file.
 * The test opens the one-time tab, picks the $40 preset and a school, and expects the picker to
 * move straight on to SelectCard without a dialog. There it checks the second card's masked number
 * and taps that row. The Store must then hold a single donation for the user with the second
 * card's id, hbcuId 5 and amount 40, and OK must return with position and flag extras of 2.
 */
package com.mimevo.giving;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.clickDialog;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mimevo.Activities.MakeDonations.SelectCard;
import com.mimevo.Activities.MakeDonations.SelectHBCUForDonation;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** Job 14: with several cards, a one-time gift is charged to the card the user picks. */
@RunWith(RobolectricTestRunner.class)
public class SelectCardTest {

    @Test
    public void oneTimeGiftOnThePickedCard() {
        Store.User u = Giving.user("acc_11", "4242424242424242", "5555555555554444");
        MainActivity main = launch(MainActivity.class);
        Giving.drawer(main, 2);
        TabLayout tabs = main.findViewById(R.id.tabs_layout);
        idleUntil(() -> tabs.getTabCount() == 3);
        tabs.getTabAt(2).select();
        idleUntil(() -> main.findViewById(R.id.text40) != null);
        // The preset click starts the school picker directly; its intent is launched on the next
        // line.
        click(main, R.id.text40);

        SelectHBCUForDonation pick = launch(SelectHBCUForDonation.class, started(main));
        RecyclerView grid = pick.findViewById(R.id.selectHBCUList);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 8);
        // Row 4 corresponds to hbcuId 5, which is checked against the Store further down.
        Giving.row(grid, 4).performClick();
        click(pick, R.id.donateBtn);
        // No dialog appears at this step; confirmation is left to the card screen.
        assertNull(dialogText(R.id.message));
        Intent next = started(pick);
        assertEquals(SelectCard.class.getName(), next.getComponent().getClassName());

        SelectCard cards = launch(SelectCard.class, next);
        RecyclerView list = cards.findViewById(R.id.linkedCradRv);
        // There is one row per card, the two given to Giving.user.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Only the last four digits are shown, which identifies row 1 as the second card.
        assertEquals("**** **** **** 4444", Giving.text(Giving.row(list, 1), R.id.cardNumber));
        Giving.row(list, 1).performClick();
        assertEquals("Do you really want to donate this amount?", dialogText(R.id.message));
        clickDialog(R.id.yes);
        idleUntil(() -> dialogText(R.id.OK) != null);

        // Index 1 of the user's cards is the row that was tapped, so its id must be on the
        // donation.
        Store.Card second = Giving.store().cards(u).get(1);
        List<Store.Donation> given = Giving.store().donations.stream().filter(d -> d.userId == u.id).collect(Collectors.toList());
        assertEquals(1, given.size());
        assertEquals(second.id, given.get(0).cardId);
        assertEquals(5, given.get(0).hbcuId);
        assertEquals(40.0, given.get(0).amount, 0);

        clickDialog(R.id.OK);
        Intent back = started(cards);
        assertEquals(2, back.getIntExtra("position", 0));
        // Both extras are 2, and position matches the drawer index the test opened.
        assertEquals(2, back.getIntExtra("flag", 0));
    }
}
