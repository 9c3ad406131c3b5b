/*
 * Feeds data messages into MyFirebaseMessagingService and checks which notification it posts and
 * what its tap opens. deliver builds a RemoteMessage from key/value pairs, hands it to a service
 * created by Robolectric and then settles. shown reads the newest notification the manager's
 * shadow recorded, and tap reads the intent saved in its content PendingIntent. setUp resets
 * Firebase, starts the backend, signs in user 360 and takes the NotificationManager. Tests call
 * cancelAll between cases so that shown sees only the latest notification.
 */
package com.mimevo.chat;

import static com.mimevo.TestSupport.*;
import static com.mimevo.chat.ChatTest.chat;
import static com.mimevo.chat.ChatTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.Notifications.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Jobs 72-74: push messages turned into notifications, and where their taps lead. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Read through its Robolectric shadow, which keeps every posted notification in order.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        FirebaseDatabase.resetForTests();
        backend();
        Chat.signIn(360);
        notifications = (NotificationManager) Chat.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message to the app's messaging service, as FCM does. */
    private static void deliver(String... keyValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app");
        // Arguments alternate key and value, so callers must pass an even count.
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        // Calls onMessageReceived directly on a freshly set-up service, the entry point FCM would
        // use.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message.build());
        Chat.settle();
    }

    /**
     * A post notification for group chat 2 from user 362; status "0" is a normal chat and "1" a
     * muted one, which decides sound and vibration.
     */
    private static void post(String status) {
        deliver("action", "Add Post", "title", "Howard University", "type", "HBCU", "to_id", "2", "groupName", "Howard University",
                "groupImage", "", "user_id", "362", "name", "Demo", "post_title", "Homecoming is on!", "notification_status", status);
    }

    private Notification shown() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Null when nothing was posted, which is what the silent cases assert.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private static Intent tap(Notification n) {
        // The intent the notification would fire when tapped.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void postNotificationOpensTheChat() {
        post("0");
        Notification n = shown();
        assertEquals("Homecoming is on!", shadowOf(n).getContentText());
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        Intent chat = tap(n);
        assertEquals(ChatWindow.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("to_id"));
        assertEquals("HBCU", chat.getStringExtra("type"));
        // back=1 marks the chat as opened from a notification, which is why Back below starts
        // MainActivity and finishes the chat.
        assertEquals(1, chat.getIntExtra("back", 0));
        // A chat_notification_action broadcast is also sent, and it is the last one recorded.
        List<Intent> sent = shadowOf(Chat.app()).getBroadcastIntents();
        assertEquals("chat_notification_action", sent.get(sent.size() - 1).getAction());

        // opened from the notification, Back leads home
        ChatWindow w = open(chat);
        w.onBackPressed();
        Intent home = started(w);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(w.isFinishing());
    }

    @Test
    public void mutedOrOpenChatStaysSilent() {
        post("1"); // a muted chat: the server sends status 1
        assertEquals(0, shown().defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        notifications.cancelAll();

        // With group chat 2 on screen, a post for that chat shows nothing, while a Delete Post
        // message for user 362's personal chat still notifies.
        open(chat("HBCU", "2", "Howard University"));
        post("0");
        assertNull(shown());
        deliver("action", "Delete Post", "type", "Personal", "user_id", "362", "name", "Demo", "image", "", "post_title", "", "notification_status", "0");
        assertEquals("362", tap(shown()).getStringExtra("to_id")); // another chat still notifies

        // its tap reaches the chat on top, which gives way to the chat named
        ActivityController<ChatWindow> top = Robolectric.buildActivity(ChatWindow.class, chat("HBCU", "2", "Howard University")).setup();
        // Handing the tap to an already running ChatWindow for another chat finishes it and starts
        // the chat named in to_id.
        top.newIntent(tap(shown()));
        assertTrue(top.get().isFinishing());
        assertEquals("362", started(top.get()).getStringExtra("to_id"));
    }

    @Test
    public void referralCustomAndGroupChatOpenTheApp() {
        // referral and Custom both tap through to MainActivity, and Custom's message becomes the
        // content text.
        deliver("action", "referral", "title", "Welcome", "message", "Your friend joined");
        assertEquals(MainActivity.class.getName(), tap(shown()).getComponent().getClassName());
        notifications.cancelAll();
        deliver("action", "Custom", "title", "News", "message", "Giving Tuesday is near");
        assertEquals("Giving Tuesday is near", shadowOf(shown()).getContentText());
        assertEquals(MainActivity.class.getName(), tap(shown()).getComponent().getClassName());
        notifications.cancelAll();
        // A GroupChat message whose userId is the signed-in 360 posts nothing; from anyone else it
        // notifies and opens MainActivity.
        deliver("action", "GroupChat", "title", "Howard", "body", "Hi", "subtitle", "Howard University", "userId", "360");
        assertNull(shown()); // the user's own group message
        deliver("action", "GroupChat", "title", "Howard", "body", "Hi", "subtitle", "Howard University", "userId", "362");
        assertEquals(MainActivity.class.getName(), tap(shown()).getComponent().getClassName());
    }

    @Test
    public void updateNowOpensTheStorePage() {
        // The action text becomes the title, and the tap is an ACTION_VIEW intent for the app's
        // store page.
        deliver("action", "Update now", "message", "A new version is out.");
        Notification n = shown();
        assertEquals("Update now", shadowOf(n).getContentTitle());
        Intent store = tap(n);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.mimevo", store.getDataString());
    }
}
