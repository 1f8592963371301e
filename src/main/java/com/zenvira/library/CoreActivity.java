/*
 * Base activity for a Cocos2d-x game that gives the script layer a large set of static entry
 * points, backed by shared static state. onCreate stores the instance in mContext and parses the
 * native defines into mParams. initApp parses more parameters and creates only the helpers (sound
 * mixer, downloader, GPS tracker, game services) whose keys are present, then starts ads directly
 * or after a remote-config callback. Most static bridges read mContext and a helper field and
 * forward to it; ad calls go to abstract underscore hooks that subclasses implement. While the
 * needed field is null, most bridges return a neutral default or do nothing, so calls before
 * initApp or after onDestroy have no effect. Lifecycle callbacks keep immersive mode, GPS tracking
 * and media controls in step with the activity.
 */
package com.zenvira.library;

import app.gameservices.PlatformHandler;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implements the audio focus listener itself, so requestAudioFocus and releaseAudioFocus pass the
 * running activity from mContext, and focus changes arrive in onAudioFocusChange. Subclasses
 * supply the abstract underscore hooks that the static ad bridges forward to.
 */
public abstract class CoreActivity extends Cocos2dxActivity implements AudioManager.OnAudioFocusChangeListener {
	/**
	 * Fixed id under which updateMediaNotification posts the media controls and
	 * cancelMediaNotification removes them; removeNotifications also clears it through cancelAll.
	 */
	public final static int     MEDIA_NOTIFICATION_ID   = 100;
	private final static String TAG                     = CoreActivity.class.getSimpleName();
	/**
	 * Set to the running activity at the start of onCreate and cleared in onDestroy. Nearly every
	 * static bridge reads it, and most return a default instead of acting while it is null.
	 */
	protected static CoreActivity mContext              = null;
	/**
	 * True unless the parsed defines contain a statusBar key. While true, immersive mode is set
	 * again on resume, on window focus, on volume keys and after activity results.
	 */
	protected static boolean    fullscreen              = true;
	/**
	 * The helper fields below are created by the init methods only when initApp finds their key;
	 * the bridges that use them do nothing while they are null.
	 */
	private static SoundMixer   soundMixer              = null;
	private static DownloadManager downloader           = null;
	private static GpsTracker   gpsTracker              = null;
	protected static GameServices gameServices          = null;

	/**
	 * Key/value flags merged from the native defines in onCreate and from the string given to
	 * initApp. Keys are only added or overwritten, never removed. A bare key maps to an empty
	 * string, so presence is tested with containsKey or get != null, never by value.
	 */
	protected static Map<String,String> mParams         = new HashMap<String, String>();
	private static PlatformHandler mPlatformHelper      = null;
	/**
	 * Created on the first registerRemoteControls call and set back to null by
	 * unregisterRemoteControls; while it is null the media info and playing-state setters only
	 * reach updateMediaNotification, which returns early.
	 */
	private static MediaSessionHelper mediaSessionHelper = null;
	/**
	 * Filled in onCreate with a full-window AbsoluteLayout added over the content view.
	 */
	private static AbsoluteLayout mAccessoryViewContainer = null;
	/**
	 * Cached device hash; empty until getDeviceID computes a non-empty value, which is then
	 * returned for the rest of the process.
	 */
	private static String myID                          = "";
	/**
	 * Request code for the next alarm in addNotification. It starts at 1 in each process and rises
	 * by one per alarm, and removeNotifications scans ids from 1 up to at least this value.
	 */
	private static int notificationID                   = 1;
	/**
	 * Records whether sounds were playing when a transient focus loss paused them, so the
	 * following focus gain knows whether to send a play event.
	 */
	private static boolean mMediaInterrupted            = false;
	
	// **************************************************************************************
	// Native Method Delegates - Provided by child classes or via invoking JNI Environment
	// **************************************************************************************
	static public native String getDefines();
	static public native void dispatchPushNotification(String token);
	static public native void dispatchCustomEvent(String action);
	/**
	 * The remote-event natives are called from the media session callbacks in
	 * registerRemoteControls and from onAudioFocusChange.
	 */
	static public native void handleRemoteStopEvent();
	static public native void handleRemotePrevEvent();
	static public native void handleRemoteNextEvent();
	static public native void handleRemotePlayEvent();
	static public native void handleRemotePauseEvent();
	static public native void handleRemoteToggleEvent();
	/**
	 * Expected as four comma-separated numbers, read as left, top, width and height, which
	 * getSafeAreaRectF turns into a rectangle.
	 */
	static public native String getSafeArea();

	public CoreActivity() {
		super();
	}
	
	public static void addAppStoreProduct(String id) {
	}
	
    public static void cacheMoreApps() {
    }
    
	public static void activateApp() {
		Logger.debug(TAG, "Java::activateApp");
		
		// An interstitial is preloaded only when the interstitial key was parsed; the load itself
		// is the subclass's _loadAdInterstitial.
		if (mParams.containsKey("interstitial")) {
		    loadAdInterstitial();
		}
    }

	/**
	 * Schedules a one-shot broadcast alarm that fires after the given number of seconds; what is
	 * shown when it fires is up to the receiver of the NOTIFICATION action, which gets the extras
	 * put on the intent. Returns quietly before onCreate and after onDestroy.
	 */
	static void addNotification(String msg, String soundName, int seconds) {
		if (mContext == null) {
			return;
		}

		AlarmManager service = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);

		if (service == null) {
			Logger.error(TAG, "Failed to find AlarmManager");
			return;
		}

		Logger.debug(TAG, "Java::addNotification id=" + notificationID + " seconds=" + seconds + " message=" + msg + " sound=" + soundName);

		// The notification id is the request code, so each alarm keeps its own pending intent.
		// removeNotifications builds this same action with each id to cancel the alarms. Both
		// sites must stay in step, or pending alarms can no longer be cancelled.
		// The package makes the broadcast explicit; from API 26 an implicit one never reaches the
		// manifest's NotificationReceiver.
		Intent notify = new Intent(mContext.getPackageName() + ".NOTIFICATION").setPackage(mContext.getPackageName());
		notify.putExtra("notificationID", notificationID);
		notify.putExtra("message", msg);
		notify.putExtra("sound", soundName);
		notify.putExtra("seconds", seconds);
		notify.putExtra("appName", CoreActivity.getAppName());

		// FLAG_UPDATE_CURRENT replaces the extras when a pending intent with this request code
		// already exists, such as one left by an earlier process that reached the same id.
		PendingIntent pending = PendingIntents.getBroadcastPendingIntent(mContext, notificationID, notify, PendingIntent.FLAG_UPDATE_CURRENT, true);
		// Incremented after use, so the first alarm of a process gets request code 1, the next 2,
		// and so on.
		notificationID++;

