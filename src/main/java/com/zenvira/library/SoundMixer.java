/*
 * Plays named sounds with one MediaPlayer per name, kept in SoundPlayer records that track a state
 * code and elapsed time. The state codes are 0 idle, 1 playing, 2 paused, 3 error and 4 preparing.
 * setupSound loads from bundled assets, a URL or the DocumentFileProvider sound folder, and
 * playSound toggles play and pause on the UI thread. Every public method and the UI-thread
 * runnable lock on the mixer. A finished player is released lazily by cleanup on the next state
 * query, seek or play.
 */
package com.zenvira.library;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import androidx.documentfile.provider.DocumentFile;

public class SoundMixer {
  private static String TAG = "SoundMixer";
  /**
   * Empty means no custom headers. Both values are read only when a network sound is set up, so a
   * change affects later setups only.
   */
  private static String userAgent = "";
  private static String referer = "";

  private Activity activity;

  private static String[] SOUND_EXTENSIONS = {
    ".mp3", ".wav", ".3gp", ".flac", ".ogg", ".mp4", ".m4a", ".aac"
  };

  /**
   * Static and class-synchronized, so one value applies to every mixer.
   */
  public static synchronized void setReferer(String referer) {
    Logger.debug(TAG, "Java::setReferer " + referer);
    SoundMixer.referer = referer;
  }

  public static synchronized void setUserAgent(String userAgent) {
    Logger.debug(TAG, "Java::setUserAgent " + userAgent);
    SoundMixer.userAgent = userAgent;
  }

  public SoundMixer(Activity activity) {
    this.activity = activity;
  }

// Helper function to resolve sound URIs
  private Uri resolveSoundUri(String name) {
    // Returns null for an empty name, a missing sound folder, or no file with exactly that name in
    // it.
    if (name == null || name.length() == 0)
      return null;

    DocumentFile root = DocumentFileProvider.getSoundFolder(activity);
    if (root == null)
      return null;

    DocumentFile file = root.findFile(name);
    if (file == null)
      return null;

    return file.getUri();
  }

// Opens a sound bundled in the assets folder
  private AssetFileDescriptor openSoundAsset(String name) {
    try {
      // Assets are looked up under sounds/; any failure, including a missing file, yields null so
      // setupSound tries the other sources.
      return activity.getAssets().openFd("sounds/" + name);
    } catch (Exception e) {
      return null;
    }
  }

  private class SoundPlayer {
    String name;
    int state = 0;
    MediaPlayer player = null;
    long durationMs = 0;
    /**
     * 0 means the clock is stopped; while it runs, elapsed time is accumulatedMs plus the time
     * since this start.
     */
    long playStartMillis = 0;
    long accumulatedMs = 0;
    boolean completed = false;
    boolean preparing = false;

    /**
     * Releases the player only after completion was reported and the tracked time has reached the
     * duration; otherwise nothing changes. After a release the state returns to 0, so the next
     * play builds a fresh player.
     */
    synchronized void cleanup() {
      if (!completed) {
        return;
      }
      if (player == null) {
        return;
      }
      if (getElapsedMillis() < durationMs) {
        return;
      }
      Logger.debug(TAG, "SoundPlayer::cleanup " + name);
      player.release();
      player = null;
      state = 0;
      resetTiming();
      completed = false;
      preparing = false;
    }

    synchronized long getElapsedMillis() {
      if (playStartMillis == 0) {
        return accumulatedMs;
      }
      return accumulatedMs + (System.currentTimeMillis() - playStartMillis);
    }

    synchronized void pausePlayback() {
      if (playStartMillis == 0) {
        return;
      }
      // Example: started at 1000 and paused at 3500, accumulatedMs grows by 2500 and the clock
      // stops.
      accumulatedMs += System.currentTimeMillis() - playStartMillis;
      playStartMillis = 0;
    }

    synchronized void resetTiming() {
      playStartMillis = 0;
      accumulatedMs = 0;
    }

    synchronized void markStarted() {
      // Ignores a second start while running, so the original start time is kept.
      if (playStartMillis > 0)
        return;
      playStartMillis = System.currentTimeMillis();
    }
  }

  /**
   * Keys are sound names as passed to the public methods. Values are SoundPlayer records, created
   * by setupSound and removed by stopSound or stopSounds.
   */
  private Map players = new HashMap();

  public synchronized boolean areSoundsPlaying() {
    Logger.debug(TAG, "Java::areSoundsPlaying");
    for (Iterator iterator = this.players.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry<String, SoundPlayer> entry = (Map.Entry) iterator.next();

      SoundPlayer player = entry.getValue();
      if (player.player != null && player.player.isPlaying() == true)
        return true;
    }
    return false;
  }

  public synchronized float getSoundDuration(String name) {
    SoundPlayer player = (SoundPlayer) this.players.get(name);
    if (player == null)
      return 0.0f;
    // Stays 0 until a prepare succeeds, for example while an async network prepare is still
    // running; 2500 ms gives 2.5.
    return player.durationMs / 1000.0f;
  }

