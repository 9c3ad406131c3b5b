/*
 * Checks the feedback screen: blank text is refused locally, trimmed text is stored on the server
 * with the sender's id, and the server's reply comes back in a dialog. After a successful send, OK
 * closes the screen; after a refusal, OK leaves the form open for another try.
 */
package com.mimevo.settings;

import static com.mimevo.TestSupport.*;
import static org.junit.Assert.*;

import com.mimevo.Activities.Settings.FeedBack;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    /** Job 44: an empty form is refused; the text reaches the server, its message shows, OK goes back. */
    @Test
    public void sendsFeedback() {
        Store.User u = Signed.user("Eve", "Hall", "pass1234");
        FeedBack a = launch(FeedBack.class, Hub.settingsRow(R.id.tv_feedback));
        // Spaces alone count as empty.
        type(a, R.id.feedbackEt, "   ");
        click(a, R.id.submitBtn);
        assertEquals("Please enter your feedback", snackbar(a));

        // The trailing space is trimmed before sending, as the stored text below shows.
        type(a, R.id.feedbackEt, "Please add Apple Pay. ");
        click(a, R.id.submitBtn);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("Thank you for your feedback.", dialogText(R.id.txt_message));
        // The newest entry is last in the list; element 0 is the sender's id as a String and
        // element 1 is the text.
        String[] last = Signed.store().feedback.get(Signed.store().feedback.size() - 1);
        assertEquals(String.valueOf(u.id), last[0]);
        assertEquals("Please add Apple Pay.", last[1]);
        clickDialog(R.id.btn_submit);
        assertTrue(a.isFinishing());
    }

    /** A refusal from the server is shown, and OK keeps the form. */
    @Test
    public void refusalKeepsTheForm() {
        Signed.user("Fay", "Moss", "pass1234");
        // An unknown user id makes the server refuse the send.
        SharedPreference.setUserId("999999", RuntimeEnvironment.getApplication());
        FeedBack a = launch(FeedBack.class);
        type(a, R.id.feedbackEt, "Hello");
        click(a, R.id.submitBtn);
        idleUntil(() -> dialogText(R.id.txt_message) != null);
        assertEquals("User not found.", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        assertFalse(a.isFinishing());
    }
}
