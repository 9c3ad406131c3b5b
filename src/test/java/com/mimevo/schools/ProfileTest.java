/*
 * Checks another member's profile screen and the full awards grid under Robolectric, seeding the
 * shared Store directly before each screen starts. Each test logs in the profile's owner first and
 * the viewer last, so the later login is the signed-in member whose view and block list are
 * checked. The open helper waits for the loader to go before any assertion, and the grid tests
 * wait on the adapter's count, so every check sees loaded data. The art test skips the server and
 * binds TrophyAdapter rows itself.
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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.Activities.UserAndChat.other_user.AllTrophiesNMedals;
import com.mimevo.Activities.UserAndChat.other_user.OtherUsersProfile;
import com.mimevo.Activities.UserAndChat.other_user.TrophyAdapter;
import com.mimevo.Activities.UserAndChat.other_user.TrophyModel;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Jobs 68-70: another user's profile, their trophies and medals, blocking and unblocking them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** The profile as a members row opens it. */
    private static OtherUsersProfile open(Store.User who) {
        // The id is passed as a String, not an int, under the "user_id" extra.
        OtherUsersProfile a = launch(OtherUsersProfile.class, new Intent(RuntimeEnvironment.getApplication(), OtherUsersProfile.class)
                .putExtra("user_id", String.valueOf(who.id)));
        // The data arrives asynchronously, so returning before the loader is GONE would let
        // assertions run against an empty screen.
        idleUntil(() -> a.findViewById(R.id.loader).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void aProfileShowsNameSchoolsAndMedalsAndOpensAPersonalChat() {
        // Morehouse (4) leads the seeded donation challenges, so its fans hold medals.
        Store.User other = Fixture.login("Cal", "Penn", 4, 2);
        // Logged in last, this member is the viewer, so the profile belongs to someone else and
        // offers both chat and block.
        Fixture.login("Dee", "Ward", 3);
        OtherUsersProfile a = open(other);
        assertEquals("Cal Penn", Fixture.text(a, R.id.tv_name));
        assertEquals(Arrays.asList("Morehouse College", "Howard University"), Fixture.texts(a.findViewById(R.id.rv_hbcu), R.id.tv_name));
        RecyclerView trophies = a.findViewById(R.id.rv_trophies);
        // The seeded challenges give at least two awards, and the next line requires that count to
        // leave the See-all link hidden, unlike the five-award test.
        assertTrue(trophies.getAdapter().getItemCount() >= 2);
        assertEquals(View.GONE, a.findViewById(R.id.tv_see_all_trophies).getVisibility());
        assertEquals("Block User", Fixture.text(a, R.id.tv_block_user));

        // The chat intent carries type "Personal", the other member's id as to_id and the full
        // name as title.
        click(a, R.id.iv_chat);
        Intent chat = started(a);
        assertEquals(ChatWindow.class.getName(), chat.getComponent().getClassName());
        assertEquals("Personal", chat.getStringExtra("type"));
        assertEquals(String.valueOf(other.id), chat.getStringExtra("to_id"));
        assertEquals("Cal Penn", chat.getStringExtra("title"));
    }

    @Test
    public void onesOwnProfileOffersNeitherChatNorBlock() {
        // With only one login, the viewer and the profile are the same member, so chat and block
        // are both hidden.
        Store.User me = Fixture.login("Eve", "Moor", 2);
        OtherUsersProfile a = open(me);
        assertEquals("Eve Moor", Fixture.text(a, R.id.tv_name));
        assertEquals(View.GONE, a.findViewById(R.id.iv_chat).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_block_user).getVisibility());
    }

    @Test
    public void fiveOrMoreAwardsOpenTheFullGrid() {
        Store.User other = Fixture.login("Fay", "Hale", 4);
        Store s = Fixture.store();
        // Holds the store's lock while it is edited, as every direct edit in these tests does, so
        // nextId and the list change happen together.
        synchronized (s) {
            // One proof with a photo for every seeded challenge gives this member five or more
            // awards. The exact count depends on how many challenges are seeded, so it is read
            // back as shown rather than hard-coded.
            for (Store.Challenge c : s.challenges) {
                Store.Proof p = new Store.Proof();
                p.id = s.nextId();
                p.challengeId = c.id;
                p.userId = other.id;
                p.photo = "uploads/proof/x.jpg";
                s.proofs.add(p);
            }
        }
        Fixture.login("Gus", "Vale", 3);
        OtherUsersProfile a = open(other);
        int shown = ((RecyclerView) a.findViewById(R.id.rv_trophies)).getAdapter().getItemCount();
        assertTrue(shown >= 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_see_all_trophies).getVisibility());
        click(a, R.id.tv_see_all_trophies);
        Intent next = started(a);
        assertEquals(AllTrophiesNMedals.class.getName(), next.getComponent().getClassName());
        AllTrophiesNMedals all = launch(AllTrophiesNMedals.class, next);
        RecyclerView grid = all.findViewById(R.id.rv_trophies_medals);
        // The grid loads on its own, and a count equal to the profile's shows that both screens
        // list the same awards.
        idleUntil(() -> grid.getAdapter().getItemCount() == shown);
        assertEquals(shown, grid.getAdapter().getItemCount());
        assertTrue(Fixture.texts(grid, R.id.tv_name).contains("Campus Clean-Up"));
    }

    /** A full first page of twenty awards: the end of the grid asks for the next page, which adds none twice. */
    @Test
    public void theNextPageOfAwardsAddsNoneTwice() {
        // No school ids are passed here, so the awards come only from the twenty proofs below.
        Store.User other = Fixture.login("Ivy", "Park");
        Store s = Fixture.store();
        synchronized (s) {
            // Twenty proofs for the same challenge fill exactly one page of twenty, so reaching
            // the end asks for a second page.
            for (int i = 0; i < 20; i++) {
                Store.Proof p = new Store.Proof();
                p.id = s.nextId();
                p.challengeId = s.challenges.get(0).id;
                p.userId = other.id;
                s.proofs.add(p);
            }
        }
        // Opened directly with KEY_USER_ID instead of through the profile, so the test controls
        // the size of the first page.
        AllTrophiesNMedals all = launch(AllTrophiesNMedals.class, new Intent(RuntimeEnvironment.getApplication(), AllTrophiesNMedals.class)
                .putExtra(AllTrophiesNMedals.KEY_USER_ID, String.valueOf(other.id)));
        RecyclerView grid = all.findViewById(R.id.rv_trophies_medals);
        idleUntil(() -> grid.getAdapter().getItemCount() == 20);
        // Scrolling far past the end brings the last row into view, which starts the next-page
        // request and shows load_more_progress.
        grid.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, all.findViewById(R.id.load_more_progress).getVisibility());
        // Once the progress view leaves, the second page has been handled, and a count still at 20
        // means it added none of the first page's awards again.
        idleUntil(() -> all.findViewById(R.id.load_more_progress).getVisibility() != View.VISIBLE);
        assertEquals(20, grid.getAdapter().getItemCount());
    }

    /** A gold trophy shows gold art and a bronze one bronze, in the medals' colours. */
    @Test
    public void trophyArtMatchesItsPrize() throws Exception {
        // The asserts depend on this order: index 0 is the gold trophy, 1 the bronze trophy, 2 the
        // gold medal and 3 the bronze medal.
        ArrayList<TrophyModel> awards = new ArrayList<>();
        for (String type : new String[]{"trophy", "medal"})
            for (String prize : new String[]{"gold", "bronze"}) {
                TrophyModel t = new TrophyModel();
                t.setType(type);
                t.setPrize(prize);
                t.setTitle(prize + " " + type);
                t.setAdapterType(1);
                awards.add(t);
            }
        // The adapter is bound in a bare RecyclerView, with no screen or server, so only
        // TrophyAdapter chooses the art.
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        rv.setAdapter(new TrophyAdapter(RuntimeEnvironment.getApplication(), awards));
        List<View> rows = Fixture.rows(rv);
        int[] colour = new int[awards.size()];
        for (int i = 0; i < awards.size(); i++) {
            // The ImageView's shadow gives the resource id its drawable was made from, and that
            // raw resource is decoded with ImageIO. ImageIO.read returns null for formats it
            // cannot decode, so this needs raster art such as PNG.
            int res = shadowOf(((ImageView) rows.get(i).findViewById(R.id.iv_image)).getDrawable()).getCreatedFromResId();
            BufferedImage art = ImageIO.read(RuntimeEnvironment.getApplication().getResources().openRawResource(res));
            // Only the centre pixel is compared, so two pieces of art agree whenever their colour
            // matches there, even if their shapes differ.
            colour[i] = art.getRGB(art.getWidth() / 2, art.getHeight() / 2);
        }
        // The gold trophy matches the gold medal and the bronze trophy matches the bronze medal,
        // while gold and bronze differ.
        assertEquals(colour[2], colour[0]);
        assertEquals(colour[3], colour[1]);
        assertNotEquals(colour[0], colour[1]);
    }

    @Test
    public void blockingAndUnblockingFlipTheLabelTheChatAndTheServer() {
        Store.User other = Fixture.login("Hal", "Ives", 2);
        Store.User me = Fixture.login("Ida", "Nash", 3);
        OtherUsersProfile a = open(other);
        // Both directions go through a confirmation dialog, and nothing changes until btn_submit
        // is pressed.
        click(a, R.id.tv_block_user);
        assertEquals("Do you really want to block this user?", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        // The label flips only after the server answers, so waiting on it and then reading
        // me.blocked checks both the screen and the server.
        idleUntil(() -> Fixture.text(a, R.id.tv_block_user).equals("Unblock User"));
        assertTrue(me.blocked.contains(other.id));
        assertEquals(View.GONE, a.findViewById(R.id.iv_chat).getVisibility());

        click(a, R.id.tv_block_user);
        assertEquals("Do you really want to unblock this user?", dialogText(R.id.txt_message));
        clickDialog(R.id.btn_submit);
        idleUntil(() -> Fixture.text(a, R.id.tv_block_user).equals("Block User"));
        assertFalse(me.blocked.contains(other.id));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_chat).getVisibility());
    }

    @Test
    public void aBlockedUsersProfileOpensWithUnblockAndNoChat() {
        Store.User other = Fixture.login("Jon", "Oak", 2);
        Store.User me = Fixture.login("Kim", "Pike", 3);
        // The block is written into the store before the screen opens, so the first load must
        // already reflect it.
        me.blocked.add(other.id);
        OtherUsersProfile a = open(other);
        assertEquals("Unblock User", Fixture.text(a, R.id.tv_block_user));
        assertEquals(View.GONE, a.findViewById(R.id.iv_chat).getVisibility());
    }
}
