/*
 * Holds a user's id, first name, email, profile and group ids as Firebase reads them through the
 * getter and setter pairs.
 */
package com.mimevo.Models;

import java.util.List;

/**
 * A user node as read from Firebase; user_id is stored as a number, groups holds the user's HBCU ids.
 */
public class FirebaseUserData {

    /**
     * A boxed Long rather than a long, so a missing key stays null; unboxing it without a null
     * check throws NullPointerException.
     */
    private Long user_id;
    private String first_name;
    private String email;
    private String profile;
    /**
     * Null when the key is absent, so check it before iterating.
     */
    private List<String> groups;

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
