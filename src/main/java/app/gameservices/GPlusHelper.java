/*
 * Wraps a GooglePlayGamesHelper in a singleton game-services facade. setup builds the helper with
 * a sign-in listener, login and logout drive it, and leaderboard, achievement and account calls go
 * through it once isReady sees both a persisted login flag and a live sign-in. Results arrive
 * asynchronously: sign-in outcomes and score loads set a shared dataChanged flag, fill per-board
 * CSV text and player-name caches, start photo downloads into the cache directory, and dispatch
 * custom events to CoreActivity. Callers poll consumeDataChanged and read getScores to collect
 * them. The activity must be set through setup or attachActivity.
 */
package app.gameservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zenvira.library.AsciiUtils;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.DownloadManager;
import com.zenvira.library.Logger;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// Wrapper around GooglePlayGamesHelper for the game services
public class GPlusHelper {

    private static int pageLimit = 2;
    /**
     * Appended to the photo URL as the sz value, so the default 512 gives a URL ending in ?sz=512.
     */
    public static int photoSize = 512;
    /**
     * Passed to the download manager as the size of the small cached copy of each photo.
     */
    public static int thumbnailSize = 64;
    public static String accountName;

    /**
     * Created lazily by getInstance, so all callers share one set of caches and flags.
     */
    private static GPlusHelper instance;

    private Activity activity;
    /**
     * Created in setup, and many methods log and return early while it is still null.
     */
    private GooglePlayGamesHelper helper;
    /**
     * Created by the first fetchPlayerPhoto call, and consumeDataChanged reads its update flag.
     */
    private DownloadManager photoLoader;

    /**
     * Set by sign-in outcomes, logout, score submissions and loads, and finished photo downloads.
     * It is cleared only when read through consumeDataChanged.
     */
    private boolean dataChanged = false;
    private boolean signInPending = false;
    /**
     * Keyed by the caller's scoreboard name rather than the resolved leaderboard id, holding the
     * CSV built in refreshScores. Logout clears it.
     */
    private Map scoresByBoard = new HashMap();
    /**
     * Maps a player id to the name written into the CSV, which may be a Friend N substitute.
     * refreshScores fills it and logout clears it.
     */
    private Map playerNames = new HashMap();
    private Map pendingPhotos = new HashMap();

    /**
     * The flag is kept in the private "gplus" preferences so it outlasts the process. With no
     * activity attached, the user counts as logged out.
     */
    private boolean isLoggedIn() {
        if (activity == null)
            return false;

        SharedPreferences prefs = activity.getSharedPreferences("gplus", Context.MODE_PRIVATE);
        return prefs.getBoolean("logged_in", false);
    }

