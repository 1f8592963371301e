/*
 * Robolectric tests of AppLovin MAX mediation through CoreActivity, with AdsRun setting the EEA
 * debug geography. They check that banner and interstitial requests made before consent and SDK
 * init wait and then run. They also check banner placement, height and name, loading an
 * interstitial on a show before it is ready, and bad unit ids.
 */
package com.zenvira.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.zenvira.library.AppRun;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppLovinMediatorTest {
    /**
     * SDK key plus banner, leaderboard and interstitial unit ids. The tablet start picks the
     * leaderboard id.
     */
    private static final String APPLOVIN = "applovin=sdk-key,applovinBannerId=00000000000000a1,applovinLeaderboardId=00000000000000a2,applovinInterstitialId=00000000000000b1";

    @Test
    public void adsAskedForBeforeConsentAndTheSdkAreReadyFollowThem() {
        // Null parameters start the app with no ad network, until initApp supplies one.
        Game game = AdsRun.start(null, true);
        CoreActivity.initApp(APPLOVIN);
        CoreActivity.showAdBanner("");
        CoreActivity.loadAdInterstitial();
        // Requests made before consent and init finish are held, so nothing is added yet.
        assertEquals(0, AdsRun.container(game).getChildCount());

        // Once queued work runs, the consent dialog shows and the held banner and interstitial
        // requests go through.
        AppRun.idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(CoreActivity.isAdPrivacyRequired());
        assertTrue(AdsRun.banner(game) instanceof MaxAdView);
        assertTrue(CoreActivity.haveAdInterstitial());
        CoreActivity.showMediationInfo();
        // Mediation info opens the MAX debugger.
        assertEquals("com.applovin.mediation.MaxDebuggerActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerShowsAtTheBottomAnswersHeightAndNamePausesAndHides() {
        Game game = AdsRun.start(APPLOVIN, false);

        CoreActivity.showAdBanner("");
        AppRun.idle();
        View banner = AdsRun.banner(game);
        float density = game.getResources().getDisplayMetrics().density;
        assertEquals(RelativeLayout.TRUE, AdsRun.rule(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));
        // A 50 dp banner at the bottom by default.
        assertEquals(50 * density, CoreActivity.getAdHeight(), 0.5f);
        // While loaded, the name is the network name.
        assertEquals("AppLovin", CoreActivity.getBannerName());
        CoreActivity.setAdPaused(true);
        assertTrue(CoreActivity.isAdPaused());
        CoreActivity.hideAdBanner();
        assertEquals(0, AdsRun.container(game).getChildCount());
        // After hiding, the name falls back to the unit id.
        assertEquals("00000000000000a1", CoreActivity.getBannerName());

        game = AdsRun.start(APPLOVIN + ",adsTop,tablet", false);
        CoreActivity.showAdBanner("");
        assertEquals(RelativeLayout.TRUE, AdsRun.rule(AdsRun.banner(game), RelativeLayout.ALIGN_PARENT_TOP));
        // On a tablet at the top, the leaderboard banner is 90 dp high.
        assertEquals(90 * density, CoreActivity.getAdHeight(), 0.5f);
        assertEquals("00000000000000a2", CoreActivity.getBannerName());
    }

    @Test
    public void interstitialShownBeforeItIsReadyLoadsInsteadThenShows() {
        AdsRun.start(APPLOVIN, false);

        assertFalse(CoreActivity.haveAdInterstitial());
        // Showing before any interstitial is ready loads one instead.
        CoreActivity.showAdInterstitial();
        AppRun.idle();
        assertTrue(CoreActivity.haveAdInterstitial());
        assertEquals("AppLovin", CoreActivity.getInterstitialName());
        CoreActivity.showAdInterstitial();
        AppRun.idle();
    }

    @Test
    public void badAdUnitIdsFailToLoad() {
        Game game = AdsRun.start("applovin=sdk-key,applovinBannerId=banner,applovinInterstitialId=interstitial", false);

        CoreActivity.showAdBanner("");
        CoreActivity.loadAdInterstitial();
        AppRun.idle();
        assertTrue(AdsRun.banner(game) instanceof MaxAdView);
        assertFalse(CoreActivity.haveAdInterstitial());
        // A failed banner load leaves the configured unit id as the name.
        assertEquals("banner", CoreActivity.getBannerName());
    }
}
