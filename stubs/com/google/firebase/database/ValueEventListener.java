// Stand-in for the Firebase Realtime Database client (its server is not served here): the
// callbacks for the value at a path.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
