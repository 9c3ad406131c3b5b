/*
 * Adds only group_id to the inherited message keys; that one field records which group the message
 * belongs to.
 */
package com.mimevo.Models;

/**
 * A group chat message as written to Firebase.
 */
public class FirebaseGroupChatModel extends FirebaseChatMessage {

    private String group_id;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
