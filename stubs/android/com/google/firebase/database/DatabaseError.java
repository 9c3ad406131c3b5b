// Stand-in for the Firebase Realtime Database's DatabaseError (cloud database; rebuilt in memory).
package com.google.firebase.database;

/** Never raised: the in-memory database has no permissions or network to fail on. */
public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
