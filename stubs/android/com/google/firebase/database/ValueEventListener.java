// Stand-in for the Firebase Realtime Database's ValueEventListener (cloud database; rebuilt in memory).
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
