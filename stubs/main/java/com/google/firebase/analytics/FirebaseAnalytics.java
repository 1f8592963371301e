package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for Firebase Analytics (firebase-analytics is not served as a jar): one per process;
 * setAnalyticsCollectionEnabled switches analytics collection.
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

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
