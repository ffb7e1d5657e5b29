// Stand-in for the Firebase Realtime Database client (its server is not served here): a path in
// the one in-process tree that FirebaseDatabase keeps.
package com.google.firebase.database;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String[] more = FirebaseDatabase.split(pathString);
        String[] joined = new String[path.length + more.length];
        System.arraycopy(path, 0, joined, 0, path.length);
        System.arraycopy(more, 0, joined, path.length, more.length);
        return new DatabaseReference(database, joined);
    }

    /** Stores the value (null removes it); listeners hear of it later, on the main thread. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void removeValue() {
        database.write(path, null);
    }

    /** Called with the current value, then after every change of the value at this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, false);
        return listener;
    }

    /** Called once, with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, true);
    }

    /** Stops calls to a listener added at this same path; otherwise does nothing. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}
