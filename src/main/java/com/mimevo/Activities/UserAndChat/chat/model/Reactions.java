/*
 * Two-field bean, an id and the reaction kind, each null until set; equals is not overridden, so
 * two instances match only by identity.
 */
package com.mimevo.Activities.UserAndChat.chat.model;

/**
 * A reaction on a chat message; name is the reaction kind, e.g. "like" or "haha".
 */
public class Reactions {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