  public synchronized float getSoundPosition(String name) {
    SoundPlayer player = (SoundPlayer) this.players.get(name);
    if (player == null || player.player == null)
      return 0.0f;
    // Clamped to the range 0 to durationMs, so an unknown duration of 0 gives position 0, and 3200
    // ms elapsed on a 3000 ms sound reports 3.0.
    float elapsedMs = player.getElapsedMillis();
    if (elapsedMs < 0)
      elapsedMs = 0;
    if (elapsedMs > player.durationMs) {
      elapsedMs = player.durationMs;
    }
    return elapsedMs / 1000.0f;
  }

  public synchronized int getPlayerState(String name) {
    SoundPlayer player = (SoundPlayer) this.players.get(name);
    if (player == null)
      return 0;
    // cleanup runs first, so a sound that has finished reports 0 instead of its last playing
    // state.
    player.cleanup();
    return player.state;
  }

  public synchronized String getSounds() {
    DocumentFile root = DocumentFileProvider.getSoundFolder(activity);
    if (root == null || !root.exists()) {
      return "";
    }

    DocumentFile[] files = root.listFiles();
    if (files == null || files.length == 0) {
      return "";
    }

    StringBuilder sounds = new StringBuilder();
    // Example: files a.mp3, notes.txt and b.ogg give a.mp3,b.ogg; the suffix match is
    // case-sensitive.
    for (int i = 0; i < files.length; i++) {
      DocumentFile file = files[i];

      String name = file.getName();
      if (name == null || name.length() == 0) {
        continue;
      }

      for (int e = 0; e < SOUND_EXTENSIONS.length; e++) {
        if (name.endsWith(SOUND_EXTENSIONS[e]) == false) {
          continue;
        }
        Logger.debug(TAG, "Java::getSounds found: " + name);
        if (sounds.length() > 0)
          sounds.append(",");
        sounds.append(name);
        // Stops after the first matching extension, so each file is appended once.
        break;
      }
    }

    return sounds.toString();
  }

