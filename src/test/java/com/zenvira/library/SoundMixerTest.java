/*
 * Exercises CoreActivity's sound calls, enabled by the "soundmixer" app parameter, on
 * Robolectric's ShadowMediaPlayer. Each MediaInfo registered there makes a data source playable
 * and gives its duration in milliseconds and its preparation delay. A sound is addressed by its
 * name or URL, and its state reads back as an int: in these runs that is 1 after play, 2 after a
 * second play, 0 when stopped or finished, 3 on error, and 4 while a URL prepares. HeaderPlayer
 * captures the headers sent with a URL, and Folder serves a picked document tree so the sound
 * folder can move off app storage.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SoundMixerTest {
    @Test
    public void aSoundFileTogglesSeeksFinishesAndAMissingOneEndsInError() throws Exception {
        // The file exists but is empty; playback comes from the 3000 ms entry registered for its
        // file URI.
        Game game = AppRun.start("", "soundmixer");
        File song = new File(game.getExternalFilesDir(null), "song.mp3");
        song.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, Uri.fromFile(song)), new MediaInfo(3000, 0));

        CoreActivity.setupSound("song.mp3");
        // Durations are reported in seconds, so 3000 ms gives 3.
        assertEquals(3f, CoreActivity.getSoundDuration("song.mp3"), 0);
        CoreActivity.playSound("song.mp3");
        CoreActivity.setSoundPos("song.mp3", 1f);
        // A play on a sound that is already playing pauses it, which gives status 2 at the 1 s
        // seek point.
        CoreActivity.playSound("song.mp3");
        assertEquals(2, CoreActivity.getSoundStatus("song.mp3"));
        // A third play resumes from the paused position, about 1 s.
        CoreActivity.playSound("song.mp3");
        assertEquals(1, CoreActivity.getSoundStatus("song.mp3"));
        assertEquals(1f, CoreActivity.getSoundPos("song.mp3"), 0.1f);
        // From 2.95 s, 60 ms more runs past the 3 s end (2950 + 60 = 3010), so completion fires
        // and the sound goes back to status 0 at position 0.
        CoreActivity.setSoundPos("song.mp3", 2.95f);
        Thread.sleep(60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(0, CoreActivity.getSoundStatus("song.mp3"));
        assertEquals(0f, CoreActivity.getSoundPos("song.mp3"), 0);
        CoreActivity.playSound("song.mp3");
        CoreActivity.stopSound("song.mp3");
        assertEquals(0, CoreActivity.getSoundStatus("song.mp3"));

        // A name with neither a file nor a MediaInfo ends in status 3 rather than an exception.
        CoreActivity.playSound("missing.mp3");
        assertEquals(3, CoreActivity.getSoundStatus("missing.mp3"));
    }

    @Test
    public void aBundledSoundPlaysUntilStopSounds() {
        AppRun.start("", "soundmixer");
        // Every asset file descriptor maps to the data source "asset", so the bundled chime
        // matches the 1500 ms entry whatever its offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), new MediaInfo(1500, 0));

        // No setupSound comes first: playSound prepares the sound itself and starts it at once.
        CoreActivity.playSound("chime.mp3");
        assertEquals(1, CoreActivity.getSoundStatus("chime.mp3"));
        assertEquals(1.5f, CoreActivity.getSoundDuration("chime.mp3"), 0);
        // stopSounds stops this sound without being given its name.
        CoreActivity.stopSounds();
        assertEquals(0, CoreActivity.getSoundStatus("chime.mp3"));
    }

    /**
     * HeaderPlayer replaces the media player shadow here so that the request headers can be read
     * back.
     */
    @Test
    @Config(shadows = HeaderPlayer.class)
    public void aUrlIsPreparedAsyncWithTheAgentAndRefererAndAFailedOneEndsInError() {
        AppRun.start("", "soundmixer");
        String url = "http://127.0.0.1/radio.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(2000, 0));
        // Agent and referer are set before setupSound and are then found among the headers it
        // passed.
        CoreActivity.setUserAgent("Game/1.0");
        CoreActivity.setReferer("http://game.test/");

        CoreActivity.setupSound(url);
        // The URL is prepared asynchronously, so the status stays 4 until AppRun.idle runs the
        // posted preparation; after that it is 0 and 2000 ms reads as 2 s.
        assertEquals(4, CoreActivity.getSoundStatus(url));
        assertEquals("Game/1.0", HeaderPlayer.last.headers.get("User-Agent"));
        assertEquals("http://game.test/", HeaderPlayer.last.headers.get("Referer"));
        AppRun.idle();
        assertEquals(0, CoreActivity.getSoundStatus(url));
        assertEquals(2f, CoreActivity.getSoundDuration(url), 0);
        CoreActivity.playSound(url);
        assertEquals(1, CoreActivity.getSoundStatus(url));

        String gone = "http://127.0.0.1/gone.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(gone), new MediaInfo(0, -1));
        CoreActivity.setupSound(gone);
        // Firing the newest player's error listener by hand with an I/O error turns the status to
        // 3.
        HeaderPlayer.last.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(3, CoreActivity.getSoundStatus(gone));
    }

    @Test
    public void getSoundsListsOnlySoundFiles() throws Exception {
        Game game = AppRun.start("", "soundmixer");
        for (String name : new String[] {"a.mp3", "b.ogg", "notes.txt"}) {
            new File(game.getExternalFilesDir(null), name).createNewFile();
        }
        // Only the .mp3 and .ogg names come back; the comma-joined list is compared as a set
        // because its order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("a.mp3", "b.ogg")), new HashSet<>(Arrays.asList(CoreActivity.getSounds().split(","))));
    }

    @Test
    public void thePickedFolderIsKeptAcrossARestartAndServesItsSounds() throws Exception {
        Game game = AppRun.start("", "soundmixer");
        // The folder before any pick, kept to check that a cancelled pick leaves it unchanged.
        String appData = DocumentFileProvider.getSoundFolder(game).getUri().toString();
        // The custom command asks for a document tree, and the request is started for result once
        // the looper idles.
        CoreActivity.onCustomCommand("setting-external-media");
        AppRun.idle();
        IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(Folder.AUTHORITY, "Music");
        // Cancel keeps the old folder; OK with a tree URI persists access to that tree, and that
        // persisted grant is what a restart reads.
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(appData, DocumentFileProvider.getSoundFolder(game).getUri().toString());
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree, game.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // The provider's documents are the files of a cache subfolder: one sound and one text
        // file.
        Folder.dir = new File(game.getCacheDir(), "Music");
        Folder.dir.mkdirs();
        new File(Folder.dir, "tune.mp3").createNewFile();
        new File(Folder.dir, "readme.txt").createNewFile();
        Robolectric.setupContentProvider(Folder.class, Folder.AUTHORITY);
        // A fresh start finds the persisted tree and resolves its "Music" document as the sound
        // folder, which lists only the sound file.
        game = AppRun.start("", "soundmixer");
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "Music"), DocumentFileProvider.getSoundFolder(game).getUri());
        assertEquals("tune.mp3", CoreActivity.getSounds());
        Uri tune = DocumentsContract.buildDocumentUriUsingTree(tree, "tune.mp3");
        // A document sound plays through its tree-based document URI, so the MediaInfo is
        // registered under that URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, tune), new MediaInfo(1000, 0));
        CoreActivity.playSound("tune.mp3");
        assertEquals(1, CoreActivity.getSoundStatus("tune.mp3"));
    }

    /** Robolectric's media player that keeps the headers it was given. */
    @Implements(MediaPlayer.class)
    public static class HeaderPlayer extends ShadowMediaPlayer {
        /**
         * The shadow most recently given a data source, which tests read or drive.
         */
        static HeaderPlayer last;
        /**
         * Headers passed with a URI source; null until such a call.
         */
        Map<String, String> headers;

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
            // Recorded before delegating, so the test sees exactly the map CoreActivity passed.
            this.headers = headers;
            super.setDataSource(context, uri, headers);
        }

        @Override
        public void setDataSource(DataSource dataSource) throws IOException {
            // Set here so that last follows the newest player given a source.
            last = this;
            super.setDataSource(dataSource);
        }
    }

    /** The device's documents provider for the picked tree: its documents are the files of dir, by name. */
    public static class Folder extends ContentProvider {
        /**
         * The authority of the device's external storage documents, so tree URIs built with it
         * resolve to this provider once it is set up.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";
        /**
         * The folder whose file names are this provider's documents; it must be set before any
         * query.
         */
        static File dir;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Rows follow the caller's requested columns, and each row holds just the name.
            MatrixCursor cursor = new MatrixCursor(columns);
            String id = DocumentsContract.getDocumentId(uri);
            // A path ending in /children lists every file of dir; any other URI answers with its
            // own document ID as the single row.
            for (String name : uri.getPath().endsWith("/children") ? dir.list() : new String[] {id}) {
                cursor.addRow(new Object[] {name});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are given, and insert, delete and update change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
