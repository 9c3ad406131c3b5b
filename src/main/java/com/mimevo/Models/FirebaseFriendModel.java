/*
 * Holds one preview: title, media, media type and time, the same four keys FirebaseOrganizations
 * keeps for its last post. message_date is a primitive long, so a preview with no date key reads
 * as 0 and falls last when sorted newest first.
 */
package com.mimevo.Models;

/**
 * Last-message preview kept under a user's Friends node; message_date is epoch millis.
 */
public class FirebaseFriendModel {

    private String post_title;
    private String post_media;
    private String media_type;
    private long message_date;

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

    public long getMessage_date() {
        return message_date;
    }

    public void setMessage_date(long message_date) {
        this.message_date = message_date;
    }
}
