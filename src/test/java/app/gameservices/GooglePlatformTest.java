/*
 * Robolectric tests of the platform services wired up by CoreActivity start parameters. They cover
 * analytics hits and uncaught-exception reporting, Firebase messaging topics, and remote-config
 * values read before ads start. They also cover licensing that disables the app on a later start.
 * The call helper reaches CoreActivity's protected licence hooks by reflection. adsStarted treats
 * a non-empty banner name as proof that the ad SDK is running.
 */
package app.gameservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvira.library.AppRun;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GooglePlatformTest {
    /**
     * AdMob with only a banner id, enough for adsStarted to get a banner name.
     */
    private static final String ADS = "admob,admobBannerId=ca-app-pub-1/10";

    /** The protected licence hooks a game's activity calls. */
    private static Object call(Game game, String name, Object... args) throws Exception {
        // Matches by name alone and takes the first declared method returned, so the arguments
        // must fit that one. setAccessible opens protected members.
        for (Method method : CoreActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(game, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static boolean adsStarted() {
        CoreActivity.showAdBanner("");
        AppRun.idle();
        // An empty banner name means no banner was set up, so any non-empty name counts as
        // started.
        return CoreActivity.getBannerName().length() > 0;
    }

    @Test
    public void analyticsHitsReachTheTrackerAndUncaughtExceptionsAreReportedThenPassedOn() {
        // The prior default handler is saved and restored in finally, because the app installs its
        // own handler over the collecting one set next.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        try {
            AppRun.start("", "");
            // Trackers created by earlier starts are counted first. Sending without analytics must
            // add none.
            int trackers = GoogleAnalytics.getInstance(null).trackers.size();
            CoreActivity.sendGAEvent("menu", "tap", "play", 2L);
            assertEquals(trackers, GoogleAnalytics.getInstance(null).trackers.size());

            AppRun.start("", "analytics,analyticsId=UA-1,ads,store=play");
            // The tracker this start creates sits at the earlier count's index.
            Tracker tracker = GoogleAnalytics.getInstance(null).trackers.get(trackers);
            // Advertising-id collection is on when ads are enabled.
            assertTrue(tracker.advertisingIdCollection);
            CoreActivity.sendGAEvent("menu", "tap", "play", 2L);
            CoreActivity.sendGAView("shop");
            CoreActivity.sendGAMarketPurchase("coins", "order-9", "sku-1", "Coin pack", 1.5);
            CoreActivity.sendGAMetric(1, "level");
            RuntimeException boom = new RuntimeException("boom");
            // Invokes the app's handler directly. It must record an exception hit and then pass
            // the same throwable to the collecting handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

            List<String> types = new ArrayList<>();
            for (Map<String, String> hit : tracker.hits) {
                types.add(hit.get("&t"));
            }
            // One purchase yields two hits: a transaction followed by an item.
            assertEquals(Arrays.asList("event", "screenview", "transaction", "item", "exception"), types);
            // The long value 2 is sent as the string "2", and the hit carries the tracker id.
            assertEquals(Map.of("&t", "event", "&ec", "menu", "&ea", "tap", "&el", "play", "&ev", "2", "&tid", "UA-1"), tracker.hits.get(0));
            assertEquals("shop", tracker.hits.get(1).get("&cd"));
            // The transaction's affiliation is the store parameter, and its revenue is the price
            // 1.5.
            assertEquals("play", tracker.hits.get(2).get("&ta"));
            assertEquals("1.5", tracker.hits.get(2).get("&tr"));
            // The item hit carries the order id as its transaction id, and the display name.
            assertEquals("order-9", tracker.hits.get(3).get("&ti"));
            assertEquals("Coin pack", tracker.hits.get(3).get("&in"));
            assertSame(boom, passedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void firebaseSubscribesTheTopicsAndRemoteConfigValuesReachTheGameBeforeTheAdsStart() throws Exception {
        // Remote-config values come from a JSON file named by a system property. The property is
        // cleared in finally so later tests get no config.
        File config = File.createTempFile("remote-config", ".json");
        Files.write(config.toPath(), "{\"storeId\": \"store-7\"}".getBytes());
        System.setProperty("firebase.remoteConfig", config.getPath());
        try {
            Game game = AppRun.start("", "firebase,firebaseMessaging," + ADS);
            assertTrue(FirebaseMessaging.getInstance().autoInitEnabled);
            assertTrue(FirebaseAnalytics.getInstance(game).collectionEnabled);
            // Topics are subscribed in this order: "all", then "android".
            assertEquals(Arrays.asList("all", "android"), new ArrayList<>(FirebaseMessaging.getInstance().topics));
            // The fetched value is already served before adsStarted runs.
            assertEquals("store-7", CoreActivity.containerStringForKey("storeId"));
            assertTrue(adsStarted());
        } finally {
            System.clearProperty("firebase.remoteConfig");
            config.delete();
        }
    }

    @Test
    public void aFailedFetchStillStartsTheAdsAndWithoutFirebaseNoValueIsServed() {
        // With Firebase on but no config file, an unknown key returns the empty string and ads
        // still start.
        AppRun.start("", "firebase," + ADS);
        assertEquals("", CoreActivity.containerStringForKey("promo"));
        assertTrue(adsStarted());

        // Without Firebase no value is served at all, not even storeId.
        AppRun.start("", ADS);
        assertEquals("", CoreActivity.containerStringForKey("storeId"));
    }

    @Test
    public void onceLicensingIsSetEachStartAsksTheServerWhichRefusesSoTheAppOpensItsStoreListing() throws Exception {
        Game game = AppRun.start("", "");
        // An arbitrary key and salt. The start during which licensing is set does not disable the
        // app.
        call(game, "initLicensing", "not-a-key", new byte[] {1, 2, 3});
        assertFalse((Boolean) call(game, "isAppDisabled"));

        // Only the next start asks the server. The refusal disables the app, finishes the activity
        // and opens a market details URI for the app's package.
        AppRun.controller.pause().stop().restart();
        assertTrue((Boolean) call(game, "isAppDisabled"));
        assertTrue(game.isFinishing());
        assertEquals("market://details?id=com.zenvira.library", shadowOf(game).getNextStartedActivity().getDataString());
    }
}
