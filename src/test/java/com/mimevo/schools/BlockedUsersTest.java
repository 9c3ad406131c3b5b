/*
 * Checks the blocked users screen, reached from hub tab 10, against block lists written straight
 * into the backend's user records. The first test blocks two users for the signed-in user. It
 * opens a profile from a row, then unblocks both users through the confirm dialog. After each step
 * it checks the list, the empty state and the stored block set. The second test starts with no
 * blocks and checks the empty text, then that a pull-to-refresh without a connection stops the
 * spinner.
 */
package com.mimevo.schools;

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

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.Settings.blocked_user.Blocked_Users;
import com.mimevo.Activities.UserAndChat.other_user.OtherUsersProfile;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 71: the blocked users list, unblocking from it. */
@RunWith(RobolectricTestRunner.class)
public class BlockedUsersTest {

    @Test
    public void blockedUsersAreListedAndCanBeUnblocked() {
        Store.User a1 = Fixture.login("Lou", "Reyes", 2);
        Store.User a2 = Fixture.login("Max", "Stone", 2);
        // Ned is logged in last, so his is the blocked set edited below and listed by the screen.
        Store.User me = Fixture.login("Ned", "Troy", 3);
        // The block list is changed directly on the stored user, with no request through the app.
        me.blocked.add(a1.id);
        me.blocked.add(a2.id);
        MainActivity hub = Fixture.hub(10);
        click(hub, R.id.tv_blocked_users);
        Intent next = started(hub);
        assertEquals(Blocked_Users.class.getName(), next.getComponent().getClassName());
        Blocked_Users a = launch(Blocked_Users.class, next);
        RecyclerView rv = a.findViewById(R.id.rv_blocked_users);
        // The rows arrive asynchronously, so the test waits for both of them before reading names.
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Lou Reyes", "Max Stone"), Fixture.texts(rv, R.id.tv_name));

        // Tapping the row body of Max opens his profile, with a2.id passed as a string "user_id"
        // extra.
        Fixture.rows(rv).get(1).performClick();
        Intent profile = started(a);
        assertEquals(OtherUsersProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(a2.id), profile.getStringExtra("user_id"));

        // Unblocking from row 0 (Lou) asks for confirmation first. Confirming removes Lou from
        // both the list and me.blocked.
        Fixture.rows(rv).get(0).findViewById(R.id.tv_unblock).performClick();
        assertEquals("Do you really want to unblock this user?", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Max Stone"), Fixture.texts(rv, R.id.tv_name));
        assertEquals(Arrays.asList(a2.id), Arrays.asList(me.blocked.toArray()));

        Fixture.rows(rv).get(0).findViewById(R.id.tv_unblock).performClick();
        clickDialog(R.id.btn_submit);
        // Once the last user is unblocked, the no_data text is shown, the list itself is hidden
        // and the stored set is empty.
        idleUntil(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rv.getVisibility());
        assertTrue(me.blocked.isEmpty());
    }

    @Test
    public void noBlockedUsersShowsTheEmptyText() {
        Fixture.login("Oli", "Vance", 2);
        // Launched directly, without going through the hub, because only the empty state matters
        // here.
        Blocked_Users a = launch(Blocked_Users.class);
        idleUntil(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("You have not blocked anyone.", Fixture.text(a, R.id.no_data));

        // Pulled down with no connection: the spinner stops.
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout);
        // The spinner is set by hand to stand for a pull. The network is removed only after the
        // first load, so only onRefresh sees the offline state and must turn the spinner off.
        swipe.setRefreshing(true);
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.onRefresh();
        assertFalse(swipe.isRefreshing());
    }
}
