/*
 * Holds an organisation's id, title, image and latest-post preview, using the same preview keys as
 * FirebaseFriendModel, plus the members value. Firebase fills and writes it through the getter and
 * setter pairs, so any key without a pair here would be lost when the object is written back.
 */
package com.mimevo.Models;


/**
 * An HBCU or organisation node with its last-post preview. It is read and written back whole, so
 * members is kept as a property to survive that write.
 */
public class FirebaseOrganizations {

    private String id;
    private String title;
    private String image;
    private String post_title;
    private String post_media;
    private String media_type;
    /**
     * A primitive, so a node with no date key reads as 0.
     */
    private long message_date;
    /**
     * Typed Object so that whatever Firebase returns, whether a map, a list or a single value, is
     * held unchanged and written back in the same shape.
     */
    private Object members;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public long getMessage_date() {
        return message_date;
    }

    public void setMessage_date(long message_date) {
        this.message_date = message_date;
    }

    public Object getMembers() {
        return members;
    }

    public void setMembers(Object members) {
        this.members = members;
    }
}
