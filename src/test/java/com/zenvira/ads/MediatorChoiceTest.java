/*
 * Checks which ad network's banner view the ads layer builds from the params string. When both
 * networks are configured it builds AdMob's AdView. It builds AppLovin's MaxAdView when asked to
 * or when AdMob has no banner id, builds nothing when neither network has an id, and lets the
 * remote config value ads_mediation override the default. Each case restarts the app, asks for a
 * banner and drains the main looper before reading the banner back.
 */
package com.zenvira.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.zenvira.library.AppRun;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediatorChoiceTest {
    private static final String ADMOB = "admob,admobBannerId=ca-app-pub-1/10";
    private static final String APPLOVIN = "applovin=sdk-key,applovinBannerId=00000000000000a1";

    /**
     * Restarts the app with these params, requests a banner with an empty name and idles the main
     * looper so the banner is built before AdsRun.banner reads it.
     */
    private static Object bannerWith(String params) {
        Game game = AdsRun.start(params, false);
        CoreActivity.showAdBanner("");
        AppRun.idle();
        return AdsRun.banner(game);
    }

    @Test
    public void admobIsTheDefaultAndAppLovinStandsInWhenAdmobCannotStart() {
        assertTrue(bannerWith(ADMOB + "," + APPLOVIN) instanceof AdView);
        Game game = AppRun.controller.get();
        // Switching the mediator at runtime is expected to remove the AdMob banner, leaving the
        // container empty.
        assertTrue(game.setMediator("max"));
        assertEquals(0, AdsRun.container(game).getChildCount());
        assertTrue(bannerWith(APPLOVIN) instanceof MaxAdView);
        // AdMob is named but has no admobBannerId, so it cannot start and AppLovin's view is
        // expected instead.
        assertTrue(bannerWith("admob," + APPLOVIN) instanceof MaxAdView);

        // Neither network has a banner id, so no banner, an empty banner name and zero ad height
        // are expected.
        assertNull(bannerWith("admob,applovin=sdk-key"));
        assertEquals("", CoreActivity.getBannerName());
        assertEquals(0f, CoreActivity.getAdHeight(), 0f);
    }

    @Test
    public void theRemoteConfigValueAdsMediationWinsOverTheDefault() throws Exception {
        File config = File.createTempFile("remote-config", ".json");
        Files.write(config.toPath(), "{\"ads_mediation\": \"applovin\"}".getBytes());
        // Points remote config at the temporary JSON file; it is cleared in finally so later tests
        // fall back to the default.
        System.setProperty("firebase.remoteConfig", config.getPath());
        try {
            assertTrue(bannerWith("firebase," + ADMOB + "," + APPLOVIN) instanceof MaxAdView);
        } finally {
            System.clearProperty("firebase.remoteConfig");
            config.delete();
        }
    }
}
