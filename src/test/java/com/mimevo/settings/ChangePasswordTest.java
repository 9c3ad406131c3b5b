/*
 * Exercises the change-password screen reached from its Settings row, checking the signed-in
 * user's stored password after each attempt. The form checks run locally and show a snackbar. A
 * wrong current password is only caught by the server, whose reply comes back in a dialog that
 * keeps the screen open.
 */
package com.mimevo.settings;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;

import com.mimevo.Activities.Settings.ChangePassword;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /** Job 40: the new password is saved and the screen closes. */
    @Test
    public void changesThePassword() {
        Store.User u = Signed.user("Cara", "Lee", "old12345");
        ChangePassword a = launch(ChangePassword.class, Hub.settingsRow(R.id.tv_change_password));
        type(a, R.id.currentPwd, "old12345");
        type(a, R.id.newPwd, "new12345");
        // The trailing space is trimmed: the stored password ends up as "new12345", so the
        // confirmation matches the new password.
        type(a, R.id.confirmPwd, "new12345 ");
        click(a, R.id.saveBtn);
        idleUntil(a::isFinishing);
        assertTrue(a.isFinishing());
        assertEquals("new12345", u.password);
    }

    /** The form's checks, and the server refusing a wrong current password. */
    @Test
    public void refusesBadInput() {
        Store.User u = Signed.user("Dan", "Ross", "old12345");
        ChangePassword a = launch(ChangePassword.class);
        // With the form empty, the current password is the first field checked.
        click(a, R.id.saveBtn);
        assertEquals(a.getString(R.string.enter_current_password), snackbar(a));
        type(a, R.id.currentPwd, "wrong123");
        type(a, R.id.newPwd, "new12345");
        // A mismatched confirmation is caught before any request is made; the wrong current
        // password is reported only once the two fields match.
        type(a, R.id.confirmPwd, "new54321");
        click(a, R.id.saveBtn);
        assertEquals(a.getString(R.string.password_not_match), snackbar(a));

        type(a, R.id.confirmPwd, "new12345");
        click(a, R.id.saveBtn);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Your current password is incorrect.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        // OK dismisses the dialog but leaves the screen open and the old password in place.
        assertNull(dialogText(R.id.txt_message));
        assertFalse(a.isFinishing());
        assertEquals("old12345", u.password);
    }
}
