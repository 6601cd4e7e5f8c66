/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): told the value at a path
 * when it registers and after every change at, above or below that path.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError error);
}
