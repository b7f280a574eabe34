// Stand-in for the Firebase Realtime Database, an online server that can't be had here: a small
// working replacement that keeps each path's value in this process.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Map<String, DatabaseReference> references = new HashMap<>();

    public static FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        // Keys by exact string, so "/a" and "a" differ, unlike Firebase.
        return references.computeIfAbsent(path, p -> new DatabaseReference());
    }
}
