package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics (firebase-analytics is not served as a jar): one per process;
 * a(enabled) switches analytics collection.
 */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public boolean collectionEnabled;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void a(boolean enabled) {
        collectionEnabled = enabled;
    }
}
