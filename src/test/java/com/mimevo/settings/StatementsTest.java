/*
 * Robolectric tests of the Statements screen: a weekly statement's list and total, the month
 * dialog's checks, and the PDF download through DownloadService. Before each test a new user
 * receives three donations dated relative to today, and afterward they are removed, because the
 * Store is shared with other tests. weeklyStatement drives the screen to a one-week view starting
 * seven days back: it opens the screen from the settings row, picks the period, sets the start
 * date, fetches, and waits until the data shows. The main looper is idled between steps so that
 * work the screen posts has run before each assert.
 */
package com.mimevo.settings;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.mimevo.Activities.Settings.Statements;
import com.mimevo.R;
import com.mimevo.Utils.DateUtils;
import com.mimevo.Utils.DownloadService;
import com.mimevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;

@RunWith(RobolectricTestRunner.class)
public class StatementsTest {
    /**
     * The user of the current test; dropDonations uses its id to remove only this test's
     * donations.
     */
    private Store.User u;

    @Before
    public void signIn() {
        u = Signed.user("Demo", "Donor", "pass1234");
        synchronized (Signed.store()) {
            // The donations are dated 3, 45 and 6 days back. The week starting seven days ago
            // covers the first and third, 25 + 20 = 45, which is the $45.00 total the tests check.
            Signed.store().donate(u, 2, 25, "one_time", 0, 0).at = Store.now().minusDays(3);
            Signed.store().donate(u, 5, 10, "one_time", 0, 0).at = Store.now().minusDays(45);
            Signed.store().donate(u, 2, 20, "challenge", 1, 0).at = Store.now().minusDays(6);
        }
    }

    /** The shared backend's rankings and totals stay as the other areas' tests expect them. */
    @After
    public void dropDonations() {
        synchronized (Signed.store()) {
            // Matches on userId, so other users' donations in the shared store stay untouched.
            Signed.store().donations.removeIf(d -> d.userId == u.id);
        }
    }

