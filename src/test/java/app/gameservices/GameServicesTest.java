/*
 * Robolectric tests of game-services sign-in, scores, leaderboards and awards, driven through
 * CoreActivity's static calls for the "gplus" service. The signIn helper starts the interactive
 * sign-in with loginGame, answers the recorded activity request with a result intent naming an
 * account, and idles after each step. The tests then check the authenticated state, the
 * "logged_in" flag stored in the "gplus" preferences, and analytics hits. They also check the
 * photo fetch against a local HTTP server, the ranked score rows, and the intents the leaderboard
 * and award calls start.
 */
package app.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.sun.net.httpserver.HttpServer;
import com.zenvira.library.AppRun;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Game;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    /** Plays the sign-in UI: loginGame starts it, and it answers with the account named (none: no id). */
    static void signIn(Game game, int resultCode, String id, String name, String photo) {
        // true requests the interactive sign-in, whose started activity the following lines
        // answer.
        CoreActivity.loginGame("gplus", true);
        // Lets the queued work run so the sign-in request is recorded before it is read.
        AppRun.idle();
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        // A null id makes the result name no account, which the failure test uses to make sign-in
        // fail.
        Intent result = new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_NAME, name)
                .putExtra(GoogleSignIn.EXTRA_PHOTO, photo);
        shadowOf(game).receiveResult(request.intent, resultCode, result);
        AppRun.idle();
    }

    static boolean loggedInFlag(Game game) {
        // Reads the stored flag directly, defaulting to false, so tests check what was persisted
        // and not only the in-memory state.
        return game.getSharedPreferences("gplus", Context.MODE_PRIVATE).getBoolean("logged_in", false);
    }

    @Test
    public void signInFetchesThePhotoThenScoresComeBackRankedAndLogoffClearsThem() throws Exception {
        List<String> photoRequests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port. The handler records each request path and
        // answers 404, because the test only checks what was requested.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            photoRequests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(404, 0);
            exchange.close();
        });
        server.start();
        try {
            Game game = AppRun.start("", "gameservices,gplus,tablet");
            assertFalse(CoreActivity.isGameAuthenticated("gplus"));
            // The photo URL asks for size 96.
            signIn(game, Activity.RESULT_OK, "p1", "Ann", "http://127.0.0.1:" + server.getAddress().getPort() + "/ann.png?sz=96");

            assertTrue(CoreActivity.isGameAuthenticated("gplus"));
            assertTrue(loggedInFlag(game));
            assertTrue(ShadowCoreActivity.events.contains("dispatchCustomEvent:GameServices::notificationLogin"));
            // Polls up to 250 times at 20 ms each, about five seconds, because the photo request
            // arrives from another thread.
            for (int i = 0; i < 250 && photoRequests.isEmpty(); i++) {
                Thread.sleep(20);
                AppRun.idle();
            }
            // The size query was rewritten from 96 to 1024 before the fetch.
            assertEquals("/ann.png?sz=1024", photoRequests.get(0));

            CoreActivity.submitGameScore("gplus", "highscores", 120);
            AppRun.idle();
            // Ann's row starts with rank 1 and her name, and holds the service and player id p1.
            // Its last field is 1, as it is on the current player's row.
            assertEquals("1,Ann,0,gplus,p1,0,1\n", CoreActivity.getGameScores("gplus", "highscores"));

            CoreActivity.logoffGame("gplus", true);
            assertFalse(CoreActivity.isGameAuthenticated("gplus"));
            // A second account, with no photo.
            signIn(game, Activity.RESULT_OK, "p2", "Zo\u00eb", null);
            // The new player starts with no visible scores, although Ann's score still exists, as
            // the last check shows.
            assertEquals("", CoreActivity.getGameScores("gplus", "highscores"));
            CoreActivity.submitGameScore("gplus", "highscores", 300);
            AppRun.idle();
            // Rows rank by score, with 300 above 120. The new player shows as Friend 1 rather than
            // by name, and only that row ends in 1.
            assertEquals("1,Friend 1,0,gplus,p2,0,1\n2,Ann,0,gplus,p1,0,0\n", CoreActivity.getGameScores("gplus", "highscores"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void silentSignInWorksOnlyAfterARealOneAndLaterStarts() {
        AppRun.start("", "gameservices,gplus");
        // A silent sign-in with no earlier interactive one stays signed out.
        CoreActivity.loginGame("gplus", false);
        AppRun.idle();
        assertFalse(CoreActivity.isGameAuthenticated("gplus"));

        signIn((Game) AppRun.controller.get(), Activity.RESULT_OK, "p3", "Bo", null);
        // A fresh start does not sign in by itself. The silent call after it succeeds only because
        // an interactive sign-in came before.
        AppRun.start("", "gameservices,gplus");
        assertFalse(CoreActivity.isGameAuthenticated("gplus"));
        CoreActivity.loginGame("gplus", false);
        AppRun.idle();
        assertTrue(CoreActivity.isGameAuthenticated("gplus"));

        // Signed out on the device since: the silent sign-in fails, and says so once.
        GoogleSignIn.getClient(null, null).signOut();
        // Analytics is on for this start so that the silent failure becomes a tracker hit.
        AppRun.start("", "gameservices,gplus,analytics,analyticsId=UA-1");
        List<Tracker> trackers = GoogleAnalytics.getInstance(null).trackers;
        CoreActivity.loginGame("gplus", false);
        AppRun.idle();
        List<String> labels = new ArrayList<>();
        // Reads only the newest tracker, the one this start created. It must hold exactly one hit,
        // labelled as an auth failure.
        for (Map<String, String> hit : trackers.get(trackers.size() - 1).hits) {
            labels.add(hit.get("&el"));
        }
        assertEquals(List.of("login: auth failed"), labels);
    }

    @Test
    public void failedSignInShowsOneDialogAndClearsTheFlagAndCancelEndsTheBusyState() {
        Game game = AppRun.start("", "gameservices,gplus");
        signIn(game, Activity.RESULT_OK, "p4", "Cy", null);
        assertTrue(GPlusHelper.getInstance().isConnected());

        // A result with no account counts as a failed sign-in even though the result code is OK.
        signIn(game, Activity.RESULT_OK, null, null, null);
        assertFalse(CoreActivity.isGameAuthenticated("gplus"));
        assertFalse(loggedInFlag(game));
        // Exactly one dialog across the whole test, so the earlier successful sign-in showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Play Games has experienced an internal error.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        CoreActivity.loginGame("gplus", true);
        AppRun.idle();
        // Between starting the sign-in UI and receiving its result, the helper reports pending.
        assertTrue(GPlusHelper.getInstance().isPending());
        // A canceled result with no data must end the pending state.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(GPlusHelper.getInstance().isPending());
    }

    @Test
    public void leaderboardUiAndAwardsGoThroughTheGamesStrings() {
        Game game = AppRun.start("", "gameservices,gplus");
        signIn(game, Activity.RESULT_OK, "p5", "Di", null);

        CoreActivity.showGameScores("gplus", "highscores");
        AppRun.idle();
        // A named board opens with the leaderboard id mapped from "highscores".
        assertEquals("CgkIleaderboardHighscores", shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        CoreActivity.showGameScores("gplus", "");
        AppRun.idle();
        // An empty name opens the leaderboard UI with no id extra.
        assertNull(shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

        CoreActivity.submitGameAward("gplus", "first_win");
        CoreActivity.showGameAwards("gplus");
        AppRun.idle();
        // Showing awards leaves no activity request on the shadow, so the unlock is checked
        // through the achievements client's intent instead.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertTrue(Games.getAchievementsClient(game, null).getAchievementsIntent().getResult()
                .getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED).contains("CgkIachievementFirstWin"));
    }
}