		// RTC_WAKEUP uses wall-clock time and wakes the device. The long multiply keeps large
		// delays exact: 3,000,000 seconds is 3,000,000,000 ms, beyond the int limit of
		// 2,147,483,647 but exact as a long.
		service.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds * 1000L), pending);
	}

	/**
	 * Prepares the app data directory (external if writable, otherwise internal)
	 * and places a '.nomedia' file in it so its media files stay out of the gallery.
	 */
	private void createAppDataDir(Context context) {
		// getExternalFilesDir returns null when shared storage is not available; that case, like
		// an unwritable directory, falls back to the internal files directory.
		File appData = context.getExternalFilesDir(null);

		if (appData == null || !appData.canWrite()) {
			appData = context.getFilesDir();
		}

		try {
			if (!appData.exists()) {
				Logger.debug(TAG, "Creating app data directory at path: " + appData.getAbsolutePath());
				// If the directory cannot be created there is nowhere to put the marker, so the
				// method stops after logging.
				if (!appData.mkdirs()) {
					Logger.error(TAG, "Failed to create app data directory at path: " + appData.getAbsolutePath());
					return;
				}
			}

			File nomedia = new File(appData, ".nomedia");
			if (!nomedia.exists()) {
				Logger.debug(TAG, "Creating .nomedia file at path: " + nomedia.getAbsolutePath());
				// createNewFile returns false when the file already exists, which the check above
				// rules out, so false here means the create failed.
				if (!nomedia.createNewFile()) {
					Logger.error(TAG, "Failed to create .nomedia file at path: " + nomedia.getAbsolutePath());
				}
			}
		}
		catch (Exception e) {
			Logger.error(TAG, "Failed to register app data directory: " + e.getMessage());
		}
	}
	
	// **************************************************************************************
	// Javascript Bridge Methods - Invoked by Cocos2D-X Javascript
	// **************************************************************************************
	public static boolean canGameAward(String gameId) {
		// Pattern shared by the game-service bridges: with no activity, before initGameServices
		// has run, or for a gameId that getGame does not resolve, the call returns a neutral
		// default (false, 0 or an empty string) or does nothing; otherwise it forwards to that
		// game's entry.
		if (mContext == null || gameServices == null) {
			return false;
		}

        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return false;
        }

        return game.canAward();
    }

	public static boolean canGameMatch(String gameId) {
		if (mContext == null || gameServices == null) {
			return false;
		}

        Logger.debug(TAG, "Java::canGameMatch - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return false;
        }

        return game.canMatch();
    }

    public static boolean canGameMessage(String gameId) {
		if (mContext == null || gameServices == null) {
			return false;
		}

        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return false;
        }

        return game.canMessage();
    }

	public static boolean canInvite(String gameId) {
		if (mContext == null || gameServices == null) {
			return false;
		}

        Logger.debug(TAG, "Java::canInvite - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return false;
        }

        return game.canInvite();
    }

	/**
	 * Clears the downloader's cookies; does nothing until initApp has created the downloader.
	 */
	public static void cleanupCookies() {
		if (downloader == null) {
			return;
		}

		downloader.clearCookies();
	}
	
	public static String containerStringForKey(String key) {
	    if (mPlatformHelper == null) {
	        return "";
	    }
	    
	    // Returns an empty string while no platform helper has been set through setPlatformHelper.
	    return mPlatformHelper.containerStringForKey(mContext, key);
	}
	
    public static String copyFileToPublic(String filePath) {

        // Returns an empty string for a missing activity or path. Every other exit returns either
        // the original path or the path of the copy, so a caller can use the result in place of
        // its input.
        if (mContext == null || filePath == null || filePath == "") {
            return "";
        }

        // Without write permission for shared storage the copy is skipped and the input path is
        // handed back unchanged.
        int permissionState = mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            Logger.error(TAG, "Unable to copy file to public directory: Need permission " + Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return filePath;
        }

        // The file name is the last slash-separated segment, e.g. "/data/files/shot.png" gives
        // "shot.png"; a path with no slash is used whole.
        String[] pathParts = filePath.split("/");
        String fileName = pathParts[pathParts.length - 1];

        String outFile = filePath;

        File sdcard = Environment.getExternalStorageDirectory();

        // Make sure we have permission to this directory before attempting anything!
        if (!sdcard.exists() || !sdcard.canWrite()) {
            return filePath;
        }

        // The target is <storage>/Android/data/<package>/ with a trailing separator, so the file
        // name is appended directly.
        String path = sdcard.getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + mContext.getPackageName() + File.separator;
        File publicDirectory = new File(path);

        // Check First
        if (publicDirectory.exists() && publicDirectory.canWrite()) {
            // performCopy returns the destination on success and the source on failure, so outFile
            // is the input path whenever the copy does not succeed.
            outFile = performCopy(filePath, path + fileName);
        }
        else {
            // We need to create a public directory where we can put files.
            // This method requires Manifest Permissions and will fail if we don't have it.
            if (publicDirectory.mkdirs() && publicDirectory.canWrite()) {
                outFile = performCopy(filePath, path + fileName);
            }
        }

        return outFile;
    }
	
	// Utility for creating a chooser intent for sharing.
    public static Intent createCustomChooser(Intent baseIntent, String title) {
        // Returns null while no activity exists; otherwise wraps the intent in the system chooser
        // with the given title.
        if (mContext == null) {
            return null;
        }
        return Intent.createChooser(baseIntent, title);
    }

    /**
     * The short logging aliases d, e, i, v and w each forward to the matching Logger level with
     * the caller's tag.
     */
    public static void d(String tag, String msg) {
    	Logger.debug(tag, msg);
    }

    public static void deleteGameTurnNotification(String gameId) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::deleteGameTurnNotification - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.deleteTurnNotification();
    }

    public static void e(String tag, String msg) {
    	Logger.error(tag, msg);
    }

    /**
     * Builds the flags setImmersiveMode applies: both bars hidden, content laid out as if they
     * were hidden so it does not move when they appear, and sticky immersion so a swipe shows the
     * bars only briefly.
     */
    private int getImmersiveFlags() {
        int flags = 0;

        flags = flags |  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags = flags |  View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags = flags |  View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flags = flags |  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flags = flags |  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        return flags;
    }

    public static boolean fileExists(String path) {
        Logger.debug(TAG, "Java::fileExists for path: " + path);
        // The path is checked as given; a relative path resolves against the process working
        // directory, not the app's files directory.
        return new File(path).exists();
    }

    // Find a game match for the gameId.
    public static void findGameMatch(String gameId) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::findGameMatch - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.findMatch();
    }
	
    /**
     * One way MD5 hash
     *
     * @param value input to hash
     * @return lowercase hex MD5 of the input value, or an empty string if MD5 is unavailable
     */
    private static final String md5Hex(String value) {
        try {
            // getInstance throws when MD5 is not available; that and any other failure is caught
            // below and turned into an empty string.
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can hash differently
            // where that charset differs.
            md.update(value.getBytes());
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255 before hex conversion: byte
                // -1 becomes 255, "ff"; byte 10 becomes "a", which the loop pads to "0a". Sixteen
                // digest bytes give 32 hex characters.
                String s = Integer.toHexString(0xFF & digest[i]);
                while (s.length() < 2) s = "0" + s;
                sb.append(s);
            }
            return sb.toString();
        } catch (Exception ex) {
        	Logger.error(TAG, "MD5 is not available for hashing");
        }
        return "";
    }

    /**
     * Returns the running activity, or null before onCreate and after onDestroy.
     */
    public static CoreActivity getActivityContext() {
        return mContext;
    }

	public static float getAdHeight() {
		if (mContext == null) {
			return 0.0f;
		}

		// Ad bridges like this one call the subclass's underscore hook directly on the calling
		// thread and return a default when no activity exists, so any UI work is left to the hook.
		return mContext._getAdHeight();
	}

	protected abstract float _getAdHeight();

	public static String getAppName() {
		if (mContext == null) {
			return "";
		}

		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
			// Resolves the application's label resource id. A label given as a literal rather than
			// a resource leaves labelRes at 0, getString then throws, and the catch returns an
			// empty string.
			return mContext.getString(info.applicationInfo.labelRes);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppVersion() {
		if (mContext == null) {
			return "";
		}

		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);

			// versionName comes from the manifest and can be null when none is declared; a lookup
			// failure yields an empty string.
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getBannerName() {
		if (mContext == null) {
			return "";
		}

		return mContext._getBannerName();
	}

	protected abstract String _getBannerName();
	
	public static String getCachePath() {
		if (mContext == null) {
			return "";
		}
		File data = mContext.getCacheDir();

		if (data == null) {
			return "";
		}

		// Paths from getCachePath and getWritePath end with a separator, so callers append a file
		// name directly.
		return data.getAbsolutePath() + File.separatorChar;
	}

    public static String getCustomURLData() {
        if (mContext == null || mContext.getIntent() == null || mContext.getIntent().getData() == null) {
            return "";
        }

        // Read once: clearing the data and action afterwards makes later calls, including those
        // after a resume with the same intent, return an empty string until the intent's data is
        // set again.
        String data = mContext.getIntent().getDataString();

        // Clear the intent data now so that it doesn't get reused on resume.
        mContext.getIntent().setData(null);
        mContext.getIntent().setAction("");

        return data;
    }

	public static String getDeviceID() {
		// Returns the cached hash once one has been computed. If hashing failed, myID stays empty
		// and the next call computes again.
		if (myID.length() > 0) {
			return myID;
		}

		String hashInput = "";

		// Concatenation with an empty string turns a null ANDROID_ID into the text "null" rather
		// than a null reference.
		String androidId = "" + android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		hashInput += androidId;

		WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The Wi-Fi MAC text is appended as returned; from Android 6.0 the platform reports the
		// same fixed address on every device, so this part then adds no per-device variation.
		String macAddr = "" + wm.getConnectionInfo().getMacAddress();
        hashInput += macAddr;

		String buildInfo = "";
		// Build fields are joined with "-", except CPU_ABI and DEVICE, which run together; this
		// string follows the ID and MAC text with no separator, and the whole is hashed to 32 hex
		// characters.
		buildInfo += Build.BOARD + "-";
		buildInfo += Build.BRAND + "-";
        buildInfo += Build.CPU_ABI+Build.DEVICE+ "-";
		buildInfo += Build.DISPLAY + "-";
		buildInfo += Build.HOST + "-";
		buildInfo += Build.ID + "-";
		buildInfo += Build.MANUFACTURER + "-";
		buildInfo += Build.MODEL + "-";
		buildInfo += Build.PRODUCT + "-";
		buildInfo += Build.TAGS + "-";
		buildInfo += Build.TYPE + "-";
		buildInfo += Build.USER;
		hashInput += buildInfo;

		myID = md5Hex(hashInput);

		Logger.debug(TAG, "Java::getDeviceID hashed=" + myID);

		return myID;
	}

    public static String getDeviceModel() {
        try {
            return Build.MODEL;
        }
        catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceVersion() {
        try {
            return Build.VERSION.RELEASE;
        }
        catch (Exception e) {
            return "";
        }
    }

	/**
	 * Returns the downloader's own text form of its downloads, or an empty string before initApp
	 * has created a downloader.
	 */
	public static String getDownloads() {
		if (downloader == null) {
			return "";
		}

		return downloader.getDownloads();
	}

    public static String getGameMatch(String gameId) {
		if (mContext == null || gameServices == null) {
			return "";
		}

        Logger.debug(TAG, "Java::getGameMatch - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return "";
        }

        return game.getMatch();
    }

	public static int getGameMatchCount(String gameId) {
		if (mContext == null || gameServices == null) {
			return 0;
		}

        Logger.debug(TAG, "Java::getGameMatchCount - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return 0;
        }

        return game.getMatchCount();
    }

    public static String getGameNotificationId(String gameId) {
        if (mContext == null || gameServices == null) {
            return "";
        }

        Logger.debug(TAG, "Java::getNotificationId - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return "";
        }

        return game.getNotificationId();
    }

    public static String getGameScores(String gameId, String leaderboardId) {
		if (mContext == null || gameServices == null) {
			return "";
		}

        Logger.debug(TAG, "Java::getGameScores - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return "";
        }

        return game.getScores(leaderboardId);
    }

	public static String getGameTurnDescription(String gameId) {
		if (mContext == null || gameServices == null) {
			return "";
		}

        Logger.debug(TAG, "Java::getGameTurnDescription - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return "";
        }

        return game.getTurnDescription();
    }

    public static String getGameUser(String gameId) {
		if (mContext == null || gameServices == null) {
			return "";
		}

        Logger.debug(TAG, "Java::getGameUser - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return "";
        }

		return game.getUser();
	}

	public static String getGameUserId(String gameId) {
		if (mContext == null || gameServices == null) {
			return "";
		}

        Logger.debug(TAG, "Java::getGameUserId - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return "";
        }

        return game.getUserId();
    }

    /**
     * Sizes come from the resource display metrics and are in physical pixels.
     */
    public static int getHeightInPixels() {
        if (mContext == null) {
            return 0;
        }

        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getInterstitialName() {
    	if (mContext == null) {
    		return "";
    	}

    	return mContext._getInterstitialName();
    }

    protected abstract String _getInterstitialName();
    
    /**
     * Returns the shared Pictures directory with a trailing separator, creating it when absent, or
     * an empty string when storage is not writable or the directory cannot be made writable.
     * Unlike the other path getters it does not need an activity.
     */
    public static String getPublicSavePath() {

        String outFile = "";

        File sdcard = Environment.getExternalStorageDirectory();

        // Make sure we have permission to this directory before attempting anything!
        if (!sdcard.exists() || !sdcard.canWrite()) {
            return outFile;
        }

        String path = sdcard.getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator;
        File publicDirectory = new File(path);

        // Check First
        if (publicDirectory.exists() && publicDirectory.canWrite()) {
            outFile = publicDirectory.getAbsolutePath() + File.separator;
        }
        else {
            // We need to create a public directory where we can put files.
            // This method requires Manifest Permissions and will fail if we don't have it.
            if (publicDirectory.mkdirs() && publicDirectory.canWrite()) {
                outFile = publicDirectory.getAbsolutePath() + File.separator;
            }
        }

        return outFile;
    }

	/**
	 * Returns an all-zero rectangle when the native layer gives null or not exactly four values.
	 * Example: "0,24,1080,1800" gives left 0, top 24, right 0+1080 = 1080, bottom 24+1800 = 1824.
	 * A value that fails to parse stops the filling there, keeping earlier fields and leaving
	 * later ones at zero.
	 */
	public static RectF getSafeAreaRectF() {
        RectF rect = new RectF();
		try {
			String safeAreaStr = getSafeArea();
			if (safeAreaStr == null) {
				return rect;
			}
			String[] parts = safeAreaStr.split(",");
			if (parts.length != 4) {
				return rect;
			}

			rect.left = Float.parseFloat(parts[0]);
			rect.top = Float.parseFloat(parts[1]);
			rect.right = rect.left + Float.parseFloat(parts[2]);
			rect.bottom = rect.top + Float.parseFloat(parts[3]);
		} catch (Exception ex) {
			Logger.error(TAG, "Failed to parse rect: " + ex.getMessage());
		}
		return rect;
	}

	public static float getScale() {
        if (mContext == null) {
            return 0.0f;
        }

        // Density is the dp-to-pixel factor, e.g. 2.0 on a 320 dpi screen.
        return mContext.getResources().getDisplayMetrics().density;
    }
    
    public static float getSoundDuration(String soundId) {
    	// The sound queries return 0 or an empty string until initApp has created the mixer.
    	if (soundMixer == null) {
    		return 0.0f;
    	}
    	
    	return soundMixer.getSoundDuration(soundId);
    }
    
    public static float getSoundPos(String soundId) {
    	if (soundMixer == null) {
    		return 0.0f;
    	}
    	
    	return soundMixer.getSoundPosition(soundId);
    }
    
    public static int getSoundStatus(String soundId) {
    	if (soundMixer == null) {
    		return 0;
    	}
    	
    	return soundMixer.getPlayerState(soundId);
    }

	public static String getSounds() {
    	if (soundMixer == null) {
    		return "";
    	}

    	return soundMixer.getSounds();
    }

	public static int getWidthInPixels() {
	    if (mContext == null) {
	        return 0;
	    }
	
	    return mContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getWritePath() {
		if (mContext == null) {
			return "";
		}

		File data = mContext.getFilesDir();

		if (data == null) {
			return "";
		}

		return data.getAbsolutePath() + File.separatorChar;
	}
    
    /**
     * Dispatches on the action string. device, get, reset and permission run on the calling thread
     * and give the result: 1 or 0 for device and permission, the tracker's reading for get or -1
     * without a tracker, and 0 for reset. Any other action is posted to the UI thread and the call
     * returns 0 at once; only start and stop act there.
     */
    public static float gps(final String action) {
    	float result = 0.0f;
    	if (action.equals("device")) {
    		PackageManager packageManager = mContext.getPackageManager();
    		if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                Logger.debug(TAG, "Java::gps device available");
                result = 1.0f;
    		}
            else {
                Logger.debug(TAG, "Java::gps device NOT available");
                result = 0.0f;
    		}
    	}
    	else if (action.equals("get")) {
    		if (gpsTracker == null) {
    			result = -1.0f;
    		}
    		else {
    			result = gpsTracker.getReading();
    		}
    	}
    	else if (action.equals("reset")) {
            Logger.debug(TAG, "Java::gps " + action);
            if (gpsTracker != null) {
                gpsTracker.reset();
            }
    	}
        else if (action.equals("permission")) {
            Logger.debug(TAG, "Java::gps checking gps permissions");
            result = ((haveGpsPermission()) ? 1.0f : 0.0f);
        }
    	else {
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (action.equals("start")) {
						    Logger.debug(TAG, "Java::gps " + action);
                            // start builds the tracker on demand, so it works even when initApp
                            // saw no gps key.
                            if (gpsTracker == null) {
                                gpsTracker = new GpsTracker(mContext);
                            }

                            if (!haveGpsPermission()) {
								Logger.debug(TAG, "Java::gps start requesting gps permissions");
                                // Without permission, the permission is requested with request
                                // code 1 and tracking does not start; nothing in this class starts
                                // it when the grant arrives, since onRequestPermissionsResult only
                                // logs.
                                PermissionUtils.requestPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION, 1, 0, 0);
                            }
                            else {
                                gpsTracker.start();
                                // With permission, tracking starts and, if location services are
                                // off, the user is prompted to turn them on.
                                if (!gpsTracker.isLocationEnabled()) {
                                    gpsTracker.promptEnableLocation();
                                }
                            }
						}
						else if (action.equals("stop")) {
						    Logger.debug(TAG, "Java::gps " + action);
                            if (gpsTracker != null) {
                                gpsTracker.stop();
                            }
						}
					} catch (Exception e) {
						// Failures on the UI thread cannot reach the caller, which already got 0,
						// so they are logged and shown as a toast.
						Logger.error(TAG, "Java::Exception gps " + e.getMessage());
						Toast.makeText(mContext, "GPS Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			});
    	}

    	return result;
    }

	/**
	 * Grants read access to the given uri to every installed application.
	 *
	 * @param context Application context
	 * @param uri The uri of the file we are wanting to grant permission to
	 */
	private static void grantUriToAllApps(Context context, Uri uri) {
		// Grants read access on the URI to each application the package manager lists as
		// installed, one grant per package.
		if (context == null || uri == null) {
			return;
		}

		PackageManager pm = context.getPackageManager();
		if (pm != null) {
			List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

			for (ApplicationInfo appInfo : installedApps) {
				context.grantUriPermission(appInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
	}

    public static boolean haveAdInterstitial() {
		if (mContext == null) {
			return false;
		}

		return mContext._haveAdInterstitial();
	}

	protected abstract boolean _haveAdInterstitial();

	public static boolean haveGameMatch(String gameId) {
		if (mContext == null || gameServices == null) {
			return false;
		}

        Logger.debug(TAG, "Java::haveGameMatch - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return false;
        }

        return game.haveMatch();
    }

	public static boolean haveGameTurnNotification(String gameId) {
		if (mContext == null || gameServices == null) {
			return false;
		}

        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return false;
        }

        return game.haveTurnNotification();
    }

    static boolean haveGpsPermission() {
        // Below API level 23 the manifest grants it at install.
        return (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtils.isPermissionGranted(mContext, Manifest.permission.ACCESS_FINE_LOCATION));
	}

	public static boolean haveRewardedAdInterstitial() {
		if (mContext == null) {
			return false;
		}

		return mContext._haveRewardedAdInterstitial();
	}

    /**
     * The rewarded-ad hooks are not abstract: by default there is no rewarded ad, and load and
     * show do nothing.
     */
    protected boolean _haveRewardedAdInterstitial() {
        return false;
    }

    public static void hideAdBanner() {
    	if (mContext == null) {
    		return;
    	}

    	mContext._hideAdBanner();
    }
    
    protected abstract void _hideAdBanner();

    public static void i(String tag, String msg) {
    	Logger.info(tag, msg);
    }
    
    /**
     * _initAdInterstitial is empty here, so this has an effect only where a subclass overrides it.
     */
    public static void initAdInterstitial(String adId) {
		if (mContext == null) {
			return;
		}

		mContext._initAdInterstitial(adId);
	}
    
    protected void _initAdInterstitial(String adId) {
    	// Implement this in child classes
    }

	/**
	 * Called from initApp with the analyticsId value, which is null when only the analytics key
	 * was given.
	 */
	protected static void initAnalytics(String id) {
		if (mContext == null) {
		    return;
		}

		Logger.debug(TAG, "Java::initAnalytics - id:" + id);

		if (mPlatformHelper != null) {
		    mPlatformHelper.initAnalytics(mContext, id);
        }
	}

	/**
	 * Parses the given params into the shared map, lets the platform helper see them, then creates
	 * each helper whose key is present, in the order written. Calling it again creates fresh
	 * helpers that replace the previous ones. An exception inside the try stops the remaining
	 * steps and makes the result false; ads are then not started either.
	 */
	public static boolean initApp(String params) {
		Logger.debug(TAG, "Java::initApp - " + params);
		parseParams(params);

		if (mPlatformHelper != null) {
		    // The platform helper's initApp runs outside the try, so an exception from it reaches
		    // the caller instead of producing false.
		    mPlatformHelper.initApp(mContext, mParams);
        }

		try {
			if (mParams.get("soundmixer") != null) {
			    initSoundMixer();
			}

			if (mParams.get("downloader") != null) {
			    initDownloader();
			}

			if (mParams.get("gps") != null) {
			    initGPS();
			}

			if (mParams.get("gameservices") != null) {
			    initGameServices();
			}

			// Either social key leads to the same social photo setup.
			if (mParams.get("facebook") != null || mParams.get("gplus") != null) {
			    initSocialPhotos();
			}

			if (mParams.get("tracking") != null) {
			    initTracking();
			}

			if (mParams.get("analytics") != null) {
			    initAnalytics(mParams.get("analyticsId"));
			}

            if (mParams.get("screenlockDisabled") != null) {
                Logger.debug(TAG, "Disabling screen lock");
                // FLAG_DISMISS_KEYGUARD lets the window show over a non-secure lock screen and
                // dismisses it.
                mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }

			// With a firebase key, ad setup waits for the remote-config callback, which reaches
			// initAds through refreshRemoteConfig and onRemoteConfigRefreshed; otherwise ads start
			// right away.
			if (mParams.containsKey("firebase")) {
			    initFirebase();
            }
            else {
                mContext.initAds();
            }

			return true;
		} catch (Exception e) {
			Logger.error(TAG, "Java::initApp failed - " + e.getMessage());
			return false;
		}
	}

	protected static void initDownloader() {
		if (mContext == null) {
			return;
		}

		Logger.debug(TAG, "Java::initDownloader");
		// Each init method replaces any existing helper with a new one bound to the current
		// activity.
		downloader = new DownloadManager(mContext);
	}

	protected static void initGPS() {
		if (mContext == null) {
			return;
		}

		Logger.debug(TAG, "Java::initGPS");
		gpsTracker = new GpsTracker(mContext);
	}

	protected static void initGameServices() {
		if (mContext == null) {
			return;
		}

		Logger.debug(TAG, "Java::initGameServices");
		gameServices = new GameServices(mContext);

		if (mPlatformHelper != null) {
		    mPlatformHelper.initGameServices(mContext, gameServices);
        }
	}

	protected static void initSocialPhotos() {
        if (mPlatformHelper != null) {
            mPlatformHelper.initSocialPhotos();
        }
    }
	
	protected static void initSoundMixer() {
		if (mContext == null) {
			return;
		}

		Logger.debug(TAG, "Java::initSoundMixer");
		soundMixer = new SoundMixer(mContext);
	}

	public static void initTracking() {
		if (mContext == null) {
			return;
		}

		mContext._initTracking();
	}

	protected void _initTracking() {
	}

	public static void initIAP() {
	}

	public static boolean isAdPaused() {
		if (mContext == null) {
			return false;
		}

		return mContext._isAdPaused();
	}

	protected abstract boolean _isAdPaused();

    public static boolean isAdPrivacyRequired() {
        if (mContext == null) {
            return false;
        }

        return mContext._isAdPrivacyRequired();
    }

    protected abstract boolean _isAdPrivacyRequired();

	public static boolean isAppStoreAvailable() {
		return false;
	}

	public static boolean isAppStoreBusy() {
		return false;
	}

	public static boolean isAppStoreUpdated() {
		return false;
	}

	public static boolean isDownloadUpdated() {
		if (downloader == null) {
			return false;
		}

		return downloader.isDownloadUpdated();
	}

	public static boolean isDownloading() {
		if (downloader == null) {
			return false;
		}

		return downloader.isDownloading();
	}

    public static boolean isGameAuthenticated(String gameId) {
		if (mContext == null || gameServices == null) {
			return false;
		}

        Logger.debug(TAG, "Java::isGameAuthenticated - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return false;
        }

        return game.isAuthenticated();
    }

	public static boolean isGameAvailable(String gameId) {
		boolean result = false;
		if (mContext != null && gameServices != null) {
            GameServices.GameEntry game = gameServices.getGame(gameId);
            if (game != null) {
                result = game.isAvailable();
            }

            Logger.debug(TAG, "Java::isGameAvailable - " + gameId + " = " + result);
		}
		return result;
	}

	public static boolean isGameBusy(String gameId) {
		if (mContext == null || gameServices == null) {
			return false;
		}

        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return false;
        }

        boolean result = game.isBusy();
        if (result) {
        	Logger.debug(TAG, "Java::isGameBusy - YES" );
        }

        return result;
    }

	public static boolean isGameUpdated(String gameId) {
		if (mContext == null || gameServices == null) {
			return false;
		}

        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return false;
        }

        boolean result = game.isUpdated();
        if (result) {
        	Logger.debug(TAG, "Java::isGameUpdated - YES" );
        }

        return result;
    }

    public static boolean isPhoneAvailable() {
		if (mContext == null) {
			return false;
		}

		// A phone type of PHONE_TYPE_NONE, as on devices without telephony, reports false.
		TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	public static boolean isTablet() {
        if (mContext == null) {
            return false;
        }
		
       DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Pixels divided by the dpi of each axis give the size in inches; an int over a float
        // divides as float. Example: 1080 x 1920 at 400 dpi gives 2.7 by 4.8 inches, a diagonal of
        // about 5.5, so false; 1600 x 2560 at 320 dpi gives 5 by 8, about 9.4, so true.
        float heightInches = dm.heightPixels/dm.ydpi;
        float widthInches = dm.widthPixels/dm.xdpi;
        
        double inches = Math.sqrt(widthInches*widthInches+heightInches*heightInches);
        if (inches >= 6.0) {
            Logger.debug(TAG, "Java::isTablet - inches: " + inches + " = true");
            return true;
        }

        Logger.debug(TAG, "Java::isTablet - inches: " + inches + " = false");
        return false;
    }
	
	private void restoreState(Bundle instance) {
	}
    
    private static void initFirebase() {
        if (mPlatformHelper != null) {
            // The handler gets refreshRemoteConfig as its callback; ads start only when the
            // handler calls it.
            mPlatformHelper.initFirebase(mContext, () -> refreshRemoteConfig());
        }
    }
    
	public void initAds() {
		// Implemented by child classes
	}
	
	private void initLogging() {
		if (mContext == null) {
			return;
		}

		// Runs once from onCreate right after the native defines are parsed, so only a log key
		// among the defines is seen here; params given later to initApp do not reach this call.
		Logger.setEnabled(mContext, mParams.get("log") != null);
	}

	public static void loadAdInterstitial() {
		if (mContext == null) {
			return;
		}

		mContext._loadAdInterstitial();
	}

	protected abstract void _loadAdInterstitial();
	
	public static void loadRewardedAdInterstitial() {
	    if (mContext == null) {
	        return;
	    }
	
	    mContext._loadRewardedAdInterstitial();
	}
	
	protected void _loadRewardedAdInterstitial() {
	}

	public static void loginGame(String gameId, boolean interactive) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::loginGame - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.login(interactive);
    }

	public static void logoffGame(String gameId, boolean interactive) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::logoffGame - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.logoff(interactive);
    }
	
	private static void refreshRemoteConfig() {
	    // Forwards to the running activity's initAds, which subclasses override to start ads.
	    mContext.onRemoteConfigRefreshed();
	}

	private static void setupExternalMedia() {
	    DocumentFileProvider.setup(mContext);
    }

	public static void newGameMatch(String gameId) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::newGameMatch - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.newMatch();
    }
	
	private static void parseParams(String params) {
		// Splits into comma cells, then each cell on '=': "log,gps,analyticsId=abc" stores log and
		// gps with empty values and analyticsId with abc. Only the text up to a second '=' is
		// kept, so "k=a=b" stores a. An empty cell between two commas stores the empty key.
		// Existing keys are overwritten, so whichever string is parsed later wins for a shared
		// key.
		String[] cells = params.split(",");
		for (int i = 0; i < cells.length; i++) {
			String[] keyValue = cells[i].split("=");
			if (keyValue.length == 1) {
				mParams.put(keyValue[0], "");
				Logger.verbose(TAG, "Java::initApp param: " + keyValue[0]);
			} else if (keyValue.length >= 2) {
				mParams.put(keyValue[0], keyValue[1]);
				Logger.verbose(TAG, "Java::initApp param: " + keyValue[0] + " = " + keyValue[1]);
			}
		}
	}

    public static void onCustomCommand(final String command) {
        if (command == null || command.length() == 0) {
            return;
        }

        // Only this one command is recognised; any other non-empty string is ignored.
        if (command.equals("setting-external-media")) {
            // Set up external media access on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> setupExternalMedia());
        }
    }
    
	// Opens this app's details page in the system settings.
	static void openAppSettings() {
    	if (mContext == null) {
    		return;
    	}

        Logger.debug(TAG, "Java::openAppSettings");
        Intent intent = new Intent();
        intent.setAction(
        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: scheme points the settings screen at this app; the flags start it in a new
        // task and keep it out of history and the recents list once the user leaves it.
        intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        mContext.startActivity(intent);
    }

	public static void openURL(final String url) {

    	if (mContext == null) {
    		return;
    	}

    	Logger.debug(TAG, "Java::openURL " + url);
    	
    	if (url == null || url.length() <= 0) {
    		return;
    	}

		// The URL is parsed as given and opened with ACTION_VIEW on the UI thread; when no app can
		// handle it, startActivity throws and the catch shows a toast.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
                    mContext.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					Logger.error(TAG, "Java::Exception opening url " + e.getMessage());
                    Toast.makeText(mContext, "Error opening browser", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
    
	private static void registerRemoteControls() {
		// The media control methods all return early unless the mediaControls key was parsed.
		if (!mParams.containsKey("mediaControls")) {
			return;
		}

		Logger.debug(TAG, "java::registerRemoteControls");
		// The shared receiver flag is cleared before the session is set up.
		MediaButtonReceiver.ignoreMediaButtons = false;

		// The session is built once and reused, so the call made on every onResume does not stack
		// sessions or callbacks.
		if (mediaSessionHelper == null) {
			ComponentName rec = new ComponentName(mContext.getPackageName(), MediaButtonReceiver.class.getName());
			mediaSessionHelper = new MediaSessionHelper(mContext);
			mediaSessionHelper.setMediaButtonReceiver(rec);
			mediaSessionHelper.setCallback(new MediaSessionHelper.MediaSessionCallback() {
				// Each session callback forwards to the matching native handler; seek forward and
				// seek backward are only logged.
				@Override public void onSessionPause() {
					Logger.debug(TAG, "onSessionPause");
					CoreActivity.handleRemotePauseEvent();
				}

				@Override public void onSessionPlay() {
					Logger.debug(TAG, "OnSessionPlay");
					CoreActivity.handleRemotePlayEvent();
				}

				@Override public void onSessionNext() {
					Logger.debug(TAG, "onSessionNext");
					CoreActivity.handleRemoteNextEvent();
				}

				@Override public void onSessionPrevious() {
					Logger.debug(TAG, "onSessionPrevious");
					CoreActivity.handleRemotePrevEvent();
				}

				@Override public void onSessionStop() {
					Logger.debug(TAG, "onSessionStop");
					CoreActivity.handleRemoteStopEvent();
				}

				@Override public void onSessionTogglePlay() {
					Logger.debug(TAG, "onSessionTogglePlay");
					CoreActivity.handleRemoteToggleEvent();
				}

				@Override public void onSessionSeekForward() {
					Logger.debug(TAG, "onSessionSeekForward");
					// Unused
				}

				@Override public void onSessionSeekBackward() {
					Logger.debug(TAG, "onSessionSeekBackward");
					// Unused
				}
			});
		}
	}

	public static String performCopy(String src, String dst) {
		// Try-with-resources closes both streams on every exit. Copies in 1 KB chunks and returns
		// dst, or returns src on any failure, such as a missing source or an unwritable target.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return dst;
		} catch (Exception e) {
			Logger.error(TAG, "Failed to copy from " + src + " to " + dst + " :" + e.getMessage());
			return src;
		}
	}

	public static void playSound(String soundId) {
		if (soundMixer == null) {
			return;
		}

		soundMixer.playSound(soundId);
	}

	private static void cancelMediaNotification() {
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(MEDIA_NOTIFICATION_ID);
	}

    /**
     * SYSTEM_UI_FLAG_VISIBLE clears every immersive flag, bringing the bars back; failures are
     * logged instead of thrown, since this runs from lifecycle callbacks.
     */
    private void setImmersiveMode(boolean immersive) {
        try {
            Logger.debug(TAG, "Java::setImmersiveMode = " + immersive);
            View decorView = getWindow().getDecorView();

            if (immersive) {
                decorView.setSystemUiVisibility(getImmersiveFlags());
            }
            else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
        catch (Exception ex) {
            Logger.error(TAG, "Failed to set immersive mode: " + ex.getMessage());
        }
    }

	public static boolean releaseAudioFocus() {
		if (!mParams.containsKey("mediaControls")) {
			return false;
		}

		Logger.debug(TAG, "java::Releasing Audio Focus");
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// abandonAudioFocus must get the same listener that requestAudioFocus registered, so both
		// use mContext; success means the result equals AUDIOFOCUS_REQUEST_GRANTED.
		boolean success = am.abandonAudioFocus(mContext) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		Logger.debug(TAG, "java::Audio Focus Released: " + success);

		return success;
	}

    public static void reloadGameScores(String gameId, String leaderboardId) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::reloadGameScores - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.reloadScores(leaderboardId);
    }

	/**
	 * Cancels the alarms whose action and request codes match addNotification. Ids restart at 1
	 * with the process, so alarms of an earlier run are found for as long as their pending intents
	 * exist. It also removes every posted notification of the app, including the media one.
	 */
	static void removeNotifications() {
		if (mContext == null) {
			return;
		}

		AlarmManager service = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
		NotificationManager nm = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

		Logger.debug(TAG, "Java::removeNotifications");

		if (service != null) {
			Intent notify = new Intent(mContext.getPackageName() + ".NOTIFICATION").setPackage(mContext.getPackageName());
			// Lookups with FLAG_NO_CREATE only find pending intents, never create them. The scan
			// ends at the first id with no pending intent once id has reached notificationID.
			// Example: three alarms this run leave notificationID at 4; ids 1 to 3 are cancelled
			// and id 4, finding nothing, ends the loop. In a fresh process, alarms 1 and 2 left
			// from before are cancelled and the loop ends at id 3.
			for (int id = 1; ; id++) {
				PendingIntent pending = PendingIntents.getBroadcastPendingIntent(mContext, id, notify, PendingIntent.FLAG_NO_CREATE, true);
				if (pending == null && id >= notificationID) {
					break;
				}
				if (pending != null) {
					service.cancel(pending);
				}
			}
		}

		if (nm != null) {
			nm.cancelAll();
		}
	}

	public static boolean requestAudioFocus() {
		if (!mParams.containsKey("mediaControls")) {
			return false;
		}

		Logger.debug(TAG, "java::Requesting Audio focus");

		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Requests long-term focus for the music stream with mContext as listener, so later
		// changes reach onAudioFocusChange. A denied request returns false and is not retried.
		boolean success = am.requestAudioFocus(mContext, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		Logger.debug(TAG, "java::Audio Focus Granted: " + success);

		return success;
	}

	public static void requestDownload(String remoteFileId, String fileURL) {
		if (downloader == null) {
			return;
		}

		downloader.requestDownload(remoteFileId, fileURL);
	}

	public static void resetDownload(String remoteFileId) {
		if (downloader == null) {
			return;
		}

		downloader.resetDownload(remoteFileId);
	}

	private static void unregisterRemoteControls() {
		if (!mParams.containsKey("mediaControls")) {
			return;
		}

		Logger.debug(TAG, "java::unregisterRemoteControls");

		// The receiver's static flag goes back to its initial true before the session is released.
		MediaButtonReceiver.ignoreMediaButtons = true;

		if (mediaSessionHelper != null) {
			// release the media session and drop its callback
			mediaSessionHelper.release();
			mediaSessionHelper.setCallback(null);

			mediaSessionHelper = null;
		}
	}
    
    public static void sendGAEvent(String eventCategory, String eventAction, String label) {
        // The four-argument overload sends the event with a value of 0.
        CoreActivity.sendGAEvent(eventCategory, eventAction, label, 0L);
    }

    public static void sendGAEvent(String eventCategory, String eventAction, String label, long value) {
	    // The analytics sends are dropped without a platform helper; they do not check mContext,
	    // so the helper gets whatever it holds, null included.
	    if (mPlatformHelper != null) {
            mPlatformHelper.sendGAEvent(mContext, eventCategory, eventAction, label, value);
        }
	}

	public static void sendGAMarketPurchase(String productSKU, String productName, String productBrand, String productVariant, double amount) {
        if (mPlatformHelper != null) {
            mPlatformHelper.sendGAMarketPurchase(mContext, productSKU, productName, productBrand, productVariant, amount);
        }
	}

    public static void sendGAMetric(int key, String data) {
        if (mPlatformHelper != null) {
            mPlatformHelper.sendGAMetric(mContext, key, data);
        }
    }

	public static void sendGAView(String viewName) {
        if (mPlatformHelper != null) {
            mPlatformHelper.sendGAView(mContext, viewName);
        }
	}

	public static void sendGameMessage(String gameId, String to, String messageId, String message, String payload) {
		if (mContext == null || gameServices == null) {
			return;
		}

        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        // The entry's sendMessage takes the app name second and the message before its id, an
        // order that differs from this bridge's parameters.
        game.sendMessage(to, CoreActivity.getAppName(), message, messageId, payload);
    }

	public static void sendInvites(String gameId, String usersDelimeted) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::sendInvites - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.sendInvites(usersDelimeted);
    }
	
    public static void sendMail(final String to, final String subject, final String message, final String file, final boolean asHTML) {

    	if (mContext == null) {
    		return;
    	}

    	Logger.debug(TAG, "Java::sendMail to=" + to + " attachment=" + file + " html=" + asHTML);

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		
				try {
					// ACTION_SEND with message/rfc822 narrows the chooser to apps that handle
					// mail.
					Intent email = new Intent(android.content.Intent.ACTION_SEND);
		
					email.setType("message/rfc822");
		
					if (to != null && to.length() > 0) {
                        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
                    }
					if (file != null && file.length() > 0) {
						File attachment = new File(file);
						if (attachment.exists()) {
                            // Attachments are shared through the FileProvider with authority
                            // <package>.fileprovider; getUriForFile throws for a file outside that
                            // provider's configured paths, which the catch turns into an error
                            // toast with no mail sent.
                            String authority = mContext.getPackageName() + ".fileprovider";
                            Uri uri = FileProvider.getUriForFile(mContext, authority, attachment);

                            if (uri == null) {
                                // Fallback when no URI came back: copy the file to shared storage
                                // and use a file URI of the copy, or of the original when copying
                                // was not possible.
                                String newPath = copyFileToPublic(file);
                                uri = Uri.fromFile(new File(newPath));
                            }

                            if (uri != null) {
                                if (mParams.containsKey("amazon")) {
                                    Logger.debug(TAG, "Applying amazon file sharing workaround.");
                                    // With the amazon key, read access is granted to every
                                    // installed app before the URI is attached.
                                    grantUriToAllApps(mContext, uri);
                                }
                                email.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                            }
						}
					}
		
					email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		
					if (asHTML) {
                        // HTML text is converted to a styled Spanned, so mail apps receive the
                        // formatting instead of raw tags.
                        email.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
                    }
					else {
                        email.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    }
				
					mContext.startActivity(Intent.createChooser(email, "Send Email"));
				} catch (Exception e) {
					Logger.error(TAG, "Java::Exception creating email " + e.getMessage());
					Toast.makeText(mContext, "Error creating email", Toast.LENGTH_LONG).show();
				}
			}
		});
    }
    
	public static int sentInvites(String gameId) {
		if (mContext == null || gameServices == null) {
			return 0;
		}

        Logger.debug(TAG, "Java::sentInvites - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return 0;
        }

        return game.sentInvites();
    }
	
	public static void setAdPaused(boolean isPaused) {
		if (mContext == null) {
			return;
		}

		mContext._setAdPaused(isPaused);
	}

	protected abstract void _setAdPaused(boolean isPaused);

	public static void setGameMatch(String gameId, String data) {
		if (mContext == null || gameServices == null) {
			return;
		}

		Logger.debug(TAG, "Java::setGameMatch - " + gameId + " bytes: " + data.length());
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.setMatch(data);
    }

	public static void setMediaControlsEnabled(boolean enabled) {
		if (!mParams.containsKey("mediaControls")) {
			return;
		}

		Logger.debug(TAG, "java::setMediaControlsEnabled:" + enabled);
		// Enabling takes focus and then builds the session. Disabling blanks the metadata and
		// marks playback stopped while the session still exists, then removes the notification,
		// tears down the session and gives up focus; once the session is gone those setters would
		// only reach an early return.
		if (enabled) {
			requestAudioFocus();
			registerRemoteControls();
		}
		else {
			setMediaInfo("", "", "", "");
			setMediaStatePlaying(false);

			cancelMediaNotification();
			unregisterRemoteControls();
			releaseAudioFocus();
		}
	}

	public static void setMediaInfo(String title, String artist, String artwork, String largeArtwork) {
		if (!mParams.containsKey("mediaControls")) {
			return;
		}

		Logger.debug(TAG, "java::setMediaInfo title:" + title + " artist:" + artist + " albumArt: " + artwork + " largeArt: " + largeArtwork);
		if (mediaSessionHelper != null) {
			// Nulls become empty strings, so the helper receives text for every field.
			mediaSessionHelper.setMetadata((title == null) ? "" : title,
					(artist == null ? "" : artist),
					(artwork == null ? "" : artwork),
					(largeArtwork == null ? "" : largeArtwork));
		}

		updateMediaNotification();
	}

	public static void setMediaStatePlaying(boolean playing) {
		if (!mParams.containsKey("mediaControls")) {
			return;
		}

		Logger.debug(TAG, "java::setMediaStatePlaying: " + playing);
		if (mediaSessionHelper != null) {
			if (playing) {
				// The helper takes 1 for playing and 0 for paused.
				mediaSessionHelper.setPlaybackState(1);
			}
			else {
				mediaSessionHelper.setPlaybackState(0);
			}
		}

		updateMediaNotification();
	}
	
	public static void setReferer(String referer) {
		// Referer and user agent are stored on the SoundMixer class itself, so they can be set
		// before initApp creates a mixer.
		SoundMixer.setReferer(referer);
	}

	public static void setSoundPos(String soundId, float time) {
		if (soundMixer == null) {
			return;
		}

		soundMixer.seekSound(soundId, time);
	}

	public static void setUserAgent(String agent) {
		SoundMixer.setUserAgent(agent);
	}

	public static void setupGameNotificationMatch(String gameId) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::setupGameNotificationMatch - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.setupNotificationMatch();
    }
    
    public static void setupSound(String soundId) {
		if (soundMixer == null) {
			return;
		}

		soundMixer.setupSound(soundId);
	}
    
    public static void shareMessage(final String message, final String photo, final String subject) {

    	if (mContext == null) {
    		return;
    	}

    	Logger.debug(TAG, "Java::shareMessage=" + message + " photo=" + photo + " url=" + subject);

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, message);
					intent.putExtra(Intent.EXTRA_SUBJECT, CoreActivity.getAppName());
                    
					if (photo != null && photo.length() > 0) {
                        String authority = mContext.getPackageName() + ".fileprovider";
						Uri uri = FileProvider.getUriForFile(mContext, authority, new File(photo));

						if (uri != null) {
						    Logger.debug(TAG, "Attempting to share photo with uri: " + uri);

                            if (mParams.containsKey("amazon")) {
                                Logger.debug(TAG, "Applying amazon file sharing workaround.");
                                grantUriToAllApps(mContext, uri);
                            }

                            intent.setType("image/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            // Passes read access on the content URI to the app the user picks.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						else {
						    Toast.makeText(mContext, "Error attaching photo to send: Permission Denied.", Toast.LENGTH_SHORT).show();
							Logger.error(TAG, "Failed to resolve share uri for file: " + photo);
						}
					}

                    mContext.startActivity(CoreActivity.createCustomChooser(intent, subject));
				} catch (Exception e) {
					Logger.error(TAG, "Java::Exception sharing message " + e.getMessage());
					Toast.makeText(mContext, "Error sharing message", Toast.LENGTH_LONG).show();
				}
			}
		});
    }
    
    public static void shareMessageToFacebook(final String message, final String photo) {
		if (mContext == null) {
			return;
		}

    	Logger.debug(TAG, "Java::shareMessageToFacebook: " + message + " with photo: " + photo);
		mContext.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
                try {
                    // The photo is copied to shared storage first, and the public path or the
                    // original is handed to ShareHelper; the singleton gets the current activity
                    // before sharing, and a false result means the target app is not installed,
                    // which is shown as a toast.
                    String outFile = copyFileToPublic(photo);
                    ShareHelper.getInstance().setContext(mContext);

                    final boolean facebookInstalled = ShareHelper.getInstance().shareToFacebook(message, outFile);
                    if (!facebookInstalled) {
                        Toast.makeText(mContext, "Facebook app was not found.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "Java::Exception opening url " + e.getMessage());
                    Toast.makeText(mContext, "Error sharing with facebook", Toast.LENGTH_LONG).show();
                }
    		}
    	});
    }
    
    public static void shareMessageToTwitter(final String message, final String photo) {
		if (mContext == null) {
			return;
		}

    	Logger.debug(TAG, "Java::shareMessageToTwitter: " + message + " with photo: " + photo);
		mContext.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {

            try {
                // Same flow as the Facebook share: copy the photo, set the context, share, then a
                // toast when the app is missing.
                String outFile = copyFileToPublic(photo);

                ShareHelper.getInstance().setContext(mContext);
                final boolean twitterInstalled = ShareHelper.getInstance().shareToTwitter(message, outFile);
                if (!twitterInstalled) {
                    Toast.makeText(mContext, "Twitter app not found.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Logger.error(TAG, "Java::Exception opening url " + e.getMessage());
                Toast.makeText(mContext, "Error sharing with twitter", Toast.LENGTH_LONG).show();
            }
    		}
    	});
    }

	public static void showAdBanner(String position) {
    	if (mContext == null) {
    		return;
    	}

    	mContext._showAdBanner(position);
    }

	protected abstract void _showAdBanner(String position);

	public static boolean showAdInterstitial() {
		if (mContext == null) {
			return false;
		}

		return mContext._showAdInterstitial();
	}

	protected abstract boolean _showAdInterstitial();

	public static void showAdPrivacy() {
    	if (mContext == null) {
    		return;
    	}

    	mContext._showAdPrivacy();
    }

	protected abstract void _showAdPrivacy();
    
    public static void showConsentFormIfNeeded(boolean force) {
        if (mContext == null) {
            return;
        }
    
        mContext._showConsentFormIfNeeded(force);
    }
	
	protected abstract void _showConsentFormIfNeeded(boolean force);
	
	public static void showGameAwards(String gameId) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::showGameAwards - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.showAwards();
    }

    public static void showGameScores(String gameId, String leaderboardId) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::showGameScores - " + gameId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.showScores(leaderboardId);
    }

    public static void showFBLikeButton(final String href, final float x, final float y) {
    }

    public static void hideFBLikeButton() {
    }

    public static void showMediationInfo() {
        if (mContext == null) {
            return;
        }
    
        mContext._showMediationInfo();
    }
    
    public static void showMoreApps() {
	}

    protected abstract void _showMediationInfo();
    
    public static void showRewardedAdInterstitial() {
        if (mContext == null) {
            return;
        }
        
        mContext._showRewardedAdInterstitial();
	}
	
	protected void _showRewardedAdInterstitial() {
	}

    public static void stopSound(String soundId) {
		if (soundMixer == null) {
			return;
		}
    	
    	soundMixer.stopSound(soundId);
    }

    public static void stopSounds() {
		if (soundMixer == null) {
			return;
		}
    	
    	soundMixer.stopSounds();
    }

    public static void submitGameAward(String gameId, String achievementId) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::submitGameAward - " + gameId + " award: " + achievementId);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.submitAward(achievementId);
    }

	public static void submitGameScore(String gameId, String leaderboardId, int score) {
		if (mContext == null || gameServices == null) {
			return;
		}

        Logger.debug(TAG, "Java::submitScore - " + gameId + " score: " + score);
        GameServices.GameEntry game = gameServices.getGame(gameId);
        if (game == null) {
            return;
        }

        game.submitScore(leaderboardId, score);
    }
	
	private static void updateMediaNotification() {
		// Does nothing without a session. buildNotification gets the running subclass's simple
		// class name, or null without an activity; a null notification means there is nothing to
		// show, so any media notification is cancelled.
		if (mediaSessionHelper == null) {
			return;
		}

		String className = null;
		CoreActivity activity = mContext;
		if (activity != null) {
			className = activity.getClass().getSimpleName();
		}
		Notification notification = mediaSessionHelper.buildNotification(className);
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// Show the media player controls
		if (notification != null) {
			notificationManager.notify(MEDIA_NOTIFICATION_ID, notification);
		}

		// Hide the media player
		else {
			notificationManager.cancel(MEDIA_NOTIFICATION_ID);
		}
	}
	
	public static void v(String tag, String msg) {
    	Logger.verbose(tag, msg);
    }
    
    public static void w(String tag, String msg) {
    	Logger.warning(tag, msg);
    }

    /**
     * These licensing hooks forward to the platform helper's onCreate, onRestart and storeData
     * with the current activity, and do nothing while no helper is set.
     */
    protected void checkAppDisabled() {
        if (mPlatformHelper != null) {
            mPlatformHelper.onCreate(mContext);
        }
    }

    protected void checkLicense() {
        if (mPlatformHelper != null) {
            mPlatformHelper.onRestart(mContext);
        }
    }

    protected void initLicensing(String base64PublicKey, byte[] bytes) {
        if (mPlatformHelper != null) {
            mPlatformHelper.storeData(mContext, base64PublicKey, bytes);
        }
    }

    protected boolean isAppDisabled() {
        if (mPlatformHelper == null) {
            return false;
        }

        return mPlatformHelper.isEnabled();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "Java::onActivityResult - " + requestCode);
        
        if (mPlatformHelper != null) {
            // The platform helper sees the result first; then immersive mode is restored, since
            // another activity may have shown the system bars; and last the DocumentFileProvider
            // gets the same result.
            mPlatformHelper.onActivityResult(this, requestCode, resultCode, data);
        }

        if (fullscreen) {
            Logger.debug(TAG, "onActivityResult called setImmersiveMode");
            setImmersiveMode(true);
        }

        // Forward the result to the DocumentFileProvider.
		DocumentFileProvider.handleActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
	public void onAudioFocusChange(int focusChange) {
		// The switch only builds a label for the log; codes outside these six log as Unknown.
		String eventDescription = "Unknown";

		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				eventDescription = "AUDIOFOCUS_GAIN";
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				eventDescription = "AUDIOFOCUS_GAIN_TRANSIENT";
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				eventDescription = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				eventDescription = "AUDIOFOCUS_LOSS";
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				eventDescription = "AUDIOFOCUS_LOSS_TRANSIENT";
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				eventDescription = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
				break;
			default:
				break;
		}
		
		Logger.debug(TAG, "java::AudioFocus changed to " + eventDescription + "(" + focusChange + ")");

		// Only three changes act: a permanent loss pauses and marks the session stopped, a
		// transient loss pauses and records whether sound was playing, and a gain resumes only if
		// that record is set. Ducking and transient gains are only logged. Example: with sound
		// playing, LOSS_TRANSIENT sets the flag and pauses; the next GAIN sends play and clears
		// it.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			// Pause playback on permanent focus loss
			handleRemotePauseEvent();
			setMediaStatePlaying(false);
		}
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Only set while it is false, so a second transient loss after the pause cannot
            // overwrite true with false and lose the resume. Without a sound mixer nothing plays.
            if (!mMediaInterrupted) {
                mMediaInterrupted = soundMixer != null && soundMixer.areSoundsPlaying();
            }
            Logger.debug(TAG, "java::Pausing audio for loss transient. Interrupted=" + mMediaInterrupted);

            handleRemotePauseEvent();
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (mMediaInterrupted) {
                Logger.debug(TAG, "java::Resuming audio from interruption.");
                handleRemotePlayEvent();
                mMediaInterrupted = false;
            }
        }
	}

    @Override
	public void onBackPressed() {
		Logger.debug(TAG, "Java::onBackPressed");
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Stored before anything else, so the static calls below that read mContext see this
		// activity.
		mContext = this;
		Logger.debug(TAG, "Java::onCreate getDefines querying");
		// The native defines are parsed before super.onCreate, so the statusBar, log and
		// mediaControls keys are known from the start.
		String defines = getDefines();
        Logger.debug(TAG, "Java::onCreate getDefines = " + defines);
        parseParams(defines);
        
		if (mParams.containsKey("statusBar")) {
            fullscreen = false;
        }
		else {
            fullscreen = true;
        }
		
        if (fullscreen) {
            // Immersive flags are set before super.onCreate and set again later on resume and
            // focus.
            setImmersiveMode(true);
        }

		super.onCreate(savedInstanceState);

		// Full-size container for accessory views layered over the content.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
		// A full-window AbsoluteLayout is added on top of the content view as the accessory
		// container.
		mAccessoryViewContainer = new AbsoluteLayout(this);
		addContentView(mAccessoryViewContainer, params);

		Logger.debug(TAG, "Java::onCreate " + this.getWidthInPixels() + " x " + this.getHeightInPixels());

		// Keeps the screen on while this window is visible.
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initLogging();
		restoreState(savedInstanceState);

		// Setup internal folder for dynamic app data
		createAppDataDir(this);
	}

    @Override
	protected void onDestroy() {
		Logger.debug(TAG, "Java::onDestroy");

		// The sound, download and GPS helper references are dropped here, while gameServices and
		// the platform helper are left in place.
		if (soundMixer != null) {
            soundMixer = null;
        }
		if (downloader != null) {
            downloader = null;
        }
		if (gpsTracker != null) {
            gpsTracker = null;
        }
		// The session and focus hold this activity, so they go with it.
		if (mediaSessionHelper != null) {
			unregisterRemoteControls();
			// releaseAudioFocus runs before mContext is cleared below, because it reads mContext.
			releaseAudioFocus();
		}
		
		// From here on the static bridges see no activity and mostly return their defaults.
		mContext = null;

		super.onDestroy();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys bring up the volume panel, so immersive flags are set again on each press;
		// the key still goes to the superclass to change the volume.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (fullscreen) {
				setImmersiveMode(true);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

    @Override
	protected void onPause() {
		Logger.debug(TAG, "Java::onPause");

		if (gpsTracker != null) {
            // Location updates stop while the activity is paused and start again in onResume.
            gpsTracker.stop();
        }

		super.onPause();
	}

	public void onRemoteConfigRefreshed() {
        initAds();
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Log whether the storage permission used by the SoundMixer is granted
        if (PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Logger.debug(TAG, "READ_EXTERNAL_STORAGE permission granted for SoundMixer.");
        } else {
            Logger.error(TAG, "READ_EXTERNAL_STORAGE permission denied for SoundMixer.");
        }
    }
    
    @Override
	protected void onResume() {
		Logger.debug(TAG, "Java::onResume");

		if (gpsTracker != null) {
            gpsTracker.start();
        }

        if (mPlatformHelper != null) {
            mPlatformHelper.onResume(this);
        }

        if (mParams.containsKey("mediaControls")) {
            // Media controls are enabled again on each resume: focus is requested again and the
            // existing session is reused.
            setMediaControlsEnabled(true);
        }

        if (fullscreen) {
            setImmersiveMode(true);
        }

		super.onResume();
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    @Override
	protected void onStart() {
    	Logger.debug(TAG, "Java::onStart");
		super.onStart();

        if (mPlatformHelper != null) {
            // The platform helper is told after the superclass has started the activity, and in
            // onStop after it has stopped it.
            mPlatformHelper.onStart(this);
        }
	}

    @Override
	protected void onStop() {
        Logger.debug(TAG, "Java::onStop");
		super.onStop();

        if (mPlatformHelper != null) {
            mPlatformHelper.onStop(this);
        }
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    Logger.debug(TAG, "Window Changed Focus = " + hasFocus);
	    super.onWindowFocusChanged(hasFocus);
	    
	    // Regaining focus, for example after a dialog closes, restores immersion.
	    if (hasFocus && fullscreen) {
            setImmersiveMode(true);
	    }
	}

    /**
     * Every call that forwards to the platform handler does nothing until a subclass sets it here,
     * so it must be set before initApp for the handler to take part in it.
     */
    protected void setPlatformHelper(PlatformHandler helper) {
	    mPlatformHelper = helper;
	}

	public abstract static class MediaButtonReceiver extends BroadcastReceiver {
		/**
		 * Shared by all receivers of this class: it starts true, registerRemoteControls clears it
		 * and unregisterRemoteControls sets it again.
		 */
		public static boolean ignoreMediaButtons = true;
    }
}
