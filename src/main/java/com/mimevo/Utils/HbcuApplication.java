/*
 * Application subclass that runs once per process before any activity: it starts Branch and
 * initializes Places with the places_key string resource. The static getters hand out references
 * to fixed top-level nodes of the default Firebase Realtime Database, so every screen uses the
 * same node names.
 */
package com.mimevo.Utils;

import android.app.Application;

import com.google.android.libraries.places.api.Places;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.branch.referral.Branch;

/** The application: starts the link and place services and hands out the chat database's nodes. */
public class HbcuApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Branch.getAutoInstance(this);
        // Places must be initialized before any Places client is created.
        Places.initialize(getApplicationContext(), getString(com.mimevo.R.string.places_key));
    }

    private static DatabaseReference ref(String node) {
        // getReference only builds a path and does no network I/O.
        return FirebaseDatabase.getInstance().getReference(node);
    }

    public static DatabaseReference getUserRef() {
        return ref("Users");
    }

    public static DatabaseReference getOrganisationRef() {
        return ref("Organisations");
    }

    public static DatabaseReference getOrganisationSchoolRef() {
        return ref("OrganisationSchools");
    }

    public static DatabaseReference getChatRef() {
        return ref("Chats");
    }

    public static DatabaseReference getGroupChatRef() {
        return ref("GroupChats");
    }

    public static DatabaseReference getGroupChatOrganizationRef() {
        return ref("OrganisationGroupChats");
    }
}
