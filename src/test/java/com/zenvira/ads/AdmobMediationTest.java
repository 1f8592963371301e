/*
 * Robolectric tests of AdMob driven through CoreActivity's static calls, each app start made by
 * AdsRun with AdMob reset and the EEA debug geography set. They cover the consent form shown once
 * inside the EEA and recorded in AdsPreferences, privacy options, and the mediation info screen.
 * They also cover banner placement, height and name, interstitial loading and showing, and bad ad
 * unit ids. Interstitial ad events are checked as analytics hits.
 */
package com.zenvira.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.RelativeLayout;

import app.admob.AdmobUtils;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenvira.library.AppRun;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import settings.AdsPreferences;

@RunWith(RobolectricTestRunner.class)
public class AdmobMediationTest {
    /**
     * Banner, leaderboard and phone interstitial unit ids. The tablet start below picks the
     * leaderboard id.
     */
    private static final String ADMOB = "admob,admobBannerId=ca-app-pub-1/10,admobLeaderboardId=ca-app-pub-1/11,admobInterstitialPhoneId=ca-app-pub-1/20";

    @Test
    public void consentFormComesBeforeTheSdkOnceAndPrivacyOptionsReachUmp() {
        // In the EEA, the consent form shows before the SDK initializes.
        Game game = AdsRun.start(ADMOB, true);

        Dialog consentForm = ShadowDialog.getLatestDialog();
        assertNotNull(consentForm);
        // The shown flag is what stops the form from appearing on the next start.
        assertTrue(AdsPreferences.getInstance(game).getBoolean("ads_admob_consent_shown", false));
        assertTrue(AdmobUtils.isInitialized());
        assertTrue(CoreActivity.isAdPrivacyRequired());
        CoreActivity.showAdPrivacy();
        AppRun.idle();
        Dialog privacyForm = ShadowDialog.getLatestDialog();
        // The privacy options form is a different dialog from the consent form.
        assertNotSame(consentForm, privacyForm);
        CoreActivity.showMediationInfo();
        // Mediation info opens the ad SDK's own activity.
        assertEquals("com.google.android.gms.ads.AdActivity", shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // Consent given and recorded: the next start needs no form.
        AdsRun.start(ADMOB, true);
        // The latest dialog is still the privacy form, so this start showed no new one.
        assertSame(privacyForm, ShadowDialog.getLatestDialog());
        assertTrue(AdmobUtils.isInitialized());
    }

    @Test
    public void theGameAsksForTheConsentFormWhereItIsRequired() {
        AdsRun.start("", true);
        // Without AdMob parameters no form appears at start; only the game's explicit request
        // shows it.
        assertNull(ShadowDialog.getLatestDialog());
        CoreActivity.showConsentFormIfNeeded(false);
        AppRun.idle();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void outsideTheEeaNoFormIsShownAndNoPrivacyOptionsAreRequired() {
        AdsRun.start(ADMOB, false);

        assertTrue(AdmobUtils.isInitialized());
        assertFalse(CoreActivity.isAdPrivacyRequired());
        CoreActivity.showAdPrivacy();
        AppRun.idle();
        // Outside the EEA, asking for privacy options shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bannerShowsAtTheBottomAnswersHeightAndNamePausesAndHides() {
        Game game = AdsRun.start(ADMOB, false);

        CoreActivity.showAdBanner("");
        AppRun.idle();
        View banner = AdsRun.banner(game);
        assertTrue(banner instanceof AdView);
        // Without adsTop the banner aligns to the bottom.
        assertEquals(RelativeLayout.TRUE, AdsRun.rule(banner, RelativeLayout.ALIGN_PARENT_BOTTOM));
        // A 50 dp banner, converted to pixels with the screen density, within half a pixel.
        assertEquals(50 * game.getResources().getDisplayMetrics().density, CoreActivity.getAdHeight(), 0.5f);
        // While loaded, the name is the mediation adapter's class.
        assertEquals("com.google.ads.mediation.admob.AdMobAdapter", CoreActivity.getBannerName());
        CoreActivity.setAdPaused(true);
        assertTrue(CoreActivity.isAdPaused());
        CoreActivity.hideAdBanner();
        // Hiding removes the banner from the container.
        assertEquals(0, AdsRun.container(game).getChildCount());
        // After hiding, the name falls back to the configured unit id.
        assertEquals("ca-app-pub-1/10", CoreActivity.getBannerName());

        game = AdsRun.start(ADMOB + ",adsTop,tablet", false);
        CoreActivity.showAdBanner("");
        assertEquals(RelativeLayout.TRUE, AdsRun.rule(AdsRun.banner(game), RelativeLayout.ALIGN_PARENT_TOP));
        // With tablet, the leaderboard id is used. No idle has run, so the name is still the unit
        // id.
        assertEquals("ca-app-pub-1/11", CoreActivity.getBannerName());
    }

    @Test
    public void interstitialShownBeforeItIsReadyLoadsInsteadThenShowsAndAdEventsReachAnalytics() {
        AdsRun.start(ADMOB + ",analytics,analyticsId=UA-1", false);
        // The newest tracker is the one this start created.
        List<Tracker> trackers = GoogleAnalytics.getInstance(null).trackers;
        Tracker tracker = trackers.get(trackers.size() - 1);

        CoreActivity.showAdBanner("");
        // No interstitial is ready yet, so the first show loads one instead of showing.
        assertFalse(CoreActivity.haveAdInterstitial());
        CoreActivity.showAdInterstitial();
        AppRun.idle();
        assertTrue(CoreActivity.haveAdInterstitial());
        assertEquals("com.google.ads.mediation.admob.AdMobAdapter", CoreActivity.getInterstitialName());
        CoreActivity.showAdInterstitial();
        AppRun.idle();
        // Banner events come first because the banner was requested first. The second show yields
        // shown, impression and dismissed.
        assertEquals(Arrays.asList("ad_banner loaded", "ad_banner impression", "ad_interstitial loaded",
                "ad_interstitial shown", "ad_interstitial impression", "ad_interstitial dismissed"), events(tracker));

        // An ad that fails to show is not retried: the next call loads a new one.
        CoreActivity.loadAdInterstitial();
        AppRun.idle();
        // Finishing the activity makes the next show fail.
        AppRun.controller.get().finish();
        CoreActivity.showAdInterstitial();
        CoreActivity.showAdInterstitial();
        AppRun.idle();
        // These are hits 6 to 8, right after the six above.
        assertEquals(Arrays.asList("ad_interstitial loaded", "ad_interstitial failure", "ad_interstitial loaded"),
                events(tracker).subList(6, 9));
    }

    private static List<String> events(Tracker tracker) {
        List<String> events = new ArrayList<>();
        for (Map<String, String> hit : tracker.hits) {
            // Each event reads as its category and action joined by a space.
            events.add(hit.get("&ec") + " " + hit.get("&ea"));
        }
        return events;
    }

    @Test
    public void badAdUnitIdsFailToLoad() {
        // Unit ids unlike the ones above still get an AdView placed, but no interstitial becomes
        // ready.
        Game game = AdsRun.start("admob,admobBannerId=banner,admobInterstitialPhoneId=interstitial", false);

        CoreActivity.showAdBanner("");
        CoreActivity.loadAdInterstitial();
        AppRun.idle();
        assertTrue(AdsRun.banner(game) instanceof AdView);
        assertFalse(CoreActivity.haveAdInterstitial());
    }
}
