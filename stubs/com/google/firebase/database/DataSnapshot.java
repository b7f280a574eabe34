// Stand-in for the Firebase Realtime Database (see FirebaseDatabase): a value read from a path.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        // Casts only; Firebase also converts.
        return valueType.cast(value);
    }
}
