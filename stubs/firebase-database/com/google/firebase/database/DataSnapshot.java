// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not served here):
// the value found at a path of the in-memory tree.
package com.google.firebase.database;

/**
 * Lacks the library's getKey, child, exists and getChildren.
 */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** A HashMap for a node with children, a Long, Double, Boolean or String for a leaf, or null. */
    public Object getValue() {
        return value;
    }
}
