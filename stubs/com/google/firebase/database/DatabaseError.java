/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a failed read.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public Exception toException() {
        return new RuntimeException(message);
    }
}
