/*
 * Wraps a platform MediaSession. setCallback forwards the system's transport controls to the game
 * and activates the session. setMetadata and setPlaybackState publish what is playing and whether
 * it plays, and also store title, artist, small artwork and the playing flag in fields.
 * buildNotification reads those fields, so the notification reflects the most recent setter calls,
 * and links it to the session through its token. release ends the session, and the helper is not
 * meant to be used after that.
 */
package com.zenvira.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

/**
 * The app's media session: the system's media controls reach the game through the callback, and
 * buildNotification shows what is playing.
 */
public class MediaSessionHelper {
    /**
     * The same id is passed to createNotificationChannel on each build; the system keeps a single
     * channel per id.
     */
    private static final String CHANNEL_ID = "media";

    /**
     * The transport controls the game handles.
     */
    public interface MediaSessionCallback {
        void onSessionPause();

        void onSessionPlay();

        void onSessionNext();

        void onSessionPrevious();

        void onSessionStop();

        void onSessionTogglePlay();

        void onSessionSeekForward();

        void onSessionSeekBackward();
    }

    private final Context context;
    private final MediaSession session;
    private String title = "";
    private String artist = "";
    private Bitmap artwork = null;
    /**
     * Mirrors the last setPlaybackState call; it decides whether the notification is ongoing.
     */
    private boolean playing = false;

    public MediaSessionHelper(Context context) {
        this.context = context;
        this.session = new MediaSession(context, "MediaSessionHelper");
    }

    public void setMediaButtonReceiver(ComponentName receiver) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setComponent(receiver);
        // ACTION_MEDIA_BUTTON broadcasts for this session are delivered to the given receiver
        // through this pending intent.
        session.setMediaButtonReceiver(PendingIntents.getBroadcastPendingIntent(context, 0, intent, 0));
    }

    public void setCallback(final MediaSessionCallback callback) {
        // Passing null clears the callback and returns before setActive, so the session's active
        // state is not changed.
        if (callback == null) {
            session.setCallback(null);
            return;
        }
        session.setCallback(new MediaSession.Callback() {
            @Override public void onPlay() { callback.onSessionPlay(); }

            @Override public void onPause() { callback.onSessionPause(); }

            @Override public void onSkipToNext() { callback.onSessionNext(); }

            @Override public void onSkipToPrevious() { callback.onSessionPrevious(); }

            @Override public void onStop() { callback.onSessionStop(); }

            @Override public void onFastForward() { callback.onSessionSeekForward(); }

            @Override public void onRewind() { callback.onSessionSeekBackward(); }

            // A key-down of play/pause or headset hook becomes one toggle call and is consumed.
            // Every other event, including the key-up of those keys, goes to the default handling,
            // which can call onPlay, onPause and the other overrides.
            @Override public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK)) {
                    callback.onSessionTogglePlay();
                    return true;
                }
                return super.onMediaButtonEvent(mediaButtonIntent);
            }
        });
        // The session is activated only once a non-null callback is installed.
        session.setActive(true);
    }

    public void setMetadata(String title, String artist, String artworkPath, String largeArtworkPath) {
        this.title = title;
        this.artist = artist;
        // An empty path means no artwork. decodeFile returns null for a file it cannot read, in
        // which case the icon is left out of the metadata.
        this.artwork = artworkPath.length() > 0 ? BitmapFactory.decodeFile(artworkPath) : null;
        MediaMetadata.Builder metadata = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist);
        if (artwork != null) {
            metadata.putBitmap(MediaMetadata.METADATA_KEY_DISPLAY_ICON, artwork);
        }
        // The large artwork is decoded on every call and is not stored, so it appears in the
        // session metadata but never in the notification.
        if (largeArtworkPath.length() > 0) {
            metadata.putBitmap(MediaMetadata.METADATA_KEY_ART, BitmapFactory.decodeFile(largeArtworkPath));
        }
        session.setMetadata(metadata.build());
    }

    /**
     * 1 is playing, 0 is paused.
     */
    public void setPlaybackState(int state) {
        // Any value other than 1 counts as paused; for example 2 gives STATE_PAUSED. The position
        // is reported as unknown and the speed as 1.0.
        playing = state == 1;
        session.setPlaybackState(new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS | PlaybackState.ACTION_STOP)
                .setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build());
    }

    /**
     * Returns null when no media info is set. A tap opens the activity of that name in this
     * package.
     */
    public Notification buildNotification(String activityClassName) {
        // One non-empty field is enough to build a notification.
        if (title.length() == 0 && artist.length() == 0) {
            return null;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, AppUtils.getAppName(context), NotificationManager.IMPORTANCE_LOW));

        Intent open = new Intent();
        // The class name is resolved against the package name; for example "Game" becomes the
        // package name followed by ".Game".
        open.setClassName(context.getPackageName(), context.getPackageName() + "." + activityClassName);
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT with request code 0 makes each build reuse the same pending intent
        // and update its extras.
        PendingIntent contentIntent = PendingIntents.getActivityPendingIntent(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getResources().getIdentifier("ic_notification", "drawable", context.getPackageName()))
                .setContentTitle(title)
                .setContentText(artist)
                .setLargeIcon(artwork)
                .setContentIntent(contentIntent)
                .setOngoing(playing)
                .setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken()))
                .build();
    }

    public void release() {
        // After release, the session can no longer be used, so the setters and buildNotification
        // are meant to be called before this.
        session.release();
    }
}
