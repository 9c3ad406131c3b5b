/*
 * Covers linked cards: adding one from LinkedCards or during sign-up, AddCard's input checks, and
 * the row menu that makes a card default or removes it. Each test makes a fresh donor with
 * Giving.user, launches the screens, and checks both the UI and the store's card list, plus the
 * card id kept in SharedPreference. The local row helper lays the list out at 1080x1920 so that
 * row views exist. The check extra decides where AddCard goes after saving: 2 finishes with a
 * result for LinkedCards, and 1 leads on to AddPin.
 */
package com.mimevo.giving;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.clickDialog;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.snackbar;
import static com.mimevo.TestSupport.started;
import static com.mimevo.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.Settings.LinkedCards;
import com.mimevo.Activities.SignUp.AddCard;
import com.mimevo.Activities.SignUp.AddPin;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** Jobs 33 and 34: linked cards, adding a card, removing one and making one the default. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.linkedCradRv);
    }

    private static View row(Activity a, int i) {
        RecyclerView rv = list(a);
        // Without a measure and layout pass the RecyclerView has no child views and
        // findViewByPosition returns null; the fixed phone size holds the rows these tests read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getLayoutManager().findViewByPosition(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void addFirstCardFromLinkedCards() {
        // "" and no card numbers leave the user with no bank account and no cards, so LinkedCards
        // shows no_data.
        Store.User u = Giving.user("");
        MainActivity main = launch(MainActivity.class);
        // Drawer row 10 brings up the view that holds tv_linked_cards, which is waited for below.
        Giving.drawer(main, 10);
        idleUntil(() -> main.findViewById(R.id.tv_linked_cards) != null);
        click(main, R.id.tv_linked_cards);
        // Launches with the very intent MainActivity started, as the app would.
        LinkedCards cards = launch(LinkedCards.class, started(main));
        idleUntil(() -> cards.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        click(cards, R.id.addCard);
        Intent next = started(cards);
        assertEquals(AddCard.class.getName(), next.getComponent().getClassName());
        // LinkedCards passes check 2, the value that makes AddCard return to it.
        assertEquals(2, next.getIntExtra("check", 0));

        AddCard add = launch(AddCard.class, next);
        type(add, R.id.cardNumberEt, "4242 4242 4242 4242");
        type(add, R.id.expiryEt, "12/30");
        type(add, R.id.cvcEt, "123");
        type(add, R.id.nameEt, "Test Donor");
        click(add, R.id.btn_save);
        idleUntil(add::isFinishing);
        // As the only card, it is stored as default with a tok_ token that does not hold the full
        // number, and its id becomes the saved card id.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        List<Store.Card> held = Giving.store().cards(u);
        assertEquals(1, held.size());
        Store.Card c = held.get(0);
        assertEquals("4242", c.last4);
        assertEquals("Visa", c.type);
        assertTrue(c.token.startsWith("tok_") && !c.token.contains("4242424242424242"));
        assertTrue(c.isDefault);
        assertEquals(Giving.id(c.id), SharedPreference.getCardId(add));

        // Feeding AddCard's result back to LinkedCards makes it reload, here to one row.
        shadowOf(cards).receiveResult(next, Activity.RESULT_OK, null);
        idleUntil(() -> list(cards).getAdapter().getItemCount() == 1);
        View row = row(cards, 0);
        // The row shows the type upper-cased and the number masked to its last four digits; the
        // default card reads "Selected".
        assertEquals("VISA", text(row, R.id.cardType));
        assertEquals("**** **** **** 4242", text(row, R.id.cardNumber));
        assertEquals("Selected", text(row, R.id.selectedTv));
        assertEquals(View.GONE, cards.findViewById(R.id.no_data).getVisibility());
        // The card count is kept in SharedPreference as a string.
        assertEquals("1", SharedPreference.getCardCount(cards));
    }

    /** In sign-up (check 1, after the bank) the card leads on to the PIN. */
    @Test
    public void signUpCardLeadsToPin() {
        // With a bank account on file, check 1 makes AddCard start AddPin with check 2 instead of
        // finishing.
        Giving.user("acc_11");
        AddCard add = launch(AddCard.class, new Intent().putExtra("check", 1));
        type(add, R.id.cardNumberEt, "5555555555554444");
        type(add, R.id.expiryEt, "08/31");
        type(add, R.id.cvcEt, "321");
        type(add, R.id.nameEt, "Test Donor");
        click(add, R.id.btn_save);
        // The wait is on the next started activity, since this path does not finish with a result.
        idleUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent next = started(add);
        assertEquals(AddPin.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("check", 0));
    }

    @Test
    public void addCardRefusesBadInput() {
        // Each check is satisfied in turn so the next one fires: a number that is too short, an
        // expiry in the past, a two-digit CVC, then a missing name.
        Store.User u = Giving.user("");
        AddCard add = launch(AddCard.class, new Intent().putExtra("check", 2));
        type(add, R.id.cardNumberEt, "4242");
        click(add, R.id.btn_save);
        assertEquals("Please enter valid card number", snackbar(add));

        type(add, R.id.cardNumberEt, "4242424242424242");
        type(add, R.id.expiryEt, "01/20");
        click(add, R.id.btn_save);
        assertEquals("Please enter valid expiry date", snackbar(add));

        type(add, R.id.expiryEt, "12/30");
        type(add, R.id.cvcEt, "12");
        click(add, R.id.btn_save);
        assertEquals("Please enter valid CVC", snackbar(add));

        type(add, R.id.cvcEt, "123");
        click(add, R.id.btn_save);
        assertEquals("Please enter name on card", snackbar(add));

        // A number that fails the check digit is refused by the server, shown in a dialog.
        type(add, R.id.cardNumberEt, "4242424242424241");
        type(add, R.id.nameEt, "Test Donor");
        click(add, R.id.btn_save);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Please enter a valid card number.", dialogText(R.id.txt_message));
        // After the refusal the screen stays open and nothing is stored.
        assertFalse(add.isFinishing());
        assertTrue(Giving.store().cards(u).isEmpty());
    }

    @Test
    public void makeDefaultThenRemoveACard() {
        // Two cards; the first is default because the user had none when it was added.
        Store.User u = Giving.user("", "4242424242424242", "5555555555554444");
        Store.Card first = Giving.store().cards(u).get(0), second = Giving.store().cards(u).get(1);
        // As AddCard left it for the first card.
        SharedPreference.setCardId(Giving.id(first.id), RuntimeEnvironment.getApplication());
        // Launched directly, without the drawer, since only the list screen is under test here.
        LinkedCards cards = launch(LinkedCards.class);
        idleUntil(() -> list(cards).getAdapter().getItemCount() == 2);

        // The default card's menu has no make-default entry.
        row(cards, 0).findViewById(R.id.moreOptionsImg).performClick();
        // The menu that the last click opened.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(menu.getMenu().findItem(R.id.defaultCard).isVisible());
        menu.dismiss();

        row(cards, 1).findViewById(R.id.moreOptionsImg).performClick();
        // performIdentifierAction runs the item's handler just as a tap on it would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.defaultCard, 0);
        // Both the store flag and the row's label are waited on, because the view changes only
        // after the server call.
        idleUntil(() -> second.isDefault && row(cards, 1).findViewById(R.id.selectedTv).getVisibility() == View.VISIBLE);
        assertFalse(first.isDefault);
        assertEquals(View.GONE, row(cards, 0).findViewById(R.id.selectedTv).getVisibility());
        // The saved card id follows the new default.
        assertEquals(Giving.id(second.id), SharedPreference.getCardId(cards));

        // The first card, no longer default, is removed after the confirm dialog; the list drops
        // to the second card, no snackbar appears and the saved id stays the same.
        row(cards, 0).findViewById(R.id.moreOptionsImg).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete, 0);
        assertEquals("Do you really want to remove card?", dialogText(R.id.message));
        clickDialog(R.id.yes);
        idleUntil(() -> list(cards).getAdapter().getItemCount() == 1);
        assertEquals(1, Giving.store().cards(u).size());
        assertEquals("**** **** **** 4444", text(row(cards, 0), R.id.cardNumber));
        assertNull(snackbar(cards));
        assertEquals(Giving.id(second.id), SharedPreference.getCardId(cards));

        // Removing the stored (default) card moves donations to the new default: none is left.
        row(cards, 0).findViewById(R.id.moreOptionsImg).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete, 0);
        clickDialog(R.id.yes);
        idleUntil(() -> cards.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // With the last card gone, the saved card id becomes "".
        assertEquals("", SharedPreference.getCardId(cards));
    }
}
