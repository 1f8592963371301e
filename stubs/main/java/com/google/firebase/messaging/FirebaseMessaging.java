package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging is not served as a
 * jar): l() is the instance, z(enabled) switches auto-init, D(topic) subscribes to a topic; the
 * subscribed topics are kept.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public boolean autoInitEnabled;
    public final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging l() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void z(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public void D(String topic) {
        topics.add(topic);
    }
}
