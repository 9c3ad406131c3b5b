package com.mimevo.hub;

import static com.mimevo.TestSupport.*;
import static com.mimevo.hub.Hub.cls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.Settings.LinkedAccount;
import com.mimevo.Activities.SignUp.AddCard;
import com.mimevo.Activities.SignUp.AddPin;
import com.mimevo.Activities.SignUp.SelectBank;
import com.mimevo.R;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: linking the bank for spare change, in sign-up and from Settings' linked account. */
@RunWith(RobolectricTestRunner.class)
public class BankTest {
    @Before
    public void setUp() {
        backend();
    }

    private static RecyclerView accounts(SelectBank bank) {
        RecyclerView list = bank.findViewById(R.id.accountList);
        // The adapter fills asynchronously, so this waits until at least one account row is
        // present before callers look up rows by position.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static String row(RecyclerView list, int pos) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // pos must be a row on screen; the three-row lists here fit.
        android.view.View v = list.findViewHolderForAdapterPosition(pos).itemView;
        return ((TextView) v.findViewById(R.id.accountType)).getText() + " " + ((TextView) v.findViewById(R.id.accountNumber)).getText();
    }

    @Test
    public void homeAsksForTheBankThenTheSignUpGoesOnThroughCardAndPin() {
        // An empty account id means no bank is linked, so the hub opens with the add-bank dialog
        // that the next lines wait for.
        Store.User u = Hub.user("bank1@example.com", "");
        MainActivity main = Hub.hub("bank1@example.com");
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Please add your bank details!", dialogText(R.id.txt_message));
        clickDialog(R.id.btnOk);
        // OK on the dialog opens SelectBank in ProfileScreenType mode, where linking goes on to
        // AddCard; in the second test the LinkedAccounts mode returns to MainActivity instead.
        Intent open = started(main);
        assertEquals(Constants.ProfileScreenType, open.getStringExtra(Constants.ScreenOpenType));

        SelectBank bank = launch(SelectBank.class, open);
        RecyclerView list = accounts(bank);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Harbor Federal Credit Union checking ************1234", row(list, 2));
        // Link with nothing selected only shows a snackbar and starts nothing; tapping row 2 is
        // what lets the second Link go through.
        click(bank, R.id.btn_link);
        assertEquals("Please select an account.", snackbar(bank));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        click(bank, R.id.btn_link);
        // The link request runs asynchronously, so this waits for the next activity before taking
        // it.
        idleUntil(() -> shadowOf(bank).peekNextStartedActivity() != null);
        Intent card = started(bank);
        assertEquals(AddCard.class.getName(), cls(card));
        // The check extra traces the flow: 1 for AddCard here, 2 for AddPin after the card, and 3
        // in PinTest for a PIN change from Settings.
        assertEquals(1, card.getIntExtra("check", 0));
        // Row 2 is acc_21, and linking writes it to the user in the store and saves the
        // institution id locally.
        assertEquals("acc_21", u.accountId);
        assertEquals("ins_2", SharedPreference.getInsID(bank));

        AddCard add = launch(AddCard.class, card);
        type(add, R.id.cardNumberEt, "4242 4242 4242 4242");
        type(add, R.id.expiryEt, "12/30");
        type(add, R.id.cvcEt, "123");
        type(add, R.id.nameEt, "Nia Brooks");
        click(add, R.id.btn_save);
        idleUntil(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent pin = started(add);
        assertEquals(AddPin.class.getName(), cls(pin));
        assertEquals(2, pin.getIntExtra("check", 0));
        AddPin p = launch(AddPin.class, pin);
        // One entry of the PIN made at login is enough here, unlike Hub.hub's create-and-confirm
        // pair, and it leads to the hub.
        Hub.pin(p, "1234");
        assertEquals(MainActivity.class.getName(), cls(started(p)));
    }

    @Test
    public void linkedAccountShowsTheBankAndChangesIt() {
        // The user starts linked to acc_11, so LinkedAccount shows that bank instead of the
        // no-bank message.
        Store.User u = Hub.user("bank2@example.com", "acc_11");
        MainActivity main = Hub.hub("bank2@example.com");
        // Drawer row 10 is the one whose page holds tv_linked_acc.
        Hub.drawer(main, 10);
        click(main, R.id.tv_linked_acc);
        LinkedAccount linked = launch(LinkedAccount.class, started(main));
        TextView name = linked.findViewById(R.id.tv_bank_name);
        // The bank details arrive asynchronously; the name field stays empty until they load.
        idleUntil(() -> name.length() > 0);
        assertEquals("Liberty Community Bank", name.getText().toString());
        assertEquals("checking ************0001", ((TextView) linked.findViewById(R.id.tv_account)).getText().toString());

        click(linked, R.id.btn_change);
        Intent open = started(linked);
        // In LinkedAccounts mode a successful link returns to MainActivity, with the extras
        // checked below, instead of going on to AddCard.
        assertEquals(Constants.LinkedAccounts, open.getStringExtra(Constants.ScreenOpenType));
        SelectBank bank = launch(SelectBank.class, open);
        accounts(bank).findViewHolderForAdapterPosition(1).itemView.performClick();
        click(bank, R.id.btn_link);
        idleUntil(() -> shadowOf(bank).peekNextStartedActivity() != null);
        Intent back = started(bank);
        assertEquals(MainActivity.class.getName(), cls(back));
        assertEquals(2, back.getIntExtra("position", -1));
        assertEquals(0, back.getIntExtra("flag", -1));
        // Row 1 of the list is acc_12, and it replaces acc_11 on the stored user.
        assertEquals("acc_12", u.accountId);
    }

    @Test
    public void noBankAndAVanishedAccountAreReported() {
        Store.User u = Hub.user("bank3@example.com", "");
        MainActivity main = Hub.hub("bank3@example.com");
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        // Dismiss closes the add-bank dialog without opening SelectBank, so the hub stays in front
        // for the drawer.
        clickDialog(R.id.btnDismiss);
        Hub.drawer(main, 10);
        click(main, R.id.tv_linked_acc);
        LinkedAccount linked = launch(LinkedAccount.class, started(main));
        TextView name = linked.findViewById(R.id.tv_bank_name);
        idleUntil(() -> name.length() > 0);
        // With no linked account, the bank-name field carries the prompt to link one.
        assertEquals("Please link your bank account to donate your spare change.", name.getText().toString());

        click(linked, R.id.btn_change);
        SelectBank bank = launch(SelectBank.class, started(linked));
        RecyclerView list = accounts(bank);
        // The account is removed after the list has loaded, so its row is still shown but the
        // server no longer finds it when Link is tapped.
        Store s = backend().store();
        Store.Account gone;
        synchronized (s) {
            gone = s.account("acc_12");
            s.accounts.remove(gone);
        }
        try {
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            click(bank, R.id.btn_link);
            idleUntil(() -> dialogText(R.id.txt_message) != null);
            assertEquals("Bank account not found.", dialogText(R.id.txt_message));
            // The failed link starts no screen and leaves the user's empty accountId as it was.
            assertNull(started(bank));
            assertEquals("", u.accountId);
        } finally {
            synchronized (s) {
                s.accounts.add(gone);
            }
        }
    }
}
