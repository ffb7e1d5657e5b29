// Stand-in for the Firebase Realtime Database client (its server is not served here): a failed
// read. The in-process tree has no access rules and no network, so reads never fail and this is
// never made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
