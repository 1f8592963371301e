/*
 * Tests the media-controls feature: audio focus, the media notification, the media session that
 * turns system commands into engine events, and the RemoteControlClient helpers.
 * ShadowCoreActivity.events records each call that reaches the engine's native side, so assertions
 * compare that list with the expected handleRemote calls. The session is pulled out of the helper
 * by reflection, and its binder callback is called as the system would call it.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.media.session.ISessionCallback;
import android.media.session.MediaSession;
import android.net.Uri;
import android.view.KeyEvent;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {
    @Test
    public void theSessionPostsTheMediaNotificationAndPassesCommandsToTheGame() throws Exception {
        Game game = AppRun.start("", "mediaControls");
        ShadowAudioManager audio = shadowOf((AudioManager) game.getSystemService(Context.AUDIO_SERVICE));
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);

        // Enabling is expected to request audio focus with the Game as listener and to create the
        // session helper.
        CoreActivity.setMediaControlsEnabled(true);
        // Title and artist are expected as the notification's title and text.
        CoreActivity.setMediaInfo("Song", "Band", null, null);
        // Playing state is expected to make the notification ongoing.
        CoreActivity.setMediaStatePlaying(true);
        // The system's side of the session: what a MediaController's commands arrive as.
        MediaSession session = ReflectionHelpers.getField(AppRun.getStatic("mediaSessionHelper"), "session");
        // mCbStub is the session's binder callback, the entry point that a controller's commands
        // reach.
        ISessionCallback system = ReflectionHelpers.getField(session, "mCbStub");
        system.onPlay("sys", 0, 0);
        system.onPause("sys", 0, 0);
        system.onNext("sys", 0, 0);
        system.onPrevious("sys", 0, 0);
        system.onStop("sys", 0, 0);
        // A play-pause media button key is expected to arrive as the toggle event.
        system.onMediaButtonFromController("sys", 0, 0, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        AppRun.idle();

        assertEquals(game, audio.getLastAudioFocusRequest().listener);
        Notification n = shadowOf(nm).getNotification(CoreActivity.MEDIA_NOTIFICATION_ID);
        assertEquals("Song", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Band", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the notification opens Game.
        assertEquals(Game.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(Arrays.asList("handleRemotePlayEvent", "handleRemotePauseEvent", "handleRemoteNextEvent",
                "handleRemotePrevEvent", "handleRemoteStopEvent", "handleRemoteToggleEvent"), ShadowCoreActivity.events);

        // Disabling cancels the notification, drops the helper and abandons focus, after which the
        // old session forwards nothing.
        CoreActivity.setMediaControlsEnabled(false);
        assertEquals(0, shadowOf(nm).size());
        assertNull(AppRun.getStatic("mediaSessionHelper"));
        assertEquals(game, audio.getLastAbandonedAudioFocusListener());
        ShadowCoreActivity.events.clear();
        system.onPlay("sys", 0, 0);
        AppRun.idle();
        assertTrue(ShadowCoreActivity.events.isEmpty());
    }

    @Test
    public void focusLossPausesAndATransientOneResumesOnlyIfSoundWasPlaying() throws Exception {
        Game game = AppRun.start("mediaControls", "soundmixer");
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) game.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        // Before any sound plays, a transient loss still pauses, but the gain sends no play
        // because nothing was playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        File song = new File(game.getExternalFilesDir(null), "song.mp3");
        song.createNewFile();
        // Gives the empty file a 60 s duration so the shadow media player can play it; after that,
        // a transient loss and gain give pause and then play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, Uri.fromFile(song)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        CoreActivity.playSound("song.mp3");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // A permanent loss pauses, and no later gain is sent to resume it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);

        assertEquals(Arrays.asList("handleRemotePauseEvent", "handleRemotePauseEvent", "handleRemotePlayEvent",
                "handleRemotePauseEvent"), ShadowCoreActivity.events);
    }

    @Test
    public void withoutTheSoundMixerATransientLossPausesAndDestroyReleasesTheSession() {
        Game game = AppRun.start("", "mediaControls");
        ShadowAudioManager audio = shadowOf((AudioManager) game.getSystemService(Context.AUDIO_SERVICE));
        CoreActivity.setMediaControlsEnabled(true);

        // Without the sound mixer, a transient loss sends a single pause.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // Destroying the activity is expected to release the session and abandon focus.
        AppRun.controller.pause().stop().destroy();

        assertEquals(Arrays.asList("handleRemotePauseEvent"), ShadowCoreActivity.events);
        assertNull(AppRun.getStatic("mediaSessionHelper"));
        assertEquals(game, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void theRemoteControlClientIsRegisteredAndUnregistered() {
        Game game = AppRun.start("", "");
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // The wrapper holds a RemoteControlClient built on a media-button broadcast intent.
        RemoteControlClientWrapper wrapper = new RemoteControlClientWrapper(PendingIntents.getBroadcastPendingIntent(game, 0, new Intent(Intent.ACTION_MEDIA_BUTTON), 0));
        RemoteControlClient client = (RemoteControlClient) wrapper.getClient();

        // Registering attaches a media session to the client, and unregistering detaches it.
        RemoteControlHelper.registerRemoteControl(audio, wrapper);
        assertNotNull(client.getMediaSession());
        RemoteControlHelper.unregisterRemoteControl(audio, wrapper);
        assertNull(client.getMediaSession());
    }
}
