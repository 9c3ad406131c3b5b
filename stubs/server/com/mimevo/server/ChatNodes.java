// Backend stand-in: the chat database nodes the backend keeps for its users (in the Firebase stand-in).
package com.mimevo.server;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mimevo.server.Store.*;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat database (the Firebase stand-in) as the backend keeps it: Users/<id> with user_id,
 * names, email, profile and groups (the ids of the user's shown HBCUs), and for each of those
 * HBCUs Organisations/<id> (id, title, image; its last-post fields are the app's) with
 * members/<user id>; the user's Greek organisation likewise under OrganisationSchools. Likes are
 * the app's: likes/<user id> inside a chat message.
 */
public final class ChatNodes {
    private ChatNodes() {
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Writes the user's nodes, keeping what the app stored there (Friends, last posts). */
    public static void write(Store s, User u) {
        List<String> groups = new ArrayList<>();
        for (Fav v : s.favs(u, true)) {
            Hbcu h = s.hbcu(v.hbcuId);
            groups.add(String.valueOf(h.id));
            group("Organisations/" + h.id, h.id, h.title, h.logo, s, u);
        }
        Org o = s.org(u.orgId);
        if (o != null) group("OrganisationSchools/" + o.id, o.id, o.title, o.logo, s, u);
        Map<String, Object> user = new HashMap<>();
        user.put("user_id", (long) u.id);
        user.put("first_name", u.first);
        user.put("last_name", u.last);
        user.put("email", u.email);
        user.put("profile", abs(s, u.profile));
        user.put("groups", groups);
        ref("Users/" + u.id).updateChildren(user);
    }

    private static void group(String path, int id, String title, String image, Store s, User u) {
        Map<String, Object> node = new HashMap<>();
        node.put("id", String.valueOf(id));
        node.put("title", title);
        node.put("image", abs(s, image));
        node.put("members/" + u.id, (long) u.id);
        ref(path).updateChildren(node);
    }

    private static String abs(Store s, String path) {
        if (path == null) return "";
        return path.isEmpty() || path.startsWith("http") ? path : s.host + path;
    }

    /** Posts a comment into the chat at path (GroupChats/<id>) as the user's text message, as the app sends one. */
    static void post(String path, User u, String type, Comment c) {
        DatabaseReference ref = ref(path).push();
        Map<String, Object> message = new HashMap<>();
        message.put("id", ref.getKey());
        message.put("email", u.email);
        message.put("first_name", u.name());
        message.put("group_id", path.substring(path.indexOf('/') + 1));
        message.put("user_id", String.valueOf(u.id));
        message.put("type", type);
        message.put("message", c.text);
        message.put("post_media", "");
        message.put("media_type", "text");
        message.put("media_duration", 0.0);
        message.put("date_created", c.at.toInstant(ZoneOffset.UTC).toEpochMilli());
        ref.setValue(message);
    }

    /** The number of messages in the chat at path. */
    static int count(String path) {
        return (int) ref(path).get().getResult().getChildrenCount();
    }

    /** The ids of the users who liked the chat message postId, in any chat. */
    static Set<Integer> likers(String postId) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String root : new String[]{"GroupChats", "OrganisationGroupChats", "Chats/Messages"}) {
            for (DataSnapshot chat : ref(root).get().getResult().getChildren()) {
                for (DataSnapshot like : chat.child(postId).child("likes").getChildren()) {
                    try {
                        ids.add(Integer.parseInt(like.getKey()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return ids;
    }
}
