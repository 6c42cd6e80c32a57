// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database, not served
// here): a path into the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** A slash-separated path is split into its segments. */
    public DatabaseReference child(String pathString) {
        // Accepts any characters, where the library rejects keys containing . # $ [ or ] with a
        // DatabaseException.
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** Replaces whatever is at this path; null removes it. */
    public void setValue(Object value) {
        // Returns nothing, where the library returns a Task that completes when the write is done.
        database.write(path, value);
    }

    /** Answered once, with the value at this path now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.readOnce(path, listener);
    }

    /** Answered now, then after each write that changes the value at this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.watch(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unwatch(path, listener);
    }
}