  public synchronized void playSound(final String sound) {
    Logger.debug(TAG, "Java::playSound " + sound);

    SoundPlayer player = (SoundPlayer) this.players.get(sound);
    // If the sound has finished, cleanup releases its player here, so the check below rebuilds it
    // and the sound replays from the start.
    if (player != null)
      player.cleanup();

    if (player == null || player.player == null) {
      this.setupSound(sound);
      player = (SoundPlayer) players.get(sound);
    }
    if (player == null || player.player == null) {
      Logger.error(TAG, "Java::playSound failed to setup sound player");
      return;
    }

    // An async network prepare is still running; the call is dropped and has to be repeated once
    // the state leaves 4.
    if (player.preparing) {
      Logger.warning(TAG, "Java::playSound waiting for async prepare to complete");
      return;
    }

    // Marks the sound as playing at once, before the posted runnable actually starts it.
    if (player.state == 0)
      player.state = 1; // Playing

    // Run on UI thread so we can handle completed sounds for cleanup
    this.activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // stopSound and seekSound may run on other threads, so the mixer lock is held here too.
        synchronized (SoundMixer.this) {
          // Looks the record up again by name, since the map may have changed between posting and
          // running.
          SoundPlayer player = (SoundPlayer) players.get(sound);
          try {
            // Completion only flags the record; release is left to cleanup, so position and state
            // can still be read afterwards.
            player.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
              @Override
              public void onCompletion(MediaPlayer mediaPlayer) {
                Logger.debug(TAG, "Java::playSound finished: " + sound);
                SoundPlayer player = (SoundPlayer) players.get(sound);
                if (player != null)
                  player.completed = true;
              }
            });

            // Each call toggles: a playing sound is paused and its clock stopped, and anything
            // else is started with its clock running.
            if (player.player.isPlaying()) {
              Logger.debug(TAG, "Java::playSound pause sound: " + sound);
              player.player.pause();
              player.state = 2; // Paused
              player.pausePlayback();
            } else {
              Logger.debug(TAG, "Java::playSound start sound: " + sound);
              player.player.start();
              player.state = 1; // Playing
              player.markStarted();
            }

            Logger.debug(TAG, "Java::playsound media state: " + player.player.isPlaying() + " player state: " + player.state);
          } catch (Exception e) {
            Logger.error(TAG, "Java::Exception playing sound " + e.getMessage());
            Toast.makeText(activity, "Error playing sound", Toast.LENGTH_LONG).show();
            // The record stays in the map with state 3, so queries see the failure until the sound
            // is set up again.
            if (player == null)
              return;

            if (player.player != null) {
              player.player.release();
              player.player = null;
            }
            player.state = 3; // Error
          }
        }
      }
    });
  }

  public synchronized void seekSound(String sound, float value) {
    SoundPlayer player = (SoundPlayer) this.players.get(sound);
    if (player == null)
      return;

    player.cleanup();

    if (player.player == null)
      return;

    player.resetTiming();
    // value is in seconds: 1.5 becomes 1500 ms, which both seeds the clock and is the seek target.
    player.accumulatedMs = (int) (value * 1000.0f);
    player.player.seekTo((int) player.accumulatedMs);
    // After resetTiming the clock is stopped, so it restarts from now only while the player runs;
    // a paused sound keeps just the seek offset.
    if (player.player.isPlaying()) {
      player.markStarted();
    }
  }

  /**
   * Creates the record if it is absent, and a MediaPlayer if the record has none; an existing
   * player is left unchanged. Sources are tried in order: a bundled asset, then a name containing
   * http: or https:, then a file in the sound folder.
   */
  public synchronized void setupSound(String sound) {
    SoundPlayer player = (SoundPlayer) this.players.get(sound);
    if (player == null) {
      Logger.debug(TAG, "Java::setupSound " + sound + " with new sound player");
      player = new SoundPlayer();
      player.name = sound;
      this.players.put(sound, player);
    }

    if (player.player == null) {
      Logger.debug(TAG, "Java::setupSound " + sound + " with new media player");
      try {
        boolean sync = false;

        player.player = new MediaPlayer();

        // First try asset sound
        AssetFileDescriptor afd = openSoundAsset(sound);
        if (afd != null) {
          try {
            player.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
          } finally {
            // The descriptor is closed right after setDataSource, even if that call throws.
            afd.close();
          }
          // Local sources are prepared synchronously, so the duration is known when this method
          // returns.
          sync = true;
        }

        // HTTP sound
        else if (sound.contains("http:") || sound.contains("https:")) {
          if (userAgent.length() == 0) {
            Logger.debug(TAG, "Java::setupSound setDataSource with no custom user agent");
            player.player.setDataSource(sound);
          } else {
            Logger.debug(TAG, "Java::setupSound setDataSource with agent: " + userAgent);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("User-Agent", userAgent);
            // Both headers carry the same user agent value; Referer is added only when it is set.
            headers.put("X-App", userAgent);
            if (referer.length() > 0) {
              headers.put("Referer", referer);
            }
            player.player.setDataSource(activity, Uri.parse(sound), headers);
          }

        // File System
        } else {
          Uri uri = resolveSoundUri(sound);
          sync = true;
          player.player.setDataSource(activity, uri);
        }

        player.player.setLooping(false);

        if( sync == true ) {
          Logger.debug(TAG, "Java::setupSound Local playback preparing audio now");
          player.player.prepare();
          player.durationMs = player.player.getDuration();
        } else {
          player.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
              Logger.debug(TAG, "Java::setupSound async finished prepare");
              SoundPlayer player = (SoundPlayer) players.get(sound);
              if (player != null) {
                player.durationMs = player.player.getDuration();
                // Back to 0 so the next playSound can start it.
                player.state = 0;
                player.preparing = false;
              }
            }
          });
          // A failed async prepare (e.g. a missing URL) is reported here, not thrown.
          player.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
              Logger.error(TAG, "Java::setupSound async error " + what + "/" + extra);
              SoundPlayer player = (SoundPlayer) players.get(sound);
              if (player != null) {
                mp.release();
                player.player = null;
                player.preparing = false;
                player.state = 3; // Error
              }
              // Returning true marks the error as handled, so MediaPlayer does not go on to call a
              // completion listener.
              return true;
            }
          });
          Logger.debug(TAG, "Java::setupSound Network playback preparing audio async");
          // preparing blocks playSound until onPrepared or onError clears it.
          player.preparing = true;
          player.state = 4; // Preparing
          player.player.prepareAsync();
        }

        // Timing restarts from zero for every newly built player.
        player.resetTiming();
      } catch (Exception e) {
        Logger.error(TAG, "Java::Exception during setup of sound " + e.getMessage());
        if (player.player != null) {
          player.player.release();
          player.player = null;
        }
        // The record stays in the map with no player, so a later setup or play tries again.
        player.state = 3; // Error
      }
    }
  }

  public synchronized void stopSound(String sound) {
    SoundPlayer player = (SoundPlayer) this.players.get(sound);
    if (player == null)
      return;

    if (player.player == null)
      return;

    try {
      Logger.debug(TAG, "Java::stopSound " + player.name);
      player.player.stop();
      player.player.release();
      player.player = null;
    } catch (Exception e) {
          Logger.error(TAG, "SoundMixer::stopSound, failed to stop sound.");
          player.player.release();
    }
    // Removing the record means a later play builds a new one with a fresh state and clock.
    players.remove(sound);
  }

  public synchronized void stopSounds() {
    Logger.debug(TAG, "Java::stopSounds");
    for (Iterator iterator = this.players.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry<String, SoundPlayer> entry = (Map.Entry) iterator.next();
      SoundPlayer player = entry.getValue();
      if (player.player != null) {
        try {
          Logger.debug(TAG, "Java::stopSound " + player.name);
          player.player.stop();
          player.player.release();
        } catch (Exception e) {
          Logger.error(TAG, "SoundMixer::stopSounds, failed to stop sound " + player.name);
          player.player.release();
        }
        player.player = null;
      }
    }
    // The map is cleared after the loop, not during it, so it is never changed while being
    // iterated.
    players.clear();
  }
}
