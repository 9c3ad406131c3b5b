/*
 * Carries one challenge proof as seven String fields with plain getters and setters and no checks,
 * so every field is null until set. It declares no serialVersionUID, so Java computes one from the
 * class shape; adding or removing a field changes that value, and an object serialized under one
 * shape will not read back under another.
 */
package com.mimevo.Fragments.challenges;

import java.io.Serializable;

/**
 * This user's proof for a challenge; passed between screens as a Serializable extra.
 */
public class ProofModel implements Serializable {

    private String id;
    private String challenge_id;
    private String user_id;
    private String phone;
    /**
     * Held as a String only; nothing here loads or checks the image it refers to.
     */
    private String photo;
    private String caption;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChallenge_id() {
        return challenge_id;
    }

    public void setChallenge_id(String challenge_id) {
        this.challenge_id = challenge_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
