// Stand-in for the Firebase Realtime Database's DatabaseException (cloud database; rebuilt in memory).
package com.google.firebase.database;

/** Thrown for bad paths, unsupported values and failed conversions, as by Firebase. */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
