/*
 * Tests the donor card screen: the form is validated in a fixed order, saved into the signed-in
 * user's donorCard map, and read back into the form on the next launch. The open helper waits for
 * the school spinner to fill and the loader to hide, since both depend on an asynchronous load. A
 * user id the server does not know produces an error dialog, and its OK closes the screen.
 */
package com.mimevo.settings;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.mimevo.Activities.Settings.AddDonarInformation;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DonorCardTest {

    /** Job 38: the filled-in card is saved, OK closes, and the saved card fills the form next time. */
    @Test
    public void savesAndReloadsTheDonorCard() {
        Store.User u = Signed.user("Hal", "Ito", "pass1234");
        AddDonarInformation a = open();
        // A user with no saved card starts with an empty second school field.
        assertEquals("", text(a, R.id.almaMasterEt2));
        fill(a);
        ((Spinner) a.findViewById(R.id.alma1Sp)).setSelection(2);
        idleUntil(() -> true);
        click(a, R.id.btn_continue);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Thank you, your Donor Card has successfully been submitted.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        assertTrue(a.isFinishing());
        assertEquals("Spelman College", u.donorCard.get("alma_master1"));
        assertEquals("5551234567", u.donorCard.get("phone_number"));
        // School slots that were never chosen are saved as empty strings rather than left out of
        // the map.
        assertEquals("", u.donorCard.get("alma_master3"));

        AddDonarInformation b = open();
        // The second screen fills from the saved card asynchronously, and a non-empty first name
        // marks that it is done.
        idleUntil(() -> text(b, R.id.nameEt).length() > 0);
        assertEquals("Hal", text(b, R.id.nameEt));
        assertEquals("12 Main St", text(b, R.id.mail));
        assertEquals(2, ((Spinner) b.findViewById(R.id.alma1Sp)).getSelectedItemPosition());
        assertEquals("Spelman College", text(b, R.id.almaMasterEt1));
    }

    /** The form's checks, in order. */
    @Test
    public void refusesAnIncompleteCard() {
        Store.User u = Signed.user("Ida", "Jones", "pass1234");
        AddDonarInformation a = open();
        // With nothing typed, the first name is the first check.
        click(a, R.id.btn_continue);
        assertEquals("Please enter first name", snackbar(a));
        fill(a);
        // Each later step fixes the previous error and breaks the next field in turn: the email,
        // then a six-digit phone number, then the terms box.
        type(a, R.id.emailEt, "ida@");
        click(a, R.id.btn_continue);
        assertEquals(a.getString(R.string.enter_valid_email), snackbar(a));
        type(a, R.id.emailEt, "ida@example.com");
        type(a, R.id.number, "555123");
        click(a, R.id.btn_continue);
        assertEquals("Please enter valid Phone number", snackbar(a));
        type(a, R.id.number, "5551234567");
        ((CheckBox) a.findViewById(R.id.terms_conditions)).setChecked(false);
        click(a, R.id.btn_continue);
        assertEquals("Please accept Terms & Conditions", snackbar(a));
        // No submission ever passed the checks, so no card was sent and donorCard stays null.
        assertNull(u.donorCard);
    }

    /** A server error is shown, and its OK closes the screen too. */
    @Test
    public void serverErrorClosesTheScreen() {
        Signed.user("Jo", "King", "pass1234");
        // No user has this id, so the server's reply to the screen's first load is "User not
        // found." without any button being pressed.
        SharedPreference.setUserId("999999", RuntimeEnvironment.getApplication());
        AddDonarInformation a = launch(AddDonarInformation.class);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("User not found.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        assertTrue(a.isFinishing());
    }

    private static AddDonarInformation open() {
        AddDonarInformation a = launch(AddDonarInformation.class);
        // isShown is false while the loader or any of its parents is hidden, so this waits for
        // both the spinner data and the end of loading.
        idleUntil(() -> ((Spinner) a.findViewById(R.id.alma1Sp)).getCount() > 0 && !a.findViewById(R.id.loader).isShown());
        return a;
    }

    private static void fill(AddDonarInformation a) {
        type(a, R.id.nameEt, "Hal");
        type(a, R.id.lastEt, "Ito");
        type(a, R.id.emailEt, "hal@example.com");
        type(a, R.id.number, "5551234567");
        type(a, R.id.mail, "12 Main St");
        // fill ends by ticking the terms box, and the refusal test unticks it afterwards to reach
        // the last check.
        type(a, R.id.city, "Atlanta, GA 30303");
        ((CheckBox) a.findViewById(R.id.terms_conditions)).setChecked(true);
    }

    private static String text(AddDonarInformation a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }
}
