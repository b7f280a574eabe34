// Stand-in for the Firebase Realtime Database (see FirebaseDatabase): one path, its value and its
// listeners. Listeners hear the value on the main looper, as the database delivers it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private Object value;

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        // Nothing is heard until a value is set; Firebase reports an empty path as null.
        if (value != null)
            deliver(listener, value);
        return listener;
    }

    /** The console's write: every listener of this path hears the new value. */
    public void setValue(Object value) {
        this.value = value;
        for (ValueEventListener listener : listeners)
            deliver(listener, value);
    }

    private static void deliver(ValueEventListener listener, Object value) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
    }
}
