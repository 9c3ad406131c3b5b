/*
 * Holds one inbox conversation row as strings plus an unread count, and orders rows by comparing
 * their date_created text. Sorting, including a reversed newest-first sort, goes through
 * compareTo, which never parses the date; it relies on the fixed layout making text order match
 * time order.
 */
package com.mimevo.Fragments.inbox;

/**
 * An inbox row, ordered by date_created ("yyyy-MM-dd HH:mm:ss"). A row without a date comes
 * before any dated row, so a newest-first sort puts it last.
 */
public class InboxModel implements Comparable<InboxModel> {

    private String type;
    private String name;
    private String image;
    private String to_id;
    private String email;
    private String post_title;
    private String post_media;
    private String media_type;
    private String date_created;
    /**
     * A primitive, so it is 0 until set; InboxAdapter hides the badge at 0 or below.
     */
    private int count;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTo_id() {
        return to_id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int compareTo(InboxModel other) {
        // Both null gives 0 - 0 = 0. This null with other dated gives 0 - 1 = -1, so the undated
        // row sorts first. This dated with other null gives 1 - 0 = 1.
        if (date_created == null || other.date_created == null)
            return (date_created == null ? 0 : 1) - (other.date_created == null ? 0 : 1);
        // A plain character comparison; it matches time order only while every value keeps the
        // same zero-padded layout, since an hour written as "9" would sort after "10".
        return date_created.compareTo(other.date_created);
    }
}
