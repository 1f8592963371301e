/*
 * Tests local notifications scheduled through AlarmManager, the PendingIntent mutability helper
 * and the notification permission prompt. fire takes the next scheduled alarm, sends its
 * PendingIntent as the system would at the trigger time, and idles so the broadcast is handled and
 * the notification posted. Notifications are expected to get consecutive ids, the app name as
 * title and a tap intent that opens Game.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static ScheduledAlarm fire(Game game) throws Exception {
        // getNextScheduledAlarm removes the alarm from the shadow's list, so each call fires the
        // next one in turn.
        ScheduledAlarm alarm = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        alarm.operation.send();
        AppRun.idle();
        return alarm;
    }

    @Test
    public void anAddedNotificationIsPostedWhenItsAlarmFiresAndOpensTheGame() throws Exception {
        Game game = AppRun.start("", "");
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = ShadowSystem.currentTimeMillis();

        // The delay is in seconds: the alarm triggers at now + 60 * 1000 ms.
        CoreActivity.addNotification("Come back", "", 60);
        ScheduledAlarm alarm = fire(game);
        // The notification id travels in the alarm intent's notificationID extra, and the next
        // notification gets id + 1.
        int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("notificationID", 0);
        CoreActivity.addNotification("Again", "", 5);
        fire(game);

        assertEquals(now + 60000, alarm.triggerAtTime);
        Notification n = shadowOf(nm).getNotification(id);
        // The title is the app name, Game here, and the message becomes the text.
        assertEquals("Game", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Game.class.getName(), tap.getComponent().getClassName());
        assertEquals("Again", shadowOf(nm).getNotification(id + 1).extras.getString(Notification.EXTRA_TEXT));
        // A notification channel is expected to exist for the posted notification.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));

        CoreActivity.addNotification("Later", "", 5);
        CoreActivity.addNotification("Later too", "", 10);
        // Both pending alarms stay scheduled until removed, because fire already took the earlier
        // two off the list.
        assertEquals(2, shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // removeNotifications cancels pending alarms and clears posted notifications.
        CoreActivity.removeNotifications();
        assertTrue(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void aMutablePendingIntentStaysMutableBeforeApi31() {
        Game game = AppRun.start("", "");
        // Forces the pre-31 branch; the level is restored in finally so other tests are not
        // affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            PendingIntent mutable = PendingIntents.getBroadcastPendingIntent(game, 0, new Intent("a"), 0, true);
            PendingIntent immutable = PendingIntents.getBroadcastPendingIntent(game, 0, new Intent("b"), 0);
            // Asking for mutable adds no FLAG_IMMUTABLE, while the default call adds it even below
            // API 31.
            assertEquals(0, shadowOf(mutable).getFlags() & PendingIntent.FLAG_IMMUTABLE);
            assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(immutable).getFlags() & PendingIntent.FLAG_IMMUTABLE);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void withoutMessageOrAppNameNothingIsPosted() throws Exception {
        Game game = AppRun.start("", "");
        // A null message posts nothing, and a broadcast carrying only a message posts nothing
        // either.
        CoreActivity.addNotification(null, "", 1);
        fire(game);
        game.sendBroadcast(new Intent(game.getPackageName() + ".NOTIFICATION").putExtra("message", "Hi"));
        AppRun.idle();

        assertEquals(0, shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void thePromptAsksOnceWhileNotificationsAreOff() {
        Game game = AppRun.start("", "");
        // Statuses: 0 for a null context, 1 when allowed, -1 when the permission is granted but
        // notifications are off, and -2 when the permission is denied.
        assertEquals(0, NotificationPrompts.getNotificationStatus(null));
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(1, NotificationPrompts.getNotificationStatus(game));
        // While notifications are allowed, the prompt asks for nothing.
        NotificationPrompts.promptNotificationsOnce(game);
        assertNull(shadowOf(game).getLastRequestedPermission());
        shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(-1, NotificationPrompts.getNotificationStatus(game));

        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(-2, NotificationPrompts.getNotificationStatus(game));
        // Once the permission is denied, the prompt asks for POST_NOTIFICATIONS.
        NotificationPrompts.promptNotificationsOnce(game);
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));

        // A second launch in the same app does not ask again, so the prompt is kept to once.
        Game again = AppRun.start("", "");
        NotificationPrompts.promptNotificationsOnce(again);
        assertNull(shadowOf(again).getLastRequestedPermission());
    }
}
