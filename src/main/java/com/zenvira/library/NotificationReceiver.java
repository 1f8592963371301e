/*
 * Turns a broadcast whose action equals the package name plus ".NOTIFICATION" (compared ignoring
 * case) into a posted notification, and can also play a sound from the app's assets. The extras
 * "notificationID", "message", "sound" and "appName" carry the content. A missing message or
 * appName stops processing before anything is posted. Every notification uses one channel, created
 * on each receive from API 26. Tapping a notification opens an activity whose name is built from
 * appName.
 */
package com.zenvira.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * One channel id shared by every notification this receiver posts.
     */
    private static final String CHANNEL_ID = "notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        String act = intent.getAction();
        if (act == null) return;

        if (act.equalsIgnoreCase(context.getPackageName() + ".NOTIFICATION")) {

            Logger.info("NotificationReceiver", "Received intent for NOTIFICATION");

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager == null) {
                Logger.error("NotificationReceiver", "Failed to find notification manager");
                return;
            }

            // A missing extra defaults to 1 and 0 is mapped to 1. Posting again with the same id
            // replaces the earlier notification.
            int notificationId = intent.getIntExtra("notificationID", 1);
            if (notificationId == 0) notificationId = 1;

            String message = intent.getStringExtra("message");
            String sound = intent.getStringExtra("sound");
            String appName = intent.getStringExtra("appName");

            if (message == null) {
                Logger.error("NotificationReceiver", "Failed to find message for notification");
                return;
            }

            if (appName == null) {
                Logger.error("NotificationReceiver", "Failed to find app name for notification");
                return;
            }

            // From API 26 the system drops a notification that has no channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second channel, so
                // this call is made on every receive.
                notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setContentTitle(appName);
            builder.setContentText(message);
            builder.setAutoCancel(true);

            Resources resources = context.getResources();
            String packageName = context.getPackageName();

            // Falls back from the "ic_notification" drawable to "icon"; if neither exists, no
            // small icon is set.
            int iconId = resources.getIdentifier("ic_notification", "drawable", packageName);
            if (iconId == 0) iconId = resources.getIdentifier("icon", "drawable", packageName);

            if (iconId != 0) builder.setSmallIcon(iconId);

            // what triggers the app on tap
            Intent resultIntent = new Intent();
            // The target class is the package name, a dot and appName, e.g. package "com.example"
            // with appName "Game" gives "com.example.Game".
            resultIntent.setClassName(context.getPackageName(), context.getPackageName() + "." + appName);
            // NEW_TASK is needed because a receiver has no activity task. CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance instead of stacking a new one.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one pending
            // intent, and the latest intent replaces the older one.
            PendingIntent resultPending = PendingIntents.getActivityPendingIntent(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPending);

            // post the notification
            Notification notification = builder.build();
            notificationManager.notify(notificationId, notification);

            if (sound != null && sound.length() > 0) {
                AssetFileDescriptor afd = null;
                MediaPlayer mp = null;
                try {
                    // The sound extra is an asset path. openFd throws for compressed assets, and
                    // that case ends in the catch below.
                    afd = context.getAssets().openFd(sound);
                    mp = new MediaPlayer();
                    // Offset and length are passed because the descriptor points into the package
                    // file rather than a standalone file.
                    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    mp.setLooping(false);
                    mp.prepare();
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            // The player releases itself once playback ends, because no reference
                            // to it survives this method.
                            player.release();
                        }
                    } );
                    mp.start();
                    afd.close();
                }
                catch(Exception e) {
                    // Releases whatever was created before the failure; errors while closing the
                    // descriptor are ignored.
                    Logger.error("NotificationReceiver", "Failed to play notification sound: " + e.getMessage());
                    if (mp != null) mp.release();
                    try {
                        if (afd != null) afd.close();
                    } catch (Exception ignored) {
                    }
                }
            }

        }


    }

}
