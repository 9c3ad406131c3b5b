/*
 * Opens a school's detail page with the extras a Most Loved row sends, then checks its counts, the
 * screens its counters start, commenting, and the donor and member lists. Each test creates its
 * own school through Fixture, so counts start from zero despite the shared store. open() waits for
 * the name to load, and count() reads the number from a counter's text.
 */
package com.mimevo.schools;

import static com.mimevo.TestSupport.click;
import static com.mimevo.TestSupport.dialogText;
import static com.mimevo.TestSupport.idleUntil;
import static com.mimevo.TestSupport.launch;
import static com.mimevo.TestSupport.started;
import static com.mimevo.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mimevo.Activities.HBCUDetail.DonatedBy_Favorites;
import com.mimevo.Activities.HBCUDetail.HBCUDetails;
import com.mimevo.Activities.Settings.MyFavouriteHbcus;
import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.Activities.UserAndChat.chat.adapters.ChatWindowAdapter;
import com.mimevo.R;
import com.mimevo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 21-23: an HBCU's page, commenting on it, and who favourited or donated. */
@RunWith(RobolectricTestRunner.class)
public class HbcuDetailsTest {

    /** The page as a Most Loved row opens it. */
    private HBCUDetails open(Store.Hbcu h, int ranking) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HBCUDetails.class).putExtra("hbcu_id", String.valueOf(h.id))
                .putExtra("title", h.title).putExtra("id", String.valueOf(h.id)).putExtra("logo", h.logo).putExtra("ranking", ranking);
        HBCUDetails a = launch(HBCUDetails.class, i);
        // The name is filled in once details load, so a non-empty name means the counters can be
        // read.
        idleUntil(() -> Fixture.text(a, R.id.nameTv).length() > 0);
        return a;
    }

    private static String count(HBCUDetails a, int id) {
        // A counter holds its number on the first line, so the text is cut at the first line
        // break.
        return Fixture.text(a, id).split("\n")[0];
    }

    @Test
    public void thePageShowsTheSchoolAndOpensItsChatAndFavourites() {
        Store.User me = Fixture.login("Ola", "Grant", 2);
        Store.Hbcu h = Fixture.school("Bayside State University");
        // Two gifts from one donor: 12.5 + 7.5 = 20 shows as "$20.00", while the donor count stays
        // 1.
        Fixture.donate(me, h, 12.5);
        Fixture.donate(me, h, 7.5);
        HBCUDetails a = open(h, 2);
        assertEquals("Bayside State University", Fixture.text(a, R.id.nameTv));
        // The ranking is passed zero-based, so 2 shows as #3.
        assertEquals("Ranking #3", Fixture.text(a, R.id.rankingTv));
        assertEquals("$20.00", Fixture.text(a, R.id.tv_total_donation));
        assertEquals("1", count(a, R.id.tv_donated_by_count));
        // No user has this new school among their favourites.
        assertEquals("0", count(a, R.id.tv_favourite_count));
        // Fixture.school gives each school two slider images.
        assertEquals(2, ((ViewPager2) a.findViewById(R.id.viewPagerImageSilder)).getAdapter().getItemCount());

        click(a, R.id.tv_comment_count);
        Intent chat = started(a);
        assertEquals(ChatWindow.class.getName(), chat.getComponent().getClassName());
        // The comment counter opens the school's chat with type "HBCU", addressed to the school's
        // id.
        assertEquals("HBCU", chat.getStringExtra("type"));
        assertEquals(String.valueOf(h.id), chat.getStringExtra("to_id"));

        click(a, R.id.tv_donate);
        Intent fav = started(a);
        assertEquals(MyFavouriteHbcus.class.getName(), fav.getComponent().getClassName());
        // The donate button leads to the favourites list with back = 3, unlike the 1 that Settings
        // sends.
        assertEquals(3, fav.getIntExtra("back", 0));
    }

    @Test
    public void aCommentIsSavedAndCounted() {
        Store.User me = Fixture.login("Pat", "Ruiz", 2);
        Store.Hbcu h = Fixture.school("Lakeview College");
        HBCUDetails a = open(h, 0);
        assertEquals("0", count(a, R.id.tv_comment_count));
        // The surrounding spaces are trimmed before saving, as the chat text checked below shows.
        type(a, R.id.et_message, "  Proud alum!  ");
        click(a, R.id.iv_send_message);
        idleUntil(() -> count(a, R.id.tv_comment_count).equals("1"));
        assertEquals("1", count(a, R.id.tv_comment_count));
        assertEquals("Your comment has successfully been saved.", dialogText(R.id.txt_message));
        assertEquals("", Fixture.text(a, R.id.et_message));

        // The count opens the school's chat, which holds the comment as Pat's message.
        click(a, R.id.tv_comment_count);
        ChatWindow w = launch(ChatWindow.class, started(a));
        RecyclerView rv = w.findViewById(R.id.rv_chat);
        // The chat holds two entries and the comment is at position 1. It is scrolled into view so
        // its row is bound before it is read.
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        rv.scrollToPosition(1);
        idleUntil(() -> rv.getLayoutManager().findViewByPosition(1) != null);
        assertEquals("Proud alum!", ((TextView) rv.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_message)).getText().toString());
        assertEquals(String.valueOf(me.id), ((ChatWindowAdapter) rv.getAdapter()).getChatList().get(1).getUser_id());

        // A message sent in the chat is counted as well.
        type(w, R.id.et_message, "Homecoming 2026 was the best");
        click(w, R.id.btn_send);
        idleUntil(() -> rv.getAdapter().getItemCount() == 3);
        // A fresh page load counts the chat message too, so the count becomes 2.
        assertEquals("2", count(open(h, 0), R.id.tv_comment_count));
    }

    @Test
    public void anEmptyCommentIsRefused() {
        Fixture.login("Ivy", "Lane", 2);
        Store.Hbcu h = Fixture.school("Riverside A&M");
        HBCUDetails a = open(h, 0);
        type(a, R.id.et_message, "   ");
        click(a, R.id.iv_send_message);
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        // No comment under this school's community key reached the store.
        assertTrue(Fixture.store().comments.stream().noneMatch(x -> x.community.equals("hbcu:" + h.id)));
    }

    @Test
    public void donorsAreListedWithAmountsAndAnonymousDonorsHidden() {
        Store.Hbcu h = Fixture.school("Harbor City University");
        Store.User hidden = Fixture.login("Quinn", "Secret", 2);
        // Marked anonymous after login, so the donor list must hide the name but still show the
        // amount.
        hidden.anonymous = "1";
        Fixture.donate(hidden, h, 40);
        // This donor has the new school as a favourite, so they are the only one among its
        // members.
        Store.User named = Fixture.login("Rae", "Open", h.id);
        Fixture.donate(named, h, 15);
        Fixture.donate(named, h, 10);
        HBCUDetails a = open(h, 0);

        click(a, R.id.tv_donated_by_count);
        Intent next = started(a);
        // Type 1 selects the donor list; the favourites counter opens the same screen.
        assertEquals(1, next.getIntExtra("type", -1));
        DonatedBy_Favorites list = launch(DonatedBy_Favorites.class, next);
        RecyclerView rv = list.findViewById(R.id.commentList);
        idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Anonymous Donor", "Rae Open"), Fixture.texts(rv, R.id.tv_name));
        // Amounts are totalled per donor: 15 + 10 gives "$25.00".
        assertEquals(Arrays.asList("$40.00", "$25.00"), Fixture.texts(rv, R.id.tv_amount));

        click(a, R.id.tv_favourite_count);
        DonatedBy_Favorites members = launch(DonatedBy_Favorites.class, started(a));
        RecyclerView mrv = members.findViewById(R.id.commentList);
        idleUntil(() -> mrv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Rae Open"), Fixture.texts(mrv, R.id.tv_name));
        // Member rows hide the amount, which texts() reports as null.
        assertEquals(Arrays.asList((String) null), Fixture.texts(mrv, R.id.tv_amount));
    }

    @Test
    public void aSchoolNobodyBackedInvitesTheFirstGift() {
        Fixture.login("Sol", "Day", 2);
        Store.Hbcu h = Fixture.school("Quiet Hills College");
        HBCUDetails a = open(h, 0);
        click(a, R.id.tv_donated_by_count);
        // With no donations the donor counter starts nothing and shows a dialog, while the
        // favourites counter still opens its list with an empty message.
        assertNull(started(a));
        assertEquals("No one has donated to this HBCU yet, be the first one to donate", dialogText(R.id.txt_message));

        click(a, R.id.tv_favourite_count);
        DonatedBy_Favorites members = launch(DonatedBy_Favorites.class, started(a));
        idleUntil(() -> members.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals("Be the first to favorite this school!", Fixture.text(members, R.id.noData));
    }
}
