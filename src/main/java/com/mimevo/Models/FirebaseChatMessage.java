/*
 * Shared base for chat messages: FirebaseGroupChatModel adds group_id, FirebasePersonalChat adds
 * receiver_id, and every other key lives here. It is abstract with no abstract methods, so only
 * those subclasses are created, each through the implicit no-argument constructor that Firebase's
 * class mapper needs. The mapper takes each key from the getter and setter names, so getFirst_name
 * maps to first_name. Renaming an accessor renames the stored key, and data under the old key is
 * no longer read.
 */
package com.mimevo.Models;

import com.mimevo.Activities.UserAndChat.chat.model.Reactions;

import java.util.List;

/**
 * The fields of a chat message as written to Firebase (direct or group); date_created is epoch
 * millis.
 */
public abstract class FirebaseChatMessage {

    private String id;
    private String email;
    private String first_name;
    private String user_id;
    private String type;
    private String message;
    private String post_media;
    private String media_type;
    /**
     * A primitive, so a message with no duration key reads back as 0.0.
     */
    private double media_duration;
    private String event_id;
    private String event_name;
    private String event_start;
    private String event_end;
    /**
     * A long, so a missing key reads as 0 and sorts before any real time; one second is 1000 in
     * these units.
     */
    private long date_created;
    /**
     * Null when the key is absent rather than an empty list, so check it before iterating.
     */
    private List<Reactions> reaction_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPost_media() {
        return post_media;
    }

    public void setPost_media(String post_media) {
        this.post_media = post_media;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public double getMedia_duration() {
        return media_duration;
    }

    public void setMedia_duration(double media_duration) {
        this.media_duration = media_duration;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_start() {
        return event_start;
    }

    public void setEvent_start(String event_start) {
        this.event_start = event_start;
    }

    public String getEvent_end() {
        return event_end;
    }

    public void setEvent_end(String event_end) {
        this.event_end = event_end;
    }

    public long getDate_created() {
        return date_created;
    }

    public void setDate_created(long date_created) {
        this.date_created = date_created;
    }

    public List<Reactions> getReaction_list() {
        return reaction_list;
    }

    public void setReaction_list(List<Reactions> reaction_list) {
        this.reaction_list = reaction_list;
    }
}
