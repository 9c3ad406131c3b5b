/*
 * Bean with four String fields written and read through getters and setters; nothing is validated,
 * and each field stays null until its setter is called.
 */
package com.mimevo.Activities.UserAndChat.chat.model;

/**
 * A chat member or a user who liked a post.
 */
public class PersonsModel {

    /**
     * The id is text, so two persons are compared with equals on this value, not with ==.
     */
    private String user_id;
    private String name;
    private String image;
    private String email;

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
