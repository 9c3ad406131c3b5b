/*
 * Plain data holder for one row of a chat list, filled through setters and read by whatever
 * renders the list. On top of what ChatParentModel carries, it adds message, post-media, event,
 * like and reaction fields. Nothing here ties fields to a particular itemType or validates them.
 * Each String and list stays null, and each int stays 0, until its setter is called, so readers
 * must handle unset values for rows that never received them.
 */
package com.mimevo.Activities.UserAndChat.chat.model;

import java.util.ArrayList;

/**
 * A chat row: itemType 0 is a day header (sort_date), 1 my message, 2 another user's message.
 * date_created is "yyyy-MM-dd HH:mm:ss" UTC.
 */
public class ChatChildModel extends ChatParentModel {

    /**
     * Defaults to 0 when never set, so a row built without calling setItemType counts as a day
     * header.
     */
    private int itemType;
    private String sort_date;
    private String id;
    private String user_id;
    private String name;
    private String email;
    private String image;
    private String post_title;
    /**
     * Media path, type and duration are all kept as text; no format or unit is enforced here, so
     * any parsing of the duration is up to the reader.
     */
    private String post_media;
    private String media_type;
    private String media_duration;
    private String date_created;
    /**
     * Held as text, not a number; anyone doing arithmetic on it must parse it and cope with null
     * or non-numeric values.
     */
    private String like_count;
    /**
     * An int flag rather than a boolean, defaulting to 0 when unset.
     */
    private int is_liked_you;
    private String event_id;
    private String event_name;
    /**
     * Event start and end are plain strings with no format checked here, unlike date_created,
     * whose format the class comment fixes.
     */
    private String event_start;
    private String event_end;
    /**
     * The getter hands back the same list object that was set, so changes made through it show in
     * this model; it is null until set.
     */
    private ArrayList<PersonsModel> likedPersonsList;
    /**
     * Same ownership as likedPersonsList: the set list is shared, not copied, and stays null until
     * a setter call.
     */
    private ArrayList<Reactions> reactionsList;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getSort_date() {
        return sort_date;
    }

    public void setSort_date(String sort_date) {
        this.sort_date = sort_date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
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

    public String getMedia_duration() {
        return media_duration;
    }

    public void setMedia_duration(String media_duration) {
        this.media_duration = media_duration;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public int getIs_liked_you() {
        return is_liked_you;
    }

    public void setIs_liked_you(int is_liked_you) {
        this.is_liked_you = is_liked_you;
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

    public ArrayList<PersonsModel> getLikedPersonsList() {
        return likedPersonsList;
    }

    public void setLikedPersonsList(ArrayList<PersonsModel> likedPersonsList) {
        this.likedPersonsList = likedPersonsList;
    }

    public ArrayList<Reactions> getReactionsList() {
        return reactionsList;
    }

    public void setReactionsList(ArrayList<Reactions> reactionsList) {
        this.reactionsList = reactionsList;
    }
}
