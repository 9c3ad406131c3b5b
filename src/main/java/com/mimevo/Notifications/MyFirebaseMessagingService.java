/*
 * Turns incoming Firebase Cloud Messaging data messages into local notifications and in-app
 * broadcasts. onMessageReceived passes each message to four handlers in a fixed order, and each
 * handler acts only when the message's "action" value matches its own keyword, so at most one of
 * them posts for a given message. The handlers share the action, title and message fields. When a
 * message has an "action" key, each handler overwrites these fields; when it has none, they keep
 * the values from the previous message. Chat post events go through checkScreen, which broadcasts
 * first and then decides whether sendNotification should post. Every notification uses channel
 * "channel-01" and id 1, so a new one replaces the one already shown.
 */
package com.mimevo.Notifications;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.UserAndChat.chat.ChatWindow;
import com.mimevo.Fragments.DonateSpareChange;
import com.mimevo.R;
import com.mimevo.Utils.SharedPreference;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Large icon for sendNotification, decoded again on every call.
     */
    Bitmap bitmap;
    /**
     * Shared by all handlers and overwritten only when the data map contains "action". They
     * persist for the life of the service instance between messages.
     */
    String action, title, message;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The handler order matters only because each one writes the shared fields. The action
        // keywords "referral"/"donation"/"Add Post"/"Delete Post", "Update now", "Custom" and
        // "GroupChat" are distinct, so only one branch passes its check.
        Log.e("MSG RECEIVED", remoteMessage.toString());
        setNotification(remoteMessage);
        showNotification(remoteMessage);
        showCustomNotification(remoteMessage);
        showGroupChatNotification(remoteMessage);
    }

    /**
     * Posts a notification that opens the given intent when tapped. notification_status 0 adds the
     * default sound and vibration; any other value leaves them off.
     */
    private void sendNotification(String title, String messageBody, Intent intent, int notification_status) {
        try {
            // If decoding yields null, setLargeIcon receives null and the notification shows no
            // large icon.
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_icon);
        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_icon);
            e.printStackTrace();
        }
        // If the target activity is already at the top of its task it is reused and receives the
        // intent through onNewIntent. If it is lower in the stack, the activities above it are
        // closed instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes intents to the same component share one
        // PendingIntent whose extras are replaced by the latest ones. For example, a second chat
        // notification's to_id overrides the first. FLAG_IMMUTABLE meets the explicit-mutability
        // requirement of Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later drop notifications that have no channel. Recreating an existing
        // channel id is a no-op, so calling this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel Name",
                    NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // On Android 8.0 and later the channel importance, not the builder or defaults, governs
        // sound and heads-up display.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel-01");
        notificationBuilder.setContentIntent(pendingIntent).setContentTitle(title).setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().
                        bigText(messageBody)).setSmallIcon(R.drawable.ic_notify).setLargeIcon(bitmap).
                        setAutoCancel(true).setTicker(messageBody).setWhen(System.currentTimeMillis()).setOngoing(false);

        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Only the "referral" path passes a fixed 0. Chat posts pass the sender's parsed
        // notification_status through checkScreen.
        if (notification_status == 0) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

        }


        // The fixed id 1 matches every other notify call in this service, so only the latest
        // notification stays visible.
        notificationManager.notify(1, notification);
    }

    /**
     * For action "Update now", posts a notification that opens the app's store listing through
     * ACTION_VIEW on a web URL. The local title is not used; the content title is the literal
     * "Update now".
     */
    public void showNotification(RemoteMessage remoteMessage) {
        String title = this.getString(R.string.app_name);
        // Reads "message" rather than "body". A message without that key leaves the text null.
        if (remoteMessage.getData().containsKey("action")) {
            action = remoteMessage.getData().get("action");
            message = remoteMessage.getData().get("message");
        }

        if (action != null && action.equalsIgnoreCase("Update now")) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.mimevo"));
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel-01")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Update now")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setContentText(message);
            // A one-intent task stack launches the store view as the root of a new task rather
            // than on top of the app's back stack.
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
            taskStackBuilder.addNextIntent(intent);

            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            manager.notify(1, builder.build());
        }

    }

    /**
     * For action "Custom", posts the server-supplied title and message and opens MainActivity when
     * tapped.
     */
    public void showCustomNotification(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().containsKey("action")) {
            action = remoteMessage.getData().get("action");
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
        }

        if (action != null && action.equalsIgnoreCase("Custom")) {
            // The tap intent carries no extras. MainActivity opens with no context about the
            // message.
            Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel-01")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setContentText(message);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
            taskStackBuilder.addNextIntent(intent);

            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            manager.notify(1, builder.build());
        }

    }

    /**
     * Same filter and notification as showCustomNotification: action "Custom" shows the data title
     * and message and opens MainActivity.
     */
    public void showUpdateBankNotification(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().containsKey("action")) {
            action = remoteMessage.getData().get("action");
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
        }

        if (action != null && action.equalsIgnoreCase("Custom")) {
            Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel-01")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setContentText(message);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
            taskStackBuilder.addNextIntent(intent);

            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            manager.notify(1, builder.build());
        }

    }

    /**
     * For action "GroupChat", posts a notification whose text is the group name and the message
     * body on two lines.
     */
    public void showGroupChatNotification(RemoteMessage remoteMessage) {
        // Empty defaults let the user id check below run when the message has no "action" key. In
        // that case the action field comes from the previous message.
        String group_name = "";
        String user_id = "";
        if (remoteMessage.getData().containsKey("action")) {
            action = remoteMessage.getData().get("action");
            title = remoteMessage.getData().get("title");
            // Group chat payloads use "body" and "subtitle" where the other handlers read
            // "message".
            message = remoteMessage.getData().get("body");
            group_name = remoteMessage.getData().get("subtitle");
            user_id = remoteMessage.getData().get("userId");
        }

        // The notification is skipped when the sender's userId equals the stored user id. A
        // present "action" key with a missing "userId" key makes user_id null, and equals then
        // throws.
        if (action != null && action.equalsIgnoreCase("GroupChat") && !user_id.equals(SharedPreference.getUserId(getApplicationContext()))) {
            Intent intent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("channel-01", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "channel-01")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(group_name + "\n" + message))
                    .setContentText(group_name + "\n" + message);
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());
            taskStackBuilder.addNextIntent(intent);

            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            manager.notify(1, builder.build());
        }


    }


    /**
     * Handles the account-level actions, and only when a non-empty user id is stored. If there is
     * no "action" key, the title stays as the app name.
     */
    public void setNotification(RemoteMessage remoteMessage) {
        Log.e("okkkkk", remoteMessage.getData().toString());
        String title = this.getString(R.string.app_name);

        if (remoteMessage.getData().containsKey("action")) {
            action = remoteMessage.getData().get("action");
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");

        }
        // Sent only for the "donation" action, and only while DonateSpareChange.screen is true.
        // Otherwise the message is dropped.
        Intent donationIntent = new Intent("donation");


        // With an empty stored user id, every action here is ignored, including the donation
        // broadcast.
        if (action != null && SharedPreference.getUserId(getApplicationContext()).length() > 0) {

            if (action.equalsIgnoreCase("referral")) {
                Intent notificationIntent = new Intent(this, MainActivity.class);
                // Referral notifications always use status 0, so they get the default sound and
                // vibration on versions that honour defaults.
                sendNotification(title, message, notificationIntent, 0);

            } else if (action.equalsIgnoreCase("donation")) {

                if (DonateSpareChange.screen)
                    sendBroadcast(donationIntent);


            } else if (action.equalsIgnoreCase("Add Post")) {

                Log.e("AdddPOSt", action);

                // Integer.parseInt throws NumberFormatException if "notification_status" is
                // missing or not numeric, which ends the handling of this message.
                int notification_status = Integer.parseInt(remoteMessage.getData().get("notification_status"));
                // A missing "type" key makes the equalsIgnoreCase calls below throw
                // NullPointerException.
                String type = remoteMessage.getData().get("type");
                String chat_id = "";
                // Personal chats are keyed by the other user's id, group chats by the group's id.
                // For example, type "Personal" with user_id "15" gives chat_id "15", and type
                // "Group" with to_id "8" gives chat_id "8".
                if (type.equalsIgnoreCase("Personal")) {
                    chat_id = remoteMessage.getData().get("user_id");
                } else {
                    chat_id = remoteMessage.getData().get("to_id");
                }
                String chattitle = "";
                if (type.equalsIgnoreCase("Personal")) {
                    chattitle = remoteMessage.getData().get("name");
                } else {
                    chattitle = remoteMessage.getData().get("groupName");
                }
                String chatimage = "";
                if (type.equalsIgnoreCase("Personal")) {
                    chatimage = remoteMessage.getData().get("image");
                } else {
                    chatimage = remoteMessage.getData().get("groupImage");
                }


                // Opens the matching conversation when the notification is tapped. The title and
                // image come from the person or the group, depending on type.
                Intent chatIntent = new Intent(getApplicationContext(), ChatWindow.class)
                        .putExtra("title", chattitle)
                        .putExtra("image", chatimage)
                        .putExtra("to_id", chat_id)
                        .putExtra("position", 0)
                        .putExtra("back", 1)
                        .putExtra("type", remoteMessage.getData().get("type"));
                // Carries the post details to in-app receivers listening for
                // "chat_notification_action". checkScreen sends it before any mute or screen
                // check.
                Intent broadcastIntent = new Intent("chat_notification_action")
                        .putExtra("to_id", chat_id)
                        .putExtra("action", action)
                        .putExtra("type", remoteMessage.getData().get("type"))
                        .putExtra("post_title", remoteMessage.getData().get("post_title"))
                        .putExtra("post_media", remoteMessage.getData().get("post_media"))
                        .putExtra("name", remoteMessage.getData().get("name"))
                        .putExtra("image", remoteMessage.getData().get("image"))
                        .putExtra("id", remoteMessage.getData().get("id"))
                        .putExtra("media_duration", remoteMessage.getData().get("media_duration"))
                        .putExtra("media_type", remoteMessage.getData().get("media_type"))
                        .putExtra("user_id", remoteMessage.getData().get("user_id"));
                // reaction_type is added only when present, so receivers see no extra at all for
                // plain posts.
                if (remoteMessage.getData().containsKey("reaction_type"))
                    broadcastIntent.putExtra("reaction_type", remoteMessage.getData().get("reaction_type"));

                // The notification text is the post_title value, not the message field.
                checkScreen(SharedPreference.getIsChatScreen(getApplicationContext()), title, remoteMessage.getData().get("post_title"), chat_id, broadcastIntent, chatIntent, notification_status);


            } else if (action.equalsIgnoreCase("Delete Post")) {
                // Same handling as "Add Post". Receivers tell the two apart by the "action" extra,
                // which holds "Delete Post" here.
                int notification_status = Integer.parseInt(remoteMessage.getData().get("notification_status"));

                String type = remoteMessage.getData().get("type");
                String chat_id = "";
                if (type.equalsIgnoreCase("Personal")) {
                    chat_id = remoteMessage.getData().get("user_id");
                } else {
                    chat_id = remoteMessage.getData().get("to_id");
                }
                String chattitle = "";
                if (type.equalsIgnoreCase("Personal")) {
                    chattitle = remoteMessage.getData().get("name");
                } else {
                    chattitle = remoteMessage.getData().get("groupName");
                }
                String chatimage = "";
                if (type.equalsIgnoreCase("Personal")) {
                    chatimage = remoteMessage.getData().get("image");
                } else {
                    chatimage = remoteMessage.getData().get("groupImage");
                }

                Intent chatIntent = new Intent(getApplicationContext(), ChatWindow.class)
                        .putExtra("title", chattitle)
                        .putExtra("image", chatimage)
                        .putExtra("to_id", chat_id)
                        .putExtra("position", 0)
                        .putExtra("back", 1)
                        .putExtra("type", remoteMessage.getData().get("type"));
                Intent broadcastIntent = new Intent("chat_notification_action")
                        .putExtra("to_id", chat_id)
                        .putExtra("action", action)
                        .putExtra("type", remoteMessage.getData().get("type"))
                        .putExtra("post_title", remoteMessage.getData().get("post_title"))
                        .putExtra("post_media", remoteMessage.getData().get("post_media"))
                        .putExtra("name", remoteMessage.getData().get("name"))
                        .putExtra("image", remoteMessage.getData().get("image"))
                        .putExtra("id", remoteMessage.getData().get("id"))
                        .putExtra("media_duration", remoteMessage.getData().get("media_duration"))
                        .putExtra("media_type", remoteMessage.getData().get("media_type"))
                        .putExtra("user_id", remoteMessage.getData().get("user_id"));

                if (remoteMessage.getData().containsKey("reaction_type"))
                    broadcastIntent.putExtra("reaction_type", remoteMessage.getData().get("reaction_type"));
                checkScreen(SharedPreference.getIsChatScreen(getApplicationContext()), title, remoteMessage.getData().get("post_title"), chat_id, broadcastIntent, chatIntent, notification_status);
            }
        }
    }

    /**
     * The inbox refresh is always broadcast. Nothing is posted while chats are muted. Otherwise a
     * notification is held back only when the device is unlocked, the chat-screen flag is set, and
     * the stored chat to_id equals chat_id ignoring case.
     */
    void checkScreen(boolean isChatScreen, String title, String messageBody, String chat_id, Intent broadcastIntent, Intent chatIntent, int notification_status) {
        // Runs before the mute check, so in-app receivers update even when no notification is
        // posted.
        sendBroadcast(broadcastIntent);
        Log.e("mute---", SharedPreference.getMulteUnMute(getApplicationContext()) + "==" + isChatScreen);
        // A true value from getMulteUnMute stops all posting from here.
        if (!SharedPreference.getMulteUnMute(getApplicationContext())) {
            if (isChatScreen) {
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // inKeyguardRestrictedInputMode is true while the lock screen is showing. Both
                // inner branches post, so which chat is stored makes no difference when the device
                // is locked.
                if (keyguardManager.inKeyguardRestrictedInputMode()) {
                    if (SharedPreference.getChatTo_id(getApplicationContext()).equalsIgnoreCase(chat_id)) {
                        sendNotification(title, messageBody, chatIntent, notification_status);
                    } else {
                        sendNotification(title, messageBody, chatIntent, notification_status);
                    }

                } else {
                    // Example: with the device unlocked, the chat-screen flag set and stored to_id
                    // "42", a post for chat_id "42" is silent but one for chat_id "7" is posted.
                    if (!SharedPreference.getChatTo_id(getApplicationContext()).equalsIgnoreCase(chat_id)) {
                        sendNotification(title, messageBody, chatIntent, notification_status);
                    }
                }
            } else {
                // When the chat-screen flag is false, every unmuted post produces a notification.
                sendNotification(title, messageBody, chatIntent, notification_status);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d("TAG", "Refreshed token");
        // The refreshed token is only stored locally here; nothing in this method sends it to a
        // server.
        SharedPreference.setToken(token, getApplicationContext());
        Log.e("TAG", "Refreshed token");
    }
}
