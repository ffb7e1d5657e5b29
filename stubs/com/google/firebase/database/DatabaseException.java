// Stand-in for the Firebase Realtime Database client's error (its server is not served here):
// thrown, as by the real client, for a path that the database can't hold.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
