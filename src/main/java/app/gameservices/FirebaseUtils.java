/*
 * Turns on Firebase Messaging auto-init and Analytics collection for every call. When
 * notifications are wanted, it also prompts once for permission and subscribes to the "all" and
 * "android" topics, adding "dev" in debug builds. Each subscription goes through subscribeTopic,
 * which skips a null context or a null or empty topic name. Failures in either method are logged
 * rather than thrown.
 */
package app.gameservices;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvira.library.Logger;
import com.zenvira.library.NotificationPrompts;

public abstract class FirebaseUtils {

    public static void initialize(Context context, boolean receiveNotifications, boolean appDebug) {
        try {
            Logger.info("FirebaseUtils", "Initializing firebase with debug: " + appDebug);

            // Setup Firebase
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);

            FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);

            // The prompt and the topic subscriptions depend on this flag, but the messaging and
            // analytics settings above apply either way.
            if (receiveNotifications == true) {
                // Prompt the user to enable notifications
                NotificationPrompts.promptNotificationsOnce(context);

                // Default subscription to the all and android topic
                subscribeTopic(context, "all");

                // Topics for Android users
                subscribeTopic(context, "android");

                // Topic for development testing
                if (appDebug == true) {
                    subscribeTopic(context, "dev");
                }
            }
        }
        catch (Exception e) {
            // Exception from initializing Firebase.
            Logger.error("FirebaseUtils", "Failed to initialize Firebase: " + e.getMessage());
        }
    }

    public static void subscribeTopic(Context context, String topicName) {
        try {
            if (context != null && topicName != null && topicName.length() != 0) {
                // The subscription request is only started here, so the following info log
                // confirms that it was issued, not that it succeeded.
                FirebaseMessaging.getInstance().subscribeToTopic(topicName);
                Logger.info("FirebaseUtils", "Firebase subscribed to topic: " + topicName);
            }
        } catch (Exception e) {
            Logger.error("FirebaseUtils", "Firebase failed to subscribe to topic: " + topicName);
        }
    }
}
