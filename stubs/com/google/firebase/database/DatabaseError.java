// Stand-in for the Firebase Realtime Database (see FirebaseDatabase); this replacement never fails.
package com.google.firebase.database;

/**
 * No code or message, unlike Firebase.
 */
public class DatabaseError {
}