    /** Job 35: a weekly statement lists the user's donations of that week, newest date first. */
    @Test
    public void weeklyStatementShowsTheWeeksDonations() {
        Statements a = weeklyStatement();
        assertEquals("Dear Demo Donor", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("$45.00", ((TextView) a.findViewById(R.id.totalAmnt)).getText().toString());
        RecyclerView list = a.findViewById(R.id.donationList);
        assertEquals(4, list.getAdapter().getItemCount());
        // Gives the RecyclerView time to lay out its rows, because
        // findViewHolderForAdapterPosition returns null for a row that is not laid out yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The expected first row is the UTC date three days back, the newest of the week's
        // donations. It is formatted by DateUtils.convertDatefromAPI from the ISO text that
        // LocalDate.toString gives.
        String newest = DateUtils.convertDatefromAPI(LocalDate.now(ZoneOffset.UTC).minusDays(3).toString());
        assertEquals(newest, ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.date)).getText().toString());
    }

    /** The month dialog's checks, December's roll-over, the missing-dates toast and an empty month, on a French phone. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void monthPickerChecksAndEmptyMonth() {
        // Launched without the settings intent. Under the fr-rFR qualifier the messages and month
        // names asserted below are still expected in English.
        Statements a = launch(Statements.class);
        click(a, R.id.getTransactions);
        // Fetching before any dates are chosen is refused with a toast.
        assertEquals("Please select start and end date", ShadowToast.getTextOfLatestToast());

        click(a, R.id.startDateTv);
        // With the period spinner left as launched, startDateTv opens the month dialog with
        // selectMonth, selectYear and done, not the DatePickerDialog that fetchWeek gets after
        // period 1 is chosen.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.done).performClick();
        assertEquals("Please select both month and year", ShadowToast.getTextOfLatestToast());

        // Month position 12 is read back below as December, so position 0 holds no month; that is
        // why done, pressed with nothing chosen, gave the missing-selection toast.
        pick(d, 12, "2027");
        assertEquals("You cannot select future dates", ShadowToast.getTextOfLatestToast());
        // An accepted choice closes the dialog and fills both dates: start is the first of the
        // month and end the first of the next month, so December 2016 rolls over to January 01,
        // 2017.
        pick(d, 12, "2016");
        assertFalse(d.isShowing());
        assertEquals("December 01, 2016", ((TextView) a.findViewById(R.id.startDateTv)).getText().toString());
        assertEquals("January 01, 2017", ((TextView) a.findViewById(R.id.endDateTv)).getText().toString());

        click(a, R.id.getTransactions);
        // dialogText stays null until a dialog with txt_message is showing, so this waits for the
        // fetch's reply.
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Oops, no record found", dialogText(R.id.txt_message));
        // An empty month leaves the donation section hidden.
        assertFalse(a.findViewById(R.id.donationData).isShown());
    }

    /** Job 36: the statement's PDF lands in Downloads under the chosen range's name. */
    @Test
    public void statementPdfIsDownloaded() throws Exception {
        Statements a = weeklyStatement();
        // Both storage permissions are granted up front, so the download item starts the service
        // instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(a).clickMenuItem(R.id.download);
        // Robolectric only records the started service. The test builds DownloadService from that
        // intent and runs its start command itself, so the PDF is actually written.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Statement saved"));

        // The file name is the two date labels joined by " to " plus ".pdf"; for example, start
        // label A and end label B give "A to B.pdf".
        String name = ((TextView) a.findViewById(R.id.startDateTv)).getText() + " to " + ((TextView) a.findViewById(R.id.endDateTv)).getText() + ".pdf";
        assertEquals("Statement saved to Downloads/" + name, ShadowToast.getTextOfLatestToast());
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // ISO-8859-1 maps each byte to one char, so the PDF's binary parts cannot break the text
        // checks on its header and total line.
        String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF"));
        // "(...) Tj" is the PDF operator that shows a literal string, so the total must appear as
        // uncompressed page text.
        assertTrue(content.contains("(Total donations: $45.00) Tj"));
    }

    /** Download with the storage permission refused, after a period with no records, and on a newly opened screen. */
    @Test
    public void downloadNeedsAStatementAndStorage() {
        Statements a = weeklyStatement();
        // Without granted permissions the download item starts no service and asks for them
        // instead.
        shadowOf(a).clickMenuItem(R.id.download);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // The refusal is delivered straight to the activity, with PERMISSION_DENIED for each
        // requested permission; the screen must then explain in an alert dialog.
        a.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("For downloading, you need to enable storage permission in your settings.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A week starting 30 days back covers none of the donations at 3, 6 and 45 days, so this
        // fetch finds no records.
        fetchWeek(a, LocalDate.now(ZoneOffset.UTC).minusDays(30));
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        shadowOf(a).clickMenuItem(R.id.download);
        // An empty fetch leaves nothing to download, so the item only shows this toast.
        assertEquals("Oops, no records found.", ShadowToast.getTextOfLatestToast());

        // A statement fetched on one screen must not carry over: a newly launched Statements has
        // none, even right after weeklyStatement loaded one.
        weeklyStatement();
        // Cleared so that the toast checked next can only come from the new screen.
        ShadowToast.reset();
        shadowOf(launch(Statements.class)).clickMenuItem(R.id.download);
        assertEquals("Oops, no records found.", ShadowToast.getTextOfLatestToast());

        // Another period drops the statement fetched for the old one.
        Statements b = weeklyStatement();
        ShadowToast.reset();
        ((Spinner) b.findViewById(R.id.selectPeriod)).setSelection(0);
        idleUntil(() -> true);
        shadowOf(b).clickMenuItem(R.id.download);
        assertEquals("Oops, no records found.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens Statements with the settings row's intent, chooses period position 1, fetches the week
     * starting seven days back and waits until the donation section shows.
     */
    private Statements weeklyStatement() {
        Statements a = launch(Statements.class, Hub.settingsRow(R.id.tv_statements));
        ((Spinner) a.findViewById(R.id.selectPeriod)).setSelection(1);
        // The spinner reports a selection on a later pass of the main looper, so the looper is
        // idled before the date is picked.
        idleUntil(() -> true);
        fetchWeek(a, LocalDate.now(ZoneOffset.UTC).minusDays(7));
        idleUntil(() -> a.findViewById(R.id.donationData).isShown());
        return a;
    }

    /**
     * Sets only the start date, through the DatePickerDialog that startDateTv opens, then fetches;
     * the screen has to supply the end from the chosen period.
     */
    private static void fetchWeek(Statements a, LocalDate start) {
        click(a, R.id.startDateTv);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero while LocalDate's run 1 to 12, so March (value 3) is
        // passed as 2.
        picker.updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        click(a, R.id.getTransactions);
    }

    /**
     * Picks the month by spinner position and the year by matching item text, then presses done; a
     * year not in the spinner leaves the year selection unchanged.
     */
    private static void pick(android.app.Dialog d, int month, String year) {
        ((Spinner) d.findViewById(R.id.selectMonth)).setSelection(month);
        Spinner years = d.findViewById(R.id.selectYear);
        for (int i = 0; i < years.getCount(); i++)
            if (years.getItemAtPosition(i).equals(year)) years.setSelection(i);
        // Idled so that the spinners' selection callbacks have run before done is pressed.
        idleUntil(() -> true);
        d.findViewById(R.id.done).performClick();
        idleUntil(() -> true);
    }
}
