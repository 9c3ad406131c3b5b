/*
 * Adds only receiver_id to the inherited message keys, so a direct message differs from a group
 * one in that single field.
 */
package com.mimevo.Models;

/**
 * A direct chat message as written to Firebase.
 */
public class FirebasePersonalChat extends FirebaseChatMessage {

    private String receiver_id;

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }
}
