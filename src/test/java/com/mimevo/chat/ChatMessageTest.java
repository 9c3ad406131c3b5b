/*
 * Robolectric tests of message actions in one group chat. They cover likes and the list of who
 * liked a post, per-user reactions, editing, quoting and deleting through a row's menu, and media
 * rows opening ViewMedia or the audio dialog. Each test resets the database and backend, then
 * signs users in one after another with Chat.signIn. Messages are posted through ChatWindow or
 * written straight to the database. Each test checks both the stored nodes and the rendered rows.
 * Row 0 of the chat list is the day header, so the first message is at row 1.
 */
package com.mimevo.chat;

import static com.mimevo.TestSupport.*;
import static com.mimevo.chat.ChatTest.chat;
import static com.mimevo.chat.ChatTest.open;
import static com.mimevo.chat.ChatTest.send;
import static com.mimevo.chat.ChatTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.mimevo.Activities.UserAndChat.chat.AllLikedPersons;
import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.Activities.UserAndChat.chat.ViewMedia;
import com.mimevo.R;
import com.mimevo.Retrofit.RetrofitInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/** Jobs 65-67: likes and reactions, editing, deleting and quoting, media. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {
    /**
     * Database path of the group chat that howard() opens, with type HBCU and to_id "2".
     */
    private static final String HOWARD = "GroupChats/2";

    @Before
    public void setUp() {
        // Runs before every test; the exact child counts asserted below rely on no messages being
        // left from earlier tests.
        FirebaseDatabase.resetForTests();
        backend();
    }

    private static ChatWindow howard() {
        return open(chat("HBCU", "2", "Howard University"));
    }

    private static RecyclerView rows(ChatWindow w) {
        return w.findViewById(R.id.rv_chat);
    }

    @Test
    public void likeShowsWhoLikedAndReactToggles() {
        // User 362 posts and user 360 then likes it, so the post is another user's message at row
        // 1 of the second window.
        Chat.signIn(362);
        send(howard(), "Homecoming is on!");
        String postId = Chat.onlyMessage(HOWARD).getKey();
        Chat.signIn(360);
        ChatWindow w = howard();
        RecyclerView rv = rows(w);
        Chat.row(rv, 1, R.id.iv_like).performClick();
        Chat.settle();
        // A like is stored under the post as likes/<user id>.
        assertTrue(Chat.db(HOWARD + "/" + postId + "/likes/360").exists());
        assertEquals("1 Like", text(rv, 1, R.id.tv_count));
        Chat.row(rv, 1, R.id.tv_count).performClick();
        assertEquals(View.VISIBLE, Chat.row(rv, 1, R.id.cv_liked_persons).getVisibility());
        assertEquals("You", text((RecyclerView) Chat.row(rv, 1, R.id.rv_person_like), 0, R.id.tv_name));

        // who liked it, as the server lists them
        AllLikedPersons all = launch(AllLikedPersons.class, new Intent(Chat.app(), AllLikedPersons.class).putExtra(AllLikedPersons.KEY_POST_ID, postId));
        RecyclerView likers = all.findViewById(R.id.rv_liked_persons);
        idleUntil(() -> likers.getAdapter().getItemCount() == 1);
        assertEquals("Ava Johnson", text(likers, 0, R.id.tv_name));
        // Every call on the proxy goes to the real all_liked_persons with an empty post id. The
        // refresh therefore gets the server's error response, and the rows from the first load
        // must stay visible with the empty view hidden.
        RetrofitInterface real = all.api; // the next load gets the server's error flag: the rows stay
        all.api = (RetrofitInterface) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RetrofitInterface.class},
                (proxy, m, args) -> real.all_liked_persons("", 1));
        all.onRefresh();
        // The refresh indicator turning off marks that the failing load has finished.
        idleUntil(() -> !((SwipeRefreshLayout) all.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(View.VISIBLE, likers.getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.no_data).getVisibility());

        // A second tap on the like icon removes the like. Because it was the only one, the whole
        // likes node disappears and the count reads "0 Likes".
        Chat.row(rv, 1, R.id.iv_like).performClick();
        Chat.settle();
        assertFalse(Chat.db(HOWARD + "/" + postId + "/likes").exists());
        assertEquals("0 Likes", text(rv, 1, R.id.tv_count));

        react(rv, 1, 0); // "haha"
        assertEquals("haha", Chat.db(HOWARD + "/" + postId + "/reaction_list/0/name").getValue());
        assertEquals("360", Chat.db(HOWARD + "/" + postId + "/reaction_list/0/id").getValue());
        assertEquals(1, ((RecyclerView) Chat.row(rv, 1, R.id.reactionsRv)).getAdapter().getItemCount());
        // Tapping the same reaction again removes the entry, and with it the now empty
        // reaction_list node.
        react(rv, 1, 0); // the same reaction again takes it off
        assertFalse(Chat.db(HOWARD + "/" + postId + "/reaction_list").exists());
        assertEquals(0, ((RecyclerView) Chat.row(rv, 1, R.id.reactionsRv)).getAdapter().getItemCount());
    }

    @Test
    public void aTapTakesOffOnlyTheUsersOwnReaction() {
        Chat.signIn(362);
        send(howard(), "Homecoming is on!");
        String list = HOWARD + "/" + Chat.onlyMessage(HOWARD).getKey() + "/reaction_list";
        Chat.signIn(360);
        react(rows(howard()), 1, 2); // Ava: "love"
        Chat.signIn(362);
        RecyclerView rv = rows(howard());
        react(rv, 1, 4); // Demo: "wow"
        react(rv, 1, 2); // Demo: "love", beside Ava's
        assertEquals(3, Chat.db(list).getChildrenCount());
        react(rv, 1, 2); // Demo takes off his own "love" only
        assertEquals(2, Chat.db(list).getChildrenCount());
        assertEquals("360", Chat.db(list + "/0/id").getValue());
        assertEquals("love", Chat.db(list + "/0/name").getValue());
        assertEquals("362", Chat.db(list + "/1/id").getValue());
        assertEquals("wow", Chat.db(list + "/1/name").getValue());
    }

    /** Presses the row's reaction icon and taps reaction i in the popup. */
    private static void react(RecyclerView rv, int row, int i) {
        // A synthetic ACTION_DOWN at (5, 5), stamped with the current uptime, is dispatched to the
        // reaction icon. The popup it opens is then read as the application's latest popup window.
        long now = SystemClock.uptimeMillis();
        Chat.row(rv, row, R.id.reactionsImg).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        PopupWindow popup = shadowOf(Chat.app()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(i).performClick();
        Chat.settle();
    }

    /** Opens the row's message menu and picks the item; false when the menu does not offer it. */
    private static boolean menu(RecyclerView rv, int row, int item) {
        Chat.row(rv, row, R.id.moreOption).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Items the message does not allow are still in the menu but hidden, so the helper checks
        // visibility rather than null.
        MenuItem choice = popup.getMenu().findItem(item);
        if (!choice.isVisible()) return false;
        // The menu's click listener is called directly with the item, just as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(choice);
        Chat.settle();
        return true;
    }

    @Test
    public void editQuoteAndDeleteOwnMessages() {
        // User 362 posts first and 360 second, so row 1 is the other user's message and row 2 is
        // 360's own.
        Chat.signIn(362);
        send(howard(), "Welcome all");
        Chat.signIn(360);
        ChatWindow w = howard();
        send(w, "Se you there");
        RecyclerView rv = rows(w);
        TextView input = w.findViewById(R.id.et_message);
        assertFalse(menu(rv, 1, R.id.edit)); // not on Demo's message
        assertFalse(menu(rv, 1, R.id.delete));

        assertTrue(menu(rv, 2, R.id.edit));
        assertEquals("Se you there", input.getText().toString());
        // Sending after Edit replaces the text of the existing message. The chat still holds two
        // messages afterwards.
        send(w, "See you there");
        assertEquals(2, Chat.db(HOWARD).getChildrenCount());
        assertEquals("See you there", text(rv, 2, R.id.tv_message));

        assertTrue(menu(rv, 1, R.id.quote));
        String quote = input.getText().toString();
        // Quote fills the input with the quoted author followed by the message in double quotes.
        // The quote is sent as a new, third message.
        assertTrue(quote, quote.startsWith("Demo (") && quote.contains("\"Welcome all\""));
        send(w, quote.trim() + " Thanks!");
        assertEquals(3, Chat.db(HOWARD).getChildrenCount());

        String seeYou = null;
        // Push keys are generated, so the edited message's key is found by its text.
        for (DataSnapshot m : Chat.db(HOWARD).getChildren()) if ("See you there".equals(m.child("message").getValue())) seeYou = m.getKey();
        assertTrue(menu(rv, 2, R.id.delete));
        assertFalse(Chat.db(HOWARD + "/" + seeYou).exists());
        // After deleting the edited message, the list holds the header, 362's message and the
        // quote.
        assertEquals(3, rv.getAdapter().getItemCount()); // header, Demo's, the quote
    }

    /**
     * Writes a media message from user 362 straight into the chat, with an empty text and the
     * duration in seconds. Keys from push() sort by creation time, so rows appear in posting
     * order.
     */
    private static void postMedia(String type, String url, double seconds) {
        Map<String, Object> m = new HashMap<>();
        m.put("user_id", "362");
        m.put("first_name", "Demo");
        m.put("message", "");
        m.put("media_type", type);
        m.put("post_media", url);
        m.put("media_duration", seconds);
        m.put("date_created", System.currentTimeMillis());
        FirebaseDatabase.getInstance().getReference(HOWARD).push().setValue(m);
    }

    @Test
    public void mediaOpensInViewMediaAndTheAudioPlayer() {
        // Media URLs are built from the backend base URL with "api/" taken out.
        String host = backend().baseUrl().replace("api/", "");
        postMedia("image", host + "uploads/hbcu/2.png", 0);
        postMedia("video", host + "uploads/chat/clip.mp4", 0);
        // 75 seconds is 1 minute and 15 seconds, which both the row and the player show as
        // "01:15".
        postMedia("audio", host + "uploads/chat/voice.mp3", 75.0);
        Chat.signIn(360);
        ChatWindow w = howard();
        RecyclerView rv = rows(w);
        // Rows 1 to 3 are the image, video and audio posts, in the order they were pushed.
        Chat.row(rv, 1, R.id.iv_media_image).performClick();
        Intent image = started(w);
        assertEquals(ViewMedia.class.getName(), image.getComponent().getClassName());
        assertEquals("image", image.getStringExtra(ViewMedia.KEY_MEDIA_TYPE));
        ViewMedia view = launch(ViewMedia.class, image);
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_media_image).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.cl_video_view).getVisibility());

        Chat.row(rv, 2, R.id.iv_play_video).performClick();
        Intent video = started(w);
        assertEquals(host + "uploads/chat/clip.mp4", video.getStringExtra(ViewMedia.KEY_MEDIA_URL));
        view = launch(ViewMedia.class, video);
        Chat.settle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.cl_video_view).getVisibility());
        // With a hidden progress bar and no toast, the video reached its ready state.
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility()); // ready
        assertNull(ShadowToast.getTextOfLatestToast());

        // An empty media URL makes playback fail, which ViewMedia reports as a toast starting
        // "Error: ".
        launch(ViewMedia.class, new Intent(video).putExtra(ViewMedia.KEY_MEDIA_URL, ""));
        Chat.settle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));

        // From here on the device stays offline: ViewMedia only toasts NO_INTERNET, while the
        // audio row still shows the duration stored in the message.
        Chat.offline();
        launch(ViewMedia.class, video);
        assertEquals(w.getString(R.string.NO_INTERNET), ShadowToast.getTextOfLatestToast());

        assertEquals("01:15", text(rv, 3, R.id.tv_audio_time_duration));
        // EMULATE makes each shadow player respond to calls in the wrong state as a real player
        // would. It is set before the tap so that it applies to the player the dialog creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)); // as a device
        Chat.row(rv, 3, R.id.iv_audio_play).performClick();
        assertEquals("Posted by: Demo", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("01:15", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_total_time_duration)).getText().toString());
        // The voice URL is registered with 75000 ms of media and no prepare delay; without it the
        // shadow player has no media for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host + "uploads/chat/voice.mp3"), new ShadowMediaPlayer.MediaInfo(75000, 0));
        View play = ShadowDialog.getLatestDialog().findViewById(R.id.iv_audio_play);
        play.performClick();
        Chat.settle();
        // After the play-then-pause sequence, the play icon must be showing and the progress view
        // hidden.
        play.performClick(); // playing: a second tap pauses
        Chat.settle();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.progress).getVisibility());
    }
}
