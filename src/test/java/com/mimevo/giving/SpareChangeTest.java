/*
 * Covers the spare-change screens reached from MainActivity's drawer: the bank status card, the
 * round-up lists with totals and paging, approving and unapproving, and donating what was
 * collected. The helpers find views inside the fragment currently in DonateSpareChange's nested
 * container, because changing tabs replaces that view and the outgoing one can linger. Tests
 * change the shared Store directly (a paused user, a user without a bank, pre-approved spares) and
 * then read both the screen and the Store records, tying each displayed total to stored donations.
 * The thresholds are exercised in order: under $1.50 nothing is donated, from $1.50 to $5 the user
 * confirms, and at $5 or more the gift happens on load.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.SignUp.SelectBank;
import com.mimevo.R;
import com.mimevo.TestSupport;
import com.mimevo.Utils.Constants;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

/** Jobs 15 to 18: spare-change status, the round-up lists, approving and donating them. */
@RunWith(RobolectricTestRunner.class)
public class SpareChangeTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Home (which stores the bank's id), then Spare Change from the drawer. */
    private static MainActivity spareChange() {
        MainActivity main = launch(MainActivity.class);
        // Waiting for the insID preference to be non-empty ensures home has stored the bank's id
        // before Spare Change opens.
        idleUntil(() -> SharedPreference.getInsID(main).length() > 0);
        Giving.drawer(main, 3);
        // list returns null until the tab fragment has a view, so it is checked before the loader.
        idleUntil(() -> list(main) != null && main.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        return main;
    }

    /** A view of the tab now in DonateSpareChange's container (a leaving tab's view may linger while it animates out). */
    private static <T extends View> T tabView(MainActivity a, int id) {
        // Only the tab lookup is null-checked; the spare-change fragment must already be in
        // container_body.
        Fragment spare = a.getSupportFragmentManager().findFragmentById(R.id.container_body);
        Fragment tab = spare.getChildFragmentManager().findFragmentById(R.id.container);
        return tab == null || tab.getView() == null ? null : tab.getView().findViewById(id);
    }

    private static RecyclerView list(MainActivity a) {
        return tabView(a, R.id.spareChangeList);
    }

    /** Taps the status icon of the row with this merchant. */
    private static void tapStatus(MainActivity a, String merchant) {
        RecyclerView rv = list(a);
        // Rows are matched by suffix because et_amount holds the amount followed by the merchant,
        // as in "$4.35 Corner Coffee".
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = Giving.row(rv, i);
            if (Giving.text(row, R.id.et_amount).endsWith(merchant)) {
                row.findViewById(R.id.check).performClick();
                return;
            }
        }
        // If no row matches, the test fails with the merchant's name as the message.
        throw new AssertionError(merchant);
    }

    private static List<Store.Donation> donations(Store.User u) {
        return Giving.store().donations.stream().filter(d -> d.userId == u.id).collect(Collectors.toList());
    }

    /** Job 15: the bank, its logo and the on/off state; a tap goes to SelectBank. */
    @Test
    public void statusShowsBankAndOpensSelectBank() {
        Giving.user("acc_11");
        MainActivity main = launch(MainActivity.class);
        Giving.drawer(main, 2);
        idleUntil(() -> main.findViewById(R.id.mainLayout) != null && main.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals("Liberty Community Bank", text(main, R.id.bankName));
        assertEquals("Your Spare Change is On", text(main, R.id.spareChangeStatus));
        // The logo must have been decoded into a bitmap, not just assigned.
        assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.bankImg)).getDrawable()).getBitmap());

        click(main, R.id.mainLayout);
        Intent next = started(main);
        assertEquals(SelectBank.class.getName(), next.getComponent().getClassName());
        // The status card sends LinkedAccounts as the screen type, while the no-bank dialog sends
        // ProfileScreenType.
        assertEquals(Constants.LinkedAccounts, next.getStringExtra(Constants.ScreenOpenType));
    }

    @Test
    public void offlineTheStatusOffersARetry() {
        Giving.user("acc_11");
        MainActivity main = launch(MainActivity.class);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is removed after launch but before the drawer opens, so only the status
        // request meets the missing network.
        shadowOf(cm).setActiveNetworkInfo(null);
        Giving.drawer(main, 2);
        idleUntil(() -> TestSupport.snackbar(main) != null);
        assertEquals("No internet connection.", TestSupport.snackbar(main));
    }

    /** Paused spare change shows Off; without a bank the server's message is shown and OK goes to SelectBank. */
    @Test
    public void statusOffAndNoBank() {
        Store.User paused = Giving.user("acc_21");
        // The Store user's flag is set directly; "0" is what makes the status card show Off.
        paused.spareActive = "0";
        MainActivity main = launch(MainActivity.class);
        Giving.drawer(main, 2);
        idleUntil(() -> main.findViewById(R.id.mainLayout) != null && main.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE);
        assertEquals("There is an error", text(main, R.id.spareChangeStatus));
        // The description is matched by its opening sentence only.
        assertTrue(text(main, R.id.spareChangeText).startsWith("Your Spare Change is Off."));

        Giving.user("");
        MainActivity other = launch(MainActivity.class);
        Giving.drawer(other, 2);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Please link your bank account to donate your spare change.", dialogText(R.id.txt_message));
        // The status card stays hidden while the no-bank dialog is shown.
        assertEquals(View.GONE, other.findViewById(R.id.mainLayout).getVisibility());
        clickDialog(R.id.btn_submit);
        assertEquals(SelectBank.class.getName(), started(other).getComponent().getClassName());
    }

    /** Job 16: the round-ups, newest first, the totals and the second page at the end of the list. */
    @Test
    public void roundUpsWithTotalsAndPaging() {
        Giving.user("acc_11");
        MainActivity main = spareChange();
        assertEquals("Spare Change", text(main, R.id.title_tv));
        // Nothing has been donated or approved yet, so the total is $0.00 and the full $5 remains.
        assertEquals("$0.00", text(main, R.id.totalDonationtv));
        assertEquals("$0", text(main, R.id.collectedAmount));
        assertEquals("$5 until $5", text(main, R.id.remainingAmount));
        RecyclerView rv = list(main);
        // The first page holds ten rows; paging adds an eleventh further down.
        assertEquals(10, rv.getAdapter().getItemCount());
        View first = Giving.row(rv, 0);
        assertEquals("$4.35 Corner Coffee", Giving.text(first, R.id.et_amount));
        // The spare is the round-up to the next dollar: 4.35 rounds to 5.00, giving +0.65.
        assertEquals("+0.65", Giving.text(first, R.id.spare));
        assertEquals(View.VISIBLE, first.findViewById(R.id.date).getVisibility());
        assertEquals("$1250.00 Payroll Deposit", Giving.text(Giving.row(rv, 3), R.id.et_amount));
        // A whole-dollar amount such as 1250.00 rounds up by nothing, so its spare is +0.00.
        assertEquals("+0.00", Giving.text(Giving.row(rv, 3), R.id.spare));

        NestedScrollView nested = main.findViewById(R.id.nested);
        // Scrolling is possible only once the content is taller than the viewport; the scroll then
        // goes to the very bottom.
        idleUntil(() -> nested.getChildAt(0).getHeight() > nested.getHeight());
        nested.scrollTo(0, nested.getChildAt(0).getHeight() - nested.getHeight());
        // The scroll notice comes with the next drawn frame, which Robolectric does not draw.
        ReflectionHelpers.callInstanceMethod(nested.getViewTreeObserver(), "dispatchOnScrollChanged");
        // Reaching the bottom loads the second page, which adds a single row here.
        idleUntil(() -> rv.getAdapter().getItemCount() == 11);
        assertEquals("$8.91 Sandwich Shop", Giving.text(Giving.row(rv, 10), R.id.et_amount));

        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(1).select();
        // Changing tabs replaces the list, so the wait needs a different RecyclerView and a
        // finished load; this tab is empty and shows nodata.
        idleUntil(() -> list(main) != rv && main.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, tabView(main, R.id.nodata).getVisibility());
    }

    /** Without a linked bank the screen asks for one and its button opens SelectBank. */
    @Test
    public void noBankAsksForOne() {
        Giving.user("");
        MainActivity main = launch(MainActivity.class);
        // Home's pending work is drained first, so the dialog read below is the one the drawer
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        Giving.drawer(main, 3);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Please add your bank details!", ((TextView) d.findViewById(R.id.txt_message)).getText().toString());
        // This dialog closes with btnOk, not the btn_submit used by the status card's dialog.
        d.findViewById(R.id.btnOk).performClick();
        Intent next = started(main);
        assertEquals(SelectBank.class.getName(), next.getComponent().getClassName());
        assertEquals(Constants.ProfileScreenType, next.getStringExtra(Constants.ScreenOpenType));
    }

    /** Jobs 17 and 18: approve and unapprove round-ups, then donate what was collected. */
    @Test
    public void approveUnapproveAndDonate() {
        Store.User u = Giving.user("acc_11", "4242424242424242");
        MainActivity main = spareChange();

        tapStatus(main, "Corner Coffee");
        clickDialog(R.id.approve);
        // Approving Corner Coffee adds its 0.65 spare to the collected total.
        idleUntil(() -> text(main, R.id.collectedAmount).equals("$0.65"));
        // Remaining is 5 minus collected: 5.00 - 0.65 = 4.35.
        assertEquals("$4.35 until $5", text(main, R.id.remainingAmount));
        // In the Store, status "1" marks an approved spare and "0" an unapproved one.
        assertEquals("1", Giving.store().spare(u.id, "txn_1101").status);

        tapStatus(main, "City Grocery");
        // The adapter is captured because unapproving reloads the list with a new adapter, which
        // is what the wait detects.
        RecyclerView.Adapter<?> before = list(main).getAdapter();
        clickDialog(R.id.unapprove);
        idleUntil(() -> list(main).getAdapter() != before);
        assertEquals("0", Giving.store().spare(u.id, "txn_1102").status);
        tapStatus(main, "City Grocery");
        clickDialog(R.id.unapprove);
        // A second unapprove of the same row is refused with a toast.
        assertEquals("You have already added this as unapproved Spare Change.", ShadowToast.getTextOfLatestToast());

        // Below $1.50 there is nothing to donate yet.
        click(main, R.id.donateNow);
        // Collected is $0.65 here, below the $1.50 floor, so Donate Now only asks for more
        // approvals.
        assertEquals("Please approve some of the transactions to donate your Spare Change.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);

        // The Unapproved tab can only approve.
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(2).select();
        // The Unapproved tab lists the single unapproved row, City Grocery.
        idleUntil(() -> list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == 1);
        tapStatus(main, "City Grocery");
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.unapprove).isEnabled());
        clickDialog(R.id.approve);
        idleUntil(() -> tabView(main, R.id.nodata).getVisibility() == View.VISIBLE);
        // City Grocery's spare is 1.47 - 0.65 = 0.82, added to the earlier 0.65.
        assertEquals("$1.47", text(main, R.id.collectedAmount));
        ((TabLayout) main.findViewById(R.id.tabs_layout)).getTabAt(0).select();
        idleUntil(() -> list(main).getAdapter() != null && main.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        tapStatus(main, "Metro Transit");
        clickDialog(R.id.approve);
        // Metro Transit adds 0.25, lifting the total from 1.47 to 1.72, inside the $1.50 to $5
        // range.
        idleUntil(() -> text(main, R.id.collectedAmount).equals("$1.72"));

        // From $1.50 to $5 the user confirms and the collected change is given.
        click(main, R.id.donateNow);
        assertEquals("Do you really want to donate this amount?", dialogText(R.id.message));
        clickDialog(R.id.yes);
        idleUntil(() -> dialogText(R.id.OK) != null);
        List<Store.Donation> given = donations(u);
        // Only the number of records and their sum are fixed; how the three spares are split
        // between the two records is not checked.
        assertEquals(2, given.size());
        assertEquals(1.72, given.stream().mapToDouble(d -> d.amount).sum(), 0.001);
        assertTrue(given.stream().allMatch(d -> d.kind.equals("spare")));
        clickDialog(R.id.OK);
        // After OK the screen reloads: the donated 1.72 moves into the total and collected returns
        // to $0.
        idleUntil(() -> text(main, R.id.totalDonationtv).equals("$1.72"));
        assertEquals("$0", text(main, R.id.collectedAmount));
    }

    /** At $5 or more the collected change is given on load, and Donate Now only says so. */
    @Test
    public void fiveDollarsDonatedAutomatically() {
        Store.User u = Giving.user("acc_11", "4242424242424242");
        Store s = Giving.store();
        // The spares list is changed while holding the Store's monitor, so code that synchronizes
        // on the Store does not see it half-built.
        synchronized (s) {
            // Eight approved spares of 0.70 each add up to 5.60, past the $5 threshold.
            for (String t : new String[]{"txn_1101", "txn_1102", "txn_1105", "txn_1106", "txn_1107", "txn_1108", "txn_1110", "txn_1111"}) {
                Store.Spare sp = new Store.Spare();
                sp.id = s.nextId(); sp.userId = u.id; sp.txnId = t; sp.accountId = "acc_11"; sp.place = t; sp.status = "1"; sp.amount = 0.70;
                s.spares.add(sp);
            }
        }
        MainActivity main = launch(MainActivity.class);
        idleUntil(() -> SharedPreference.getInsID(main).length() > 0);
        Giving.drawer(main, 3);
        // No button press is needed: the OK dialog appears on load because the collected amount is
        // already at least $5.
        idleUntil(() -> dialogText(R.id.OK) != null);
        assertEquals("$5.60", text(main, R.id.collectedAmount));
        // At $5 or more the remaining line is INVISIBLE, so the layout keeps its space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.remainingAmount).getVisibility());
        // The donated sum equals the 5.60 collected.
        assertEquals(5.60, donations(u).stream().mapToDouble(d -> d.amount).sum(), 0.001);

        click(main, R.id.donateNow);
        // Donate Now makes no second donation here; it only says that giving is automatic.
        assertEquals("Your Spare Change will be donated automatically.", dialogText(R.id.txt_message));
    }
}
