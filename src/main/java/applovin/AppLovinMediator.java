package applovin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.zenvira.ads.AdMediator;
import com.zenvira.ads.ConsentUtils;
import com.zenvira.library.AppUtils;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Logger;

import java.util.Map;

/**
 * Ad mediator with one AppLovin MAX banner view and one interstitial. The SDK key and ad unit ids
 * come from the params map: "applovin" holds the SDK key; the "tablet" flag picks the leaderboard
 * id for the banner.
 */
public class AppLovinMediator extends AdMediator {

    /**
     * Banner MaxAdView
     */
    private MaxAdView bannerView;

    /**
     * The last banner ad loaded into bannerView.
     */
    private MaxAd bannerAd;

    /**
     * Interstitial Ad, created on the first load.
     */
    private MaxInterstitialAd interstitialAd;

    /**
     * The last interstitial ad loaded; kept after it is shown.
     */
    private MaxAd loadedInterstitial;

    /**
     * When set, the banner is shown once the sdk has been initialized.
     */
    private boolean showBannerPending = false;

    /**
     * When set, the interstitial is loaded once the sdk has been initialized.
     */
    private boolean loadInterstitialPending = false;

    /**
     * Flag to indicate that an ad is currently paused.
     */
    private boolean paused;

    /**
     * Completes the ad requests that were deferred while the sdk was initializing.
     */
    private void onSdkInitialized() {
        Logger.info("AppLovinMediator", "Init AppLovin: AppLovin initialization completed.");

        if (showBannerPending) {
            showBannerPending = false;
            showBanner();
        }

        if (loadInterstitialPending) {
            loadInterstitialPending = false;
            loadInterstitial();
        }
    }

    private boolean isSdkInitialized() {
        return AppLovinSdk.getInstance(getContext()).isInitialized();
    }

    private void initSdk(Context context, String sdkKey) {
        AppLovinSdk sdk = AppLovinSdk.getInstance(context);

        // All ads start muted.
        sdk.getSettings().setMuted(true);

        AppLovinSdkInitializationConfiguration configuration
                = AppLovinSdkInitializationConfiguration.builder(sdkKey, context).build();
        sdk.initialize(configuration, config -> onSdkInitialized());
    }

