/*
 * Shows one chat live from a Firebase node and writes new messages, edits, likes, reactions and
 * deletions back to that same node. onCreate reads the extras, then snackbar and openChat resolve
 * the node, and listen attaches one value listener; every change rebuilds chat_list through
 * showMessages. messagesRef is the single shared handle for all writes and stays null until the
 * node is known. The adapter reports taps through the listener interfaces using indexes into
 * chat_list. onResume and onPause mark the chat as on screen in SharedPreference, and onDestroy
 * detaches the listener.
 */
package com.mimevo.Activities.UserAndChat.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.Activities.OtherActivities.MainActivity;
import com.mimevo.Activities.UserAndChat.chat.adapters.ChatWindowAdapter;
import com.mimevo.Activities.UserAndChat.chat.model.ChatChildModel;
import com.mimevo.Activities.UserAndChat.chat.model.PersonsModel;
import com.mimevo.Activities.UserAndChat.chat.model.Reactions;
import com.mimevo.Activities.UserAndChat.other_user.OtherUsersProfile;
import com.mimevo.Activities.calender.CalendarEventDetailActivity;
import com.mimevo.Activities.calender.CalenderEventsActivity;
import com.mimevo.Activities.polls.PollDetailActivity;
import com.mimevo.Activities.polls.PollsListingActivity;
import com.mimevo.Fragments.inbox.InboxFragment;
import com.mimevo.Interfaces.ChatAdapterClickListeners;
import com.mimevo.Interfaces.DeleteMessageinterface;
import com.mimevo.Interfaces.EditMessageInterface;
import com.mimevo.Interfaces.OpenEventInterface;
import com.mimevo.Interfaces.OpenPollInterface;
import com.mimevo.Interfaces.QuoteMessageInterface;
import com.mimevo.Interfaces.ReactionsInterface;
import com.mimevo.Models.FirebaseFriendModel;
import com.mimevo.Models.FirebaseGroupChatModel;
import com.mimevo.Models.FirebaseOrganizations;
import com.mimevo.Models.FirebasePersonalChat;
import com.mimevo.R;
import com.mimevo.Utils.DialogUtils;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.HbcuApplication;
import com.mimevo.Utils.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * One chat: an HBCU group ("HBCU"), an organisation group ("organisation") or a direct chat with
 * the user to_id (any other type). Messages are read live from, and written to, the Firebase
 * nodes CreatePollActivity and CalenderCreateEventActivity post to; after each post the group
 * summary, or both users' Friends entries, carry the last message. Likes are kept in the message
 * under likes/{user id}, reactions in its reaction_list. Back from a notification (back 1) opens
 * MainActivity; otherwise the last message goes back to the inbox row at "position".
 */