    /**
     * apply changes the in-memory value at once and writes to disk asynchronously. With no
     * activity attached, nothing is stored.
     */
    private void setLoggedIn(boolean isLoggedIn) {
        if (activity == null)
            return;

        SharedPreferences prefs = activity.getSharedPreferences("gplus", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("logged_in", isLoggedIn).apply();
    }

    public static void setPageLimit(int limit) {
        pageLimit = limit;
    }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public static synchronized GPlusHelper getInstance() {
        if (instance == null) {
            instance = new GPlusHelper();
        }
        return instance;
    }

    /**
     * Resolves a string resource named exactly objectId and returns its value as the leaderboard
     * id. An unknown name makes getIdentifier return 0, getString then throws, and the exception
     * is logged while the result stays null.
     */
    private String getLeaderboardId(String objectId) {
        String result = null;
        if (activity == null) {
            Logger.error("GPlusHelper", "Activity context is null, unable to fetch leaderboard id. Did you set the activity context?");
            return result;
        }

        try {
            Resources res = activity.getResources();
            int resId = res.getIdentifier(objectId, "string", activity.getPackageName());
            result = res.getString(resId);
        }
        catch (Exception ex) {
            Logger.error("GPlusHelper", "Failed to look up leaderboard id: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Cache file for the full-size photo, named gplus-<playerId>-large.png inside the cache
     * directory.
     */
    String getLargePhotoPath(String playerId) {
        return activity.getCacheDir().getAbsolutePath() + File.separator + "gplus-" + playerId + "-large.png";
    }

    /**
     * Thumbnail counterpart of getLargePhotoPath. fetchPlayerPhoto skips the download only when
     * both files exist.
     */
    String getSmallPhotoPath(String playerId) {
        if (activity == null)
            return "";
        return activity.getCacheDir().getAbsolutePath() + File.separator + "gplus-" + playerId + "-small.png";
    }

    /**
     * Needs both the persisted flag and the helper's live sign-in, so a flag left from an earlier
     * session is not enough while the helper is still reconnecting.
     */
    public boolean isReady() {
        if (helper == null) {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return false;
        }

        return isLoggedIn() && helper.isSignedIn();
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available, and every other status yields false.
     */
    public boolean isPlayServicesAvailable() {
        if (activity == null) {
            Logger.error("GPlusHelper", "Activity context is null, did you call setup?");
            return false;
        }

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        return api.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * Unlike isReady, this ignores the persisted login flag and reports only the helper's own
     * sign-in state.
     */
    public boolean isConnected() {
        return (helper != null) && (helper.isSignedIn());
    }

    public boolean isPending() {
        return (helper != null) && (helper.isPending());
    }

    public boolean isSupported() {
        return false;
    }

    public boolean canShare() {
        return false;
    }

    public boolean isAvailable() {
        return false;
    }

    public boolean isSignedIn() {
        return false;
    }

    /**
     * A finished photo download counts as a change, so its update flag is folded into dataChanged
     * and cleared. The combined flag is then returned and reset. Each change is therefore reported
     * to one call only, and an immediate second call returns false.
     */
    public boolean consumeDataChanged() {
        if (photoLoader != null && photoLoader.isDownloadUpdated()) {
            dataChanged = true;
            photoLoader.clearDownloadUpdated();
        }

        // If the data has changed mark it consumed by setting the flag to false
        // and return its value.
        boolean result = dataChanged;
        dataChanged = false;
        return result;
    }

    /**
     * With interaction allowed, it posts signIn(false) to the UI thread. Otherwise it calls
     * signIn(true) only if the persisted flag shows an earlier login, so a first-time user gets no
     * attempt. Either way the outcome arrives later through the listener built in setup.
     */
    public void login(boolean allowInteraction) {
        if (helper == null) {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return;
        }

        Logger.info("GPlusHelper", "Login - allowUI = " + allowInteraction);
        if (allowInteraction) {
            CoreActivity.sendGAEvent("social", "gplus", "login: auth started");

            // Runs on the UI thread, and the catch logs a failure to start sign-in so the
            // exception does not escape the runnable.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        helper.signIn(false);
                    }
                    catch (Exception ex) {
                        Logger.error("GPlusHelper", "Java::Exception Google Login: " + ex.getMessage());
                    }
                }
            });
        }
        else {
            // Perform a silent login if the user was logged in before.
            if (isLoggedIn()) {
                helper.signIn(true);
            }
        }
    }

    public void logout(boolean allowInteraction) {
        if (helper == null) {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return;
        }

        CoreActivity.sendGAEvent("social", "gplus", "logout");
        helper.signOut();

        // Clearing the persisted flag stops later login(false) calls from trying a silent sign-in.
        // Clearing the caches and setting dataChanged lets the next consumeDataChanged caller see
        // the signed-out state.
        setLoggedIn(false);
        scoresByBoard.clear();
        playerNames.clear();
        dataChanged = true;
    }

    public void onStart() {
        // Not supported
    }

    public void onStop() {
        // Not supported
    }

    public void onPause() {
        // Not supported
    }

    public void onResume() {
        // Not supported
    }

    /**
     * Must run before the other calls. It stores the activity and builds a new helper whose
     * listener, on every sign-in outcome, updates the persisted flag and sets dataChanged. Calling
     * it again replaces the helper.
     */
    public void setup(Activity activity) {
        this.activity = activity;
        helper = new GooglePlayGamesHelper();
        helper.configure(this.activity, new GooglePlayGamesHelper.SignInListener() {
            @Override
            public void onSignInSucceeded() {
                CoreActivity.sendGAEvent("social", "gplus", "login: auth succeeded");
                Logger.info("GPlusHelper", "Sign in succeeded.");
                setLoggedIn(true);

                // A successful sign-in fetches the player's own photo. fetchPlayerPhoto returns
                // early if both cached files already exist.
                Player player = helper.getPlayer();
                if (player != null) {
                    fetchPlayerPhoto(player);
                }

                dataChanged = true;
                CoreActivity.dispatchCustomEvent("GameServices::notificationLogin");
            }

            @Override
            public void onSignInFailed() {
                CoreActivity.sendGAEvent("social", "gplus", "login: auth failed");
                Logger.info("GPlusHelper", "Sign in failed.");
                setLoggedIn(false);

                dataChanged = true;
            }
        });
    }

    /**
     * Returns the helper's own result, or false when setup has not run yet.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("GPlusHelper", "handleOnActivityResult reqCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);

        if (helper == null) {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return false;
        }

        return helper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Swaps the activity used for preferences, resources and cache paths, then starts the helper.
     * detachActivity undoes this, and while detached isLoggedIn reads false, so isReady fails and
     * the score and award calls do nothing.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;

        if (helper == null) {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return;
        }

        helper.onStart();
    }

    public void detachActivity() {
        activity = null;

        if (helper == null) {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return;
        }

        helper.onStop();
    }

    public void showAchievements() {
        if (!isReady())
            return;

        if (activity == null) {
            Logger.error("GPlusHelper", "Activity context is null, unable show awards UI. Did you set the activity context?");
            return;
        }

        if (helper == null) {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return;
        }

        helper.showAchievements();
    }

    public void showScores(String scoreBoardId) {
        if (!isReady())
            return;

        if (activity == null) {
            Logger.error("GPlusHelper", "Activity context is null, unable show awards UI. Did you set the activity context?");
            return;
        }

        if (helper == null) {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return;
        }

        // A non-empty name is resolved through the string resources. A null or empty name passes
        // null, which the log describes as showing all leaderboards.
        if (scoreBoardId != null && scoreBoardId.length() > 0) {
            String lid = getLeaderboardId(scoreBoardId);
            Logger.info("GPlusHelper", "Showing scores for leaderboard: " + scoreBoardId);
            helper.showLeaderboard(lid);
        }
        else {
            Logger.info("GPlusHelper", "Showing all available leaderboards");
            helper.showLeaderboard(null);
        }
    }

    public void unlockAward(String awardId) {
        if (!isReady())
            return;

        // The award name gets the prefix achievement_, so award first_win looks up the string
        // resource achievement_first_win.
        String achievementId = getAchievementId(awardId);
        if (achievementId != null && achievementId.length() > 0) {
            if (helper == null) {
                Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
                return;
            }

            Logger.info("GPlusHelper", "Unlocking achievement for award: " + achievementId);
            helper.unlockAchievement(achievementId);
        } else {
            Logger.error("GPlusHelper", "Failed to retrieve id for award: " + awardId);
        }
    }

    public void sendUserInfo(String name, String email, String status, String id, String lang) {
        // Not supported
    }

    public void submitScore(final String scoreboardId, int value) {
        if (!isReady())
            return;

        final String leaderboardId = getLeaderboardId(scoreboardId);
        if (leaderboardId != null && leaderboardId.length() > 0) {
            if (helper == null) {
                Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
                return;
            }

            Logger.info("GPlusHelper", "Submitting score of " + value + " to " + scoreboardId + ": " + leaderboardId);
            // The listener fires only on success. It marks the data changed and reloads the same
            // board under its caller-side name, so getScores returns the new ranking. The
            // analytics event below is sent as soon as the submission starts, before its outcome
            // is known.
            helper.submitScore(leaderboardId, value).addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                @Override
                public void onSuccess(ScoreSubmissionData scoreResult) {
                    // The submitted score changes the leaderboard, so mark the data
                    // changed and reload the scores.
                    dataChanged = true;
                    refreshScores(scoreboardId);
                }
            });

            CoreActivity.sendGAEvent("social", "gplus", "score", value);
        }
        else {
            Logger.error("GPlusHelper", "Failed to retrieve leaderboard id for " + scoreboardId);
        }
    }

    /**
     * On success, rebuilds the board's cache as one line per score: rank, name, 0, gplus, player
     * id, 0, then 1 for the signed-in player's row and 0 for any other. For example, rank 3 for
     * the current player Ann with id p1 becomes 3,Ann,0,gplus,p1,0,1.
     */
    public void refreshScores(final String scoreboardId) {
        if (!isReady())
            return;

        final String leaderboardId = getLeaderboardId(scoreboardId);
        if (leaderboardId != null && leaderboardId.length() > 0) {
            if (helper == null) {
                Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
                return;
            }

            Logger.info("GPlusHelper", "Refreshing scores for " + scoreboardId + " id: " + leaderboardId);
            final Task task = helper.loadLeaderboardScores(leaderboardId, 2, 3, 25, true);
            if (task != null) {
                task.addOnSuccessListener(new OnSuccessListener<AnnotatedData>() {
                    @Override
                    public void onSuccess(AnnotatedData buffer) {
                        LeaderboardsClient.LeaderboardScores result = (LeaderboardsClient.LeaderboardScores) buffer.getResult();
                        Iterator scores = result.getScores().iterator();

                        // Parse the buffer into CSV data.
                        int i = 0;
                        StringBuilder data = new StringBuilder("");

                        String currentPlayer = helper.getPlayerId();
                        while (scores.hasNext()) {
                            LeaderboardScore score = (LeaderboardScore) scores.next();
                            Player player = score.getScoreHolder();

                            String playerId = player.getPlayerId();
                            String playerName = player.getDisplayName();
                            // The counter advances only when a name is replaced, so the first two
                            // unprintable names become Friend 1 and Friend 2 whatever their ranks.
                            if (!AsciiUtils.isPrintable(playerName)) {
                                // If the player name is not ASCII we will assume it's using a
                                // foreign language so player names will not be visible. In this
                                // case substitute "friend N" instead.
                                playerName = "Friend " + ++i;
                            }
                            // Compares against the signed-in player's id without regard to case to
                            // fill the last CSV column.
                            String cp = currentPlayer.equalsIgnoreCase(playerId) ? "1" : "0";

                            data.append(score.getRank()).append(",");
                            data.append(playerName + ",").append(0).append(",");
                            data.append("gplus,");
                            data.append(playerId + ",").append(0).append(",");
                            data.append(cp).append("\n");

                            // Cache the player name by player id.
                            playerNames.put(playerId, playerName);

                            // Fetch the player's photo
                            fetchPlayerPhoto(player);
                        }

                        String csvData = data.toString();
                        Logger.info("GPlusHelper", "Retrieved scores for " + scoreboardId + ": " + csvData);
                        // Stored under the caller's board name, which is the key getScores takes.
                        // A load with no rows still replaces older data with an empty string.
                        scoresByBoard.put(scoreboardId, csvData);

                        // The buffer is released only after every row has been copied into the CSV
                        // and the name cache.
                        result.release();

                        dataChanged = true;

                        // Send a notification message to CoreActivity that new data is available.
                        CoreActivity.dispatchCustomEvent("GameServices::notificationScores");
                    }
                });
            }
        }
        else {
            Logger.error("GPlusHelper", "Failed to retrieve leaderboard id");
        }
    }

    public void requestFriends(String namePattern) {
        // Not supported
    }

    /**
     * Returns an empty string instead of null for a board that has not been loaded yet or that
     * logout cleared.
     */
    public String getScores(String scoresId) {
        Logger.info("GPlusHelper", "Getting scores for leaderboard: " + scoresId);

        String result = (String)scoresByBoard.get(scoresId);
        if (result == null) {
            Logger.warning("GPlusHelper", "Scores not found for leaderboard " + scoresId);
            return "";
        }

        Logger.info("GPlusHelper", "Retrieved scores for leaderboard: " + scoresId + " data: " + result);
        return result;
    }

    /**
     * Skips the download when both cached files exist. Otherwise it prefers the high-resolution
     * URL and falls back to the icon URL. It strips any existing sz parameter, appends its own,
     * and hands the large and thumbnail targets to the shared download manager, which signals with
     * the photo event.
     */
    public void fetchPlayerPhoto(Player player) {
        if (activity == null) {
            Logger.error("GPlusHelper", "GPlus: unable to fetch user's photo, activitycontext is null. Are you calling setup?");
            return;
        }

        if (player == null) {
            Logger.error("GPlusHelper", "GPlus: unable to fetch user's photo. player is null.");
            return;
        }

        String userId = player.getPlayerId();
        if (userId == null) {
            Logger.error("GPlusHelper", "GPlus: unable to fetch user's photo, user id is null.");
            return;
        }

        String fileLarge = getLargePhotoPath(userId);
        String fileSmall = getSmallPhotoPath(userId);

        // Prevent refetching the photo if we already have the small and big images on disk.
        File sFile = new File(fileSmall);
        File lFile = new File(fileLarge);
        if (lFile.exists() && sFile.exists())
            return;

        // Get the large image for the platform as the default and fallback to the standard icon
        // if it's not available.
        String path = player.getHiResImageUrl();
        if (path == null || path.length() == 0)
            path = player.getIconImageUrl();

        if (path != null) {
            final String pattern = "?sz=";
            // For example, .../photo.jpg?sz=96 is cut to .../photo.jpg and then becomes
            // .../photo.jpg?sz=512. A URL without ?sz= is kept whole before the suffix is added.
            int pos = path.indexOf(pattern);
            if (pos >= 0)
                path = path.substring(0, pos);

            if (photoLoader == null) {
                photoLoader = new DownloadManager(activity);
                photoLoader.resetWhenDone = true;
            }

            String url = path + pattern + photoSize;
            Logger.info("GPlusHelper", "GPlus: Fetching photo for user: " + userId + " from url: " + url);
            photoLoader.requestImage(url, fileLarge, fileSmall, GPlusHelper.thumbnailSize, "GameServices::notificationPhoto");
        }
    }

    /**
     * Unlike getLeaderboardId, which uses the name as given, this adds the achievement_ prefix. A
     * failed lookup is logged and gives null, which unlockAward reports as an error.
     */
    public String getAchievementId(String objectId) {
        String result = null;
        if (activity == null) {
            Logger.error("GPlusHelper", "Activity context is null, unable to fetch award id for " + objectId + ". Did you set the activity context?");
            return result;
        }

        try {
            Resources res = activity.getResources();
            String packageName = activity.getPackageName();
            int resId = res.getIdentifier("achievement_" + objectId, "string", packageName);
            result = res.getString(resId);
        }
        catch (Exception ex) {
            Logger.error("GPlusHelper", "Failed to look up achievement id: " + ex.getMessage());
        }
        return result;
    }

    /**
     * Returns the helper's display name, or an empty string while isReady is false.
     */
    public String getAccountId() {
        if (!isReady())
            return "";

        if (helper == null) {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return "";
        }

        return helper.getDisplayName();
    }

    public String getPlayerId() {
        if (!isReady())
            return "";

        if (helper == null) {
            Logger.error("GPlusHelper", "Google Helper is not configured, did you call setup?");
            return "";
        }

        return helper.getPlayerId();
    }

    public String getPlayerName() {
        // Not supported
        return "";
    }

    public String getPlayerEmail() {
        // Not supported
        return "";
    }

    public String getUserId() {
        // Not supported
        return "";
    }

    public int getScoreCount() {
        // Not supported
        return 0;
    }
}
