package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging is not served as a
 * jar): getInstance() is the instance, setAutoInitEnabled switches auto-init, subscribeToTopic
 * subscribes to a topic; the subscribed topics are kept.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public boolean autoInitEnabled;
    public final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