public class ChatWindow extends BaseActivity implements View.OnClickListener, ChatAdapterClickListeners,
        ReactionsInterface, DeleteMessageinterface, EditMessageInterface, QuoteMessageInterface,
        OpenEventInterface, OpenPollInterface {

    /**
     * For groups to_id is the group id; for a direct chat it is the other user's id. type decides
     * which reading applies.
     */
    private String title, to_id, type;
    /**
     * position is the inbox row handed back in the result; back is 1 when opened from a
     * notification and defaults to 2.
     */
    private int position, back;
    private EditText et_message;
    private RecyclerView rv_chat;
    private ChatWindowAdapter adapter;
    /**
     * Holds both day headers and message rows, so adapter positions index it directly; it is
     * cleared and refilled on every snapshot.
     */
    private final ArrayList<ChatChildModel> chat_list = new ArrayList<>();
    /** Profile pictures by user id, fetched once per sender. */
    private final HashMap<String, String> profiles = new HashMap<>();
    /**
     * Null until openChat has resolved the node; the send path checks for that.
     */
    private DatabaseReference messagesRef;
    private ValueEventListener messagesListener;
    /** The message being edited, or null while the input writes a new one. */
    private String editMessageId;
    /**
     * The newest row and its epoch millis, kept for the inbox result in onBackPressed.
     */
    private ChatChildModel lastMessage;
    private long lastMessageDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window);
        getData();
        Func.set_title_to_actionbar(title, "", "", mContext, findViewById(R.id.toolbar), true, View.GONE, View.GONE, this);
        findViewById(R.id.title_tv).setOnClickListener(this);
        loader = findViewById(R.id.loader);
        et_message = findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(this);
        rv_chat = findViewById(R.id.rv_chat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Stacking from the end keeps the newest messages, at the bottom, in view.
        layoutManager.setStackFromEnd(true);
        rv_chat.setLayoutManager(layoutManager);
        adapter = new ChatWindowAdapter(mContext, chat_list, this, this, this, this, this, this);
        adapter.setChatAdapterClickListeners(this);
        rv_chat.setAdapter(adapter);
        // Runs last because openChat needs type and to_id from getData and an adapter ready to
        // show rows.
        snackbar();
    }

    /**
     * Without extras every field keeps its default; missing keys give "" or 0, and back gives 2.
     */
    void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title", "");
            to_id = bundle.getString("to_id", "");
            type = bundle.getString("type", "");
            position = bundle.getInt("position", 0);
            back = bundle.getInt("back", 2);
        }
    }

    /**
     * Case is ignored; every other type, including "", is treated as a direct chat.
     */
    private boolean isGroup() {
        return type.equalsIgnoreCase("HBCU") || type.equalsIgnoreCase("organisation");
    }

    /** Opens the chat when online; otherwise offers RETRY, which runs this check again. */
    public void snackbar() {
        if (checkInternetConnection()) {
            openChat();
        } else {
            // RETRY calls snackbar again, so the check repeats until the device is online.
            Snackbar snackbar = Snackbar.make(findViewById(R.id.line1), getString(R.string.NO_INTERNET), Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar();
                }
            });
            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * A direct chat uses the node "<me>-<other>" when it exists and "<other>-<me>" otherwise, the
     * rule the poll and event screens use, so both users and those screens meet in one node.
     */
    private void openChat() {
        showLoader();
        if (type.equalsIgnoreCase("HBCU")) {
            listen(HbcuApplication.getGroupChatRef().child(to_id));
        } else if (type.equalsIgnoreCase("organisation")) {
            listen(HbcuApplication.getGroupChatOrganizationRef().child(to_id));
        } else {
            final String me = SharedPreference.getUserId(mContext);
            HbcuApplication.getChatRef().child("Messages").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // With me "12" and to_id "34": if Messages has "12-34" that node is used,
                    // otherwise "34-12", even when neither exists yet, in which case the first
                    // push creates "34-12".
                    String node = snapshot.hasChild(me + "-" + to_id) ? me + "-" + to_id : to_id + "-" + me;
                    listen(HbcuApplication.getChatRef().child("Messages").child(node));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // On a cancelled read the loader is hidden and no node is listened to, so
                    // sending keeps reporting no internet.
                    hideLoader();
                }
            });
        }
    }

    private void listen(DatabaseReference ref) {
        messagesRef = ref;
        // A value listener delivers the whole node on attach and again on every change, so each
        // like, edit or new message triggers a full rebuild.
        messagesListener = messagesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Hiding on every delivery is harmless after the first one.
                hideLoader();
                showMessages(snapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                hideLoader();
            }
        });
    }

    /** Rebuilds the rows: a day header (local date) before the first message of each day. */
    private void showMessages(DataSnapshot snapshot) {
        String me = SharedPreference.getUserId(mContext);
        chat_list.clear();
        lastMessage = null;
        // Starting from "" makes the first message always get a header; for days A, A, B the rows
        // are header A, msg, msg, header B, msg.
        String day = "";
        // Firebase returns children by key, and push keys grow with time, so this is send order.
        for (DataSnapshot child : snapshot.getChildren()) {
            FirebaseGroupChatModel message = child.getValue(FirebaseGroupChatModel.class);
            String messageDay = Func.toDateStr(message.getDate_created(), "yyyy-MM-dd");
            if (!messageDay.equals(day)) {
                day = messageDay;
                ChatChildModel header = new ChatChildModel();
                header.setItemType(ChatWindowAdapter.TYPE_HEADER);
                header.setSort_date(day);
                chat_list.add(header);
            }
            ChatChildModel row = new ChatChildModel();
            String user_id = text(message.getUser_id());
            // The user id decides which side of the chat the row is drawn on.
            row.setItemType(user_id.equals(me) ? ChatWindowAdapter.TYPE_MY_MESSAGE : ChatWindowAdapter.TYPE_OTHER_MESSAGE);
            row.setId(child.getKey());
            row.setUser_id(user_id);
            row.setName(text(message.getFirst_name()));
            row.setEmail(text(message.getEmail()));
            // Can be "" the first time a sender appears; profile fills it in later.
            row.setImage(profile(user_id));
            row.setPost_title(text(message.getMessage()));
            row.setPost_media(text(message.getPost_media()));
            row.setMedia_type(text(message.getMedia_type()));
            row.setMedia_duration(String.valueOf(message.getMedia_duration()));
            row.setDate_created(utc(message.getDate_created()));
            row.setEvent_id(text(message.getEvent_id()));
            row.setEvent_name(text(message.getEvent_name()));
            row.setEvent_start(text(message.getEvent_start()));
            row.setEvent_end(text(message.getEvent_end()));
            ArrayList<PersonsModel> likes = new ArrayList<>();
            // Likes are keyed by user id, so a match with the key marks the row as liked by this
            // user.
            for (DataSnapshot like : child.child("likes").getChildren()) {
                likes.add(like.getValue(PersonsModel.class));
                if (like.getKey().equals(me)) row.setIs_liked_you(1);
            }
            row.setLikedPersonsList(likes);
            row.setLike_count(String.valueOf(likes.size()));
            // The reactions are copied into a new list, so later edits to the row do not change
            // the parsed message object.
            row.setReactionsList(message.getReaction_list() == null ? new ArrayList<>() : new ArrayList<>(message.getReaction_list()));
            chat_list.add(row);
            // After the loop these hold the newest message, or null and the previous date when the
            // node is empty.
            lastMessage = row;
            lastMessageDate = message.getDate_created();
        }
        adapter.notifyDataSetChanged();
        // Jumps to the newest row after every rebuild.
        if (chat_list.size() > 0) rv_chat.scrollToPosition(chat_list.size() - 1);
    }

    /** The sender's picture when known; the first call for a sender fetches it and redraws. */
    private String profile(final String user_id) {
        if (!profiles.containsKey(user_id)) {
            // The "" placeholder goes in before the fetch, so a sender appearing in many rows or
            // snapshots is fetched only once.
            profiles.put(user_id, "");
            HbcuApplication.getUserRef().child(user_id).child("profile").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // With no stored picture the placeholder "" stays in place.
                    if (snapshot.getValue() == null) return;
                    profiles.put(user_id, snapshot.getValue().toString());
                    // Rows already built still carry "" and are patched here; later rebuilds read
                    // the cached value.
                    for (ChatChildModel row : chat_list)
                        if (user_id.equals(row.getUser_id())) row.setImage(profiles.get(user_id));
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        }
        return profiles.get(user_id);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Epoch millis as the UTC "yyyy-MM-dd HH:mm:ss" the adapter converts to device time. */
    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fixing the zone to UTC makes the string independent of the device's zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // Trimming makes a whitespace-only input count as empty.
                String message = et_message.getText().toString().trim();
                if (message.isEmpty()) {
                    showSnackbar(loader, getString(R.string.enter_message));
                } else if (!checkInternetConnection() || messagesRef == null) {
                    showSnackbar(loader, getString(R.string.NO_INTERNET));
                } else if (editMessageId != null) {
                    // Only the message field is overwritten, so the date, likes and reactions
                    // stay, and the inbox summary is not updated.
                    messagesRef.child(editMessageId).child("message").setValue(message);
                    // Leaves edit mode, so the next send creates a new message.
                    editMessageId = null;
                    et_message.setText("");
                } else {
                    sendMessage(message);
                    // The input is cleared right away, without waiting for the write to complete.
                    et_message.setText("");
                }
                break;
            case R.id.title_tv:
                // the community page of a group; finishing it comes back here
                if (isGroup())
                    startActivity(new Intent(mContext, PostHbcuDetails.class).putExtra("hbcu_id", to_id).putExtra("type", type).putExtra("open", "chat"));
                break;
        }
    }

    private void sendMessage(String message) {
        final String me = SharedPreference.getUserId(mContext);
        final long now = System.currentTimeMillis();
        // push creates a new time-ordered key, which is also stored inside the message as its id.
        DatabaseReference ref = messagesRef.push();
        Object model;
        // The two models differ in where to_id goes: group_id for a group, receiver_id for a
        // direct chat.
        if (isGroup()) {
            FirebaseGroupChatModel group = new FirebaseGroupChatModel();
            group.setId(ref.getKey());
            group.setEmail(SharedPreference.getEmail(mContext));
            group.setFirst_name(SharedPreference.getName(mContext));
            group.setGroup_id(to_id);
            group.setUser_id(me);
            group.setType(type);
            group.setMessage(message);
            group.setPost_media("");
            group.setMedia_type("text");
            group.setMedia_duration(0.0);
            group.setDate_created(now);
            group.setReaction_list(new ArrayList<>());
            model = group;
        } else {
            FirebasePersonalChat personal = new FirebasePersonalChat();
            personal.setId(ref.getKey());
            personal.setEmail(SharedPreference.getEmail(mContext));
            personal.setFirst_name(SharedPreference.getName(mContext));
            personal.setReceiver_id(to_id);
            personal.setUser_id(me);
            personal.setType(type);
            personal.setMessage(message);
            personal.setPost_media("");
            personal.setMedia_type("text");
            personal.setMedia_duration(0.0);
            personal.setDate_created(now);
            personal.setReaction_list(new ArrayList<>());
            model = personal;
        }
        // The summary is updated only after the write succeeds; the new row itself arrives through
        // the value listener.
        ref.setValue(model).addOnSuccessListener(unused -> updateSummary(message, now));
    }

    /** The last-message preview the inbox shows: the group's node, or both users' Friends entries. */
    private void updateSummary(final String message, final long date) {
        if (isGroup()) {
            // "HBCU" summaries live under the organisation ref and "organisation" summaries under
            // the organisation school ref.
            final DatabaseReference summaryRef = type.equalsIgnoreCase("HBCU")
                    ? HbcuApplication.getOrganisationRef().child(to_id) : HbcuApplication.getOrganisationSchoolRef().child(to_id);
            summaryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    FirebaseOrganizations organization = snapshot.getValue(FirebaseOrganizations.class);
                    // If there is no summary node, nothing is written.
                    if (organization == null) return;
                    organization.setPost_title(message);
                    organization.setPost_media("");
                    organization.setMedia_type("text");
                    organization.setMessage_date(date);
                    // The whole object read above is written back with only the preview fields
                    // changed.
                    summaryRef.setValue(organization);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        } else {
            String me = SharedPreference.getUserId(mContext);
            // Because setValue replaces each Friends entry entirely, the entries end up holding
            // only these four fields.
            FirebaseFriendModel friend = new FirebaseFriendModel();
            friend.setPost_title(message);
            friend.setPost_media("");
            friend.setMedia_type("text");
            friend.setMessage_date(date);
            // Both directions are written so that each user's inbox shows the new message.
            HbcuApplication.getUserRef().child(to_id).child("Friends").child(me).setValue(friend);
            HbcuApplication.getUserRef().child(me).child("Friends").child(to_id).setValue(friend);
        }
    }

    @Override
    public void onLikeClick(int position) {
        ChatChildModel row = chat_list.get(position);
        String me = SharedPreference.getUserId(mContext);
        // The key is this user's id, so one user holds at most one like per message.
        DatabaseReference likeRef = messagesRef.child(row.getId()).child("likes").child(me);
        // Acts as a toggle: an existing like is removed, otherwise one is added.
        if (row.getIs_liked_you() == 1) {
            likeRef.removeValue();
            // Walking backwards keeps removals from skipping entries.
            for (int i = row.getLikedPersonsList().size() - 1; i >= 0; i--)
                if (me.equals(row.getLikedPersonsList().get(i).getUser_id())) row.getLikedPersonsList().remove(i);
            row.setIs_liked_you(0);
        } else {
            PersonsModel person = new PersonsModel();
            person.setUser_id(me);
            person.setName(SharedPreference.getName(mContext));
            person.setEmail(SharedPreference.getEmail(mContext));
            person.setImage(SharedPreference.getProfilePic(mContext));
            likeRef.setValue(person);
            row.getLikedPersonsList().add(person);
            row.setIs_liked_you(1);
        }
        // The row is updated locally at once; the listener's rebuild brings the same state from
        // Firebase.
        row.setLike_count(String.valueOf(row.getLikedPersonsList().size()));
        // Notifies with a payload rather than as a plain change.
        adapter.notifyItemChanged(position, new int[]{1});
    }

    /** The user's own reaction of that name is taken off again; any other is added as the user's. */
    @Override
    public void reaction(String emoticonStr, String messageId, int position, String savedName, Reactions saved) {
        if (saved != null) {
            adapter.removeReaction(position, saved);
        } else {
            Reactions reaction = new Reactions();
            reaction.setId(SharedPreference.getUserId(mContext));
            reaction.setName(emoticonStr);
            chat_list.get(position).getReactionsList().add(reaction);
            adapter.notifyItemChanged(position);
        }
        // The row's current list is written as the whole reaction_list, replacing what was stored.
        messagesRef.child(messageId).child("reaction_list").setValue(chat_list.get(position).getReactionsList());
    }

    @Override
    public void delete(int position, String messageId) {
        // The local row is removed at once; the listener's rebuild follows with the same result.
        messagesRef.child(messageId).removeValue();
        adapter.deleteItem(position);
    }

    /** The adapter passes the text, its date, the message id and the row. */
    @Override
    public void editMessage(String message, String date_created, String messageId, int position) {
        // The next send overwrites this message's text instead of pushing a new one.
        editMessageId = messageId;
        et_message.setText(message);
        // Puts the cursor after the text.
        et_message.setSelection(et_message.getText().length());
    }

    /** The quote carries the UTC date, which the adapter shows as device time. */
    @Override
    public void quoteMessage(String message, String date_created, String senderName) {
        // Quoting cancels any edit in progress, so sending creates a new message.
        editMessageId = null;
        // For example: <sender> (<date>): "hi", followed by a newline so the reply starts on its
        // own line.
        et_message.setText(senderName + " (" + date_created + "): \"" + message + "\"\n");
        et_message.setSelection(et_message.getText().length());
    }

    @Override
    public void onImageClick(int position) {
        openMedia(position);
    }

    @Override
    public void onVideoClick(int position) {
        openMedia(position);
    }

    private void openMedia(int position) {
        // Image and video rows both open ViewMedia with the row's URL and media type.
        startActivity(new Intent(mContext, ViewMedia.class)
                .putExtra(ViewMedia.KEY_MEDIA_URL, chat_list.get(position).getPost_media())
                .putExtra(ViewMedia.KEY_MEDIA_TYPE, chat_list.get(position).getMedia_type()));
    }

    @Override
    public void onAudioClick(int position) {
        ChatChildModel row = chat_list.get(position);
        // The duration is passed as the string that showMessages built from the number.
        new DialogUtils().playAudio(mContext, row.getPost_media(), row.getName(), row.getMedia_duration());
    }

    @Override
    public void onViewProfileClick(String uid) {
        startActivity(new Intent(mContext, OtherUsersProfile.class).putExtra("user_id", uid));
    }

    @Override
    public void onViewAllLikedPersonClick(int position) {
        // The message's key is passed as the post id.
        startActivity(new Intent(mContext, AllLikedPersons.class).putExtra(AllLikedPersons.KEY_POST_ID, chat_list.get(position).getId()));
    }

    /**
     * Image lists from the adapter are ignored here.
     */
    @Override
    public void onImgData(ArrayList<String> imgList) {
    }

    @Override
    public void openEvent(int pos, String id) {
        startActivity(new Intent(mContext, CalendarEventDetailActivity.class).putExtra("event_id", id));
    }

    @Override
    public void openPoll(int pos, String id) {
        startActivity(new Intent(mContext, PollDetailActivity.class).putExtra("id", id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.pollsMenu:
                // Polls and events open for this same chat's type and id.
                startActivity(new Intent(mContext, PollsListingActivity.class).putExtra("type", type).putExtra("id", to_id));
                return true;
            case R.id.eventsMenu:
                startActivity(new Intent(mContext, CalenderEventsActivity.class).putExtra("type", type).putExtra("id", to_id));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (back == 1) {
            // opened from a notification: there may be no screen below, so go home as the detail
            // screens opened from outside do
            finishAffinity();
            startActivity(new Intent(mContext, MainActivity.class).putExtra("position", 0).putExtra("flag", 0));
            return;
        }
        // A result is set only when a message was loaded; the unread count goes back as 0 because
        // the user has seen the chat.
        if (lastMessage != null) {
            setResult(RESULT_OK, new Intent()
                    .putExtra(InboxFragment.KEY_POSITION, position)
                    .putExtra(InboxFragment.KEY_UNREAD_COUNT, 0)
                    .putExtra(InboxFragment.KEY_LAST_MESSAGE, lastMessage.getPost_title())
                    .putExtra(InboxFragment.KEY_MEDIA_TYPE, lastMessage.getMedia_type())
                    .putExtra(InboxFragment.KEY_DATE_CREATED, Func.toDateStr(lastMessageDate, "yyyy-MM-dd HH:mm:ss")));
        }
        super.onBackPressed();
    }

    /** A notification tap (CLEAR_TOP|SINGLE_TOP) while a chat is on top opens the chat it names. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getData only runs in onCreate, so a fresh instance is needed to read the new extras and
        // attach a new listener; clearing the flags starts it as a plain launch.
        finish();
        startActivity(new Intent(intent).setFlags(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the push service stays quiet for the chat on screen
        SharedPreference.setIsChatScreen(true, mContext);
        // Records which chat is on screen along with the flag.
        SharedPreference.setChatTo_id(to_id, mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the flag is cleared; the stored to_id stays until another chat resumes.
        SharedPreference.setIsChatScreen(false, mContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the live listener so its updates stop once the screen is gone; the one-time
        // reads need no removal.
        if (messagesRef != null && messagesListener != null) messagesRef.removeEventListener(messagesListener);
    }
}