    private MaxAdView createBannerView() {
        MaxAdView view;

        Map params = getParams();
        // Only the presence of "adsTop" matters, as for AdMob.
        boolean adsTop = params.get("adsTop") != null;

        String adUnitID = getBannerAdUnitId();
        int height = bannerHeight();

        Logger.debug("AppLovinMediator", "Creating new AppLovin MaxAdView with height: " + height + " adUnit: " + adUnitID);

        view = new MaxAdView(adUnitID, getContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(adsTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(layoutParams);

        view.setVisibility(View.VISIBLE);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Logger.info("AppLovinMediator", "AppLovin banner ad loaded from " + ad.getNetworkName());
                bannerAd = ad;
                CoreActivity.sendGAEvent("ad_banner", "loaded", "");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Logger.error("AppLovinMediator", "AppLovin banner ad failed to load."
                        + " err: " + error.getMessage()
                        + "(" + error.getCode() + ")");
                CoreActivity.sendGAEvent("ad_banner", "failure", "");
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Logger.info("AppLovinMediator", "AppLovin banner clicked.");
                CoreActivity.sendGAEvent("ad_banner", "clicked", "");
            }

            // MAX does not report display events for banners.
            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }
        });

        return view;
    }

    /**
     * A 50 dp banner, or a 90 dp leaderboard with the "tablet" flag, in pixels.
     */
    private int bannerHeight() {
        boolean isTablet = getParams().get("tablet") != null;
        return Math.round((isTablet ? 90 : 50) * AppUtils.getDensity(getContext()));
    }

    /**
     * @return gets the AdUnitId for the banner view.
     */
    private String getBannerAdUnitId() {
        // Empty when "applovin" is absent or the chosen key has no value. Tablets read the
        // leaderboard id.
        Map params = getParams();

        String out = "";
        if (params.containsKey("applovin")) {

            boolean isTablet = params.get("tablet") != null;

            Object id = params.get(isTablet ? "applovinLeaderboardId" : "applovinBannerId");
            out = id == null ? "" : (String) id;
        }
        return out;
    }

    /**
     * @return gets the AdUnitId for the interstitial ad.
     */
    private String getInterstitialAdUnitId() {
        Map params = getParams();

        String out = "";
        if (params.containsKey("applovin")) {
            Object id = params.get("applovinInterstitialId");
            out = id == null ? "" : (String) id;
        }
        return out;
    }

    @Override
    public float getAdHeight() {

        // getHeight() is 0 before the banner is laid out or when there is no banner.
        float height = 0.0f;

        if (bannerView != null) {
            height = bannerView.getHeight();
        }

        if (height <= 0.0f) {
            height = bannerHeight();
        }

        return height;
    }

    @Override
    public String getBannerName() {
        // The network of the last banner loaded, else the ad unit id.
        String name = "";

        if (bannerAd != null) {
            name = bannerAd.getNetworkName();
        }

        if (name == null || name.length() <= 0) {
            name = getBannerAdUnitId();
        }

        return name;
    }

    @Override
    public String getInterstitialName() {
        String name = "";

        if (loadedInterstitial != null) {
            name = loadedInterstitial.getNetworkName();
        }

        if (name == null || name.length() <= 0) {
            name = getInterstitialAdUnitId();
        }

        return name;
    }

    @Override
    public boolean init(Context context, ViewGroup adContainer, Map params) {
        super.init(context, adContainer, params);

        // Returns false without starting the SDK when the SDK key or a banner id is missing.
        Object sdkKey = params.get("applovin");
        if (sdkKey == null || ((String) sdkKey).length() == 0) {
            return false;
        }

        String adUnitId = getBannerAdUnitId();
        if (adUnitId == null || adUnitId.length() == 0) {
            return false;
        }

        Logger.info("AppLovinMediator", "Init AppLovin: Initializing AppLovin with adUnit: " + adUnitId);

        // Consent is gathered with UMP first, as for AdMob; MAX reads the consent it stores.
        Activity activity = context instanceof Activity ? (Activity) context : CoreActivity.getActivityContext();
        ConsentUtils.refreshConsent(activity, () -> {
            ConsentUtils.showConsentForm(activity, consentResult -> initSdk(context, (String) sdkKey));
        });
        return true;
    }

    @Override
    public boolean isAdPaused() {
        return paused;
    }

    @Override
    public boolean haveInterstitial() {
        // Reports that an ad has loaded, not that it is ready, as for AdMob.
        return loadedInterstitial != null;
    }

    @Override
    public void loadInterstitial() {
        String adUnitId = getInterstitialAdUnitId();
        if (adUnitId == null || adUnitId.length() == 0) {
            Logger.warning("AppLovinMediator", "No AppLovin interstitial id configured!");
            return;
        }

        if (!isSdkInitialized()) {
            loadInterstitialPending = true;
            return;
        }

        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(adUnitId);
            interstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Logger.info("AppLovinMediator", "AppLovin interstitial ad loaded from " + ad.getNetworkName());
                    loadedInterstitial = ad;
                    CoreActivity.sendGAEvent("ad_interstitial", "loaded", "");
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    Logger.error("AppLovinMediator", "AppLovin interstitial ad failed to load."
                            + " err: " + error.getMessage()
                            + "(" + error.getCode() + ")");
                    CoreActivity.sendGAEvent("ad_interstitial", "failure", "");
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Logger.info("AppLovinMediator", "AppLovin interstitial ad opened");
                    CoreActivity.sendGAEvent("ad_interstitial", "shown", "");
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Logger.info("AppLovinMediator", "AppLovin interstitial ad closed");
                    CoreActivity.sendGAEvent("ad_interstitial", "dismissed", "");
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Logger.info("AppLovinMediator", "AppLovin interstitial ad clicked");
                    CoreActivity.sendGAEvent("ad_interstitial", "clicked", "");
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Logger.error("AppLovinMediator", "AppLovin interstitial ad failed to show."
                            + " err: " + error.getMessage()
                            + "(" + error.getCode() + ")");
                    CoreActivity.sendGAEvent("ad_interstitial", "failure", "");
                }
            });
        }

        interstitialAd.loadAd();
    }

    @Override
    public void destroy() {
        // Make sure to destroy banner view
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }

        interstitialAd = null;

        super.destroy();
    }

    @Override
    public void hideBanner() {
        showBannerPending = false;

        if (bannerView != null) {

            ViewGroup adContainer = getAdContainer();
            if (adContainer != null) {
                adContainer.removeView(bannerView);
            }

            bannerView.destroy();
            bannerView = null;
            bannerAd = null;
        }
    }

    @Override
    public void setAdPaused(boolean paused) {
        this.paused = paused;

        if (bannerView != null) {
            if (paused) {
                bannerView.stopAutoRefresh();
            } else {
                bannerView.startAutoRefresh();
            }
        }
    }

    @Override
    public void showBanner() {
        // An existing banner is made visible and refreshes again. Otherwise a new view is created,
        // added to the container and loaded, once the SDK is ready.
        if (bannerView != null) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.startAutoRefresh();
        } else if (!isSdkInitialized()) {
            showBannerPending = true;
        } else {
            bannerView = createBannerView();
            getAdContainer().addView(bannerView);
            bannerView.loadAd();
        }
    }

    @Override
    public void showMediationInfo() {
        AppLovinSdk.getInstance(getContext()).showMediationDebugger();
    }

    @Override
    public boolean showInterstitial() {
        // Returns true only when show was called. Otherwise it starts a load and returns false.
        if (interstitialAd != null && interstitialAd.isReady()) {
            Activity activity = CoreActivity.getActivityContext();
            interstitialAd.showAd(activity);
            return true;
        } else {
            Logger.debug("AppLovinMediator", "Java::showAdInterstitial - Ad not ready so reloading");
            loadInterstitial();
        }
        return false;
    }
}
