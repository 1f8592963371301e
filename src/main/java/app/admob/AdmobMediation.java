/*
 * Adapts the Google Mobile Ads SDK to the AdMediator base class, driving one anchored adaptive
 * banner and one interstitial inside the container view from getAdContainer. init reads ad unit
 * ids from the getParams map and hands sdk setup to AdmobUtils. Its completion callback applies
 * the request configuration and replays any deferred show requests. The banner is created on the
 * first showBanner, then attached and loaded; hideBanner and destroy tear it down. Interstitials
 * load asynchronously. The interstitialReady flag is set by the load callback and cleared by the
 * full-screen callbacks, and it gates showInterstitial, which starts a reload when no ad is ready.
 */
package app.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenvira.ads.AdMediator;
import com.zenvira.library.AppUtils;
import com.zenvira.library.CoreActivity;
import com.zenvira.library.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdmobMediation extends AdMediator {

    /**
     * Banner AdView
     */
    private AdView bannerView;

    /**
     * Interstitial Ad
     */
    private InterstitialAd interstitialAd;

    /**
     * When set, the banner is shown once the request configuration has been applied.
     */
    private boolean showBannerPending = false;

    /**
     * Set to {@code true} when an interstitial ad has loaded and reset back to
     * {@code false} when it fails to load, is shown or is dismissed.
     */
    private boolean interstitialReady = false;

    /**
     * Flag to indicate that an ad is currently paused.
     */
    private boolean paused;

    /**
     * When set, the interstitial is shown once the request configuration has been applied.
     */
    private boolean showInterstitialPending = false;

    /**
     * Applies the request configuration with the test device ids once the sdk has been
     * initialized and then completes any pending ad requests.
     */
    private void applyRequestConfiguration() {
        // Builds a fresh list of test device ids and installs it globally through
        // MobileAds.setRequestConfiguration. This replaces the whole configuration, including any
        // set earlier in AdmobUtils.initSdk.
        List<String> ids = new ArrayList<>();
        ids.add("7EB52B2DAE1696DF9AF9887BAC3450E0");
        ids.add("E273B6209C55530CEE2AE5A778F16EB8");
        ids.add("305BD5B401527BD47E0219BC9AC52C25");
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(ids).build();
        MobileAds.setRequestConfiguration(requestConfiguration);

        // Complete any ad requests that might have been deferred while
        // waiting for the configuration to be set.
        if (showBannerPending) {
            showBanner();
            showBannerPending = false;
        }

        // The interstitial is handled after the banner. If no interstitial has loaded yet,
        // showInterstitial only starts a load and returns false, so a pending request does not by
        // itself put an ad on screen.
        if (showInterstitialPending) {
            showInterstitial();
            showInterstitialPending = false;
        }
    }

    /**
     * Builds the banner view but neither attaches nor loads it; showBanner adds it to the
     * container and calls loadAd.
     */
    private AdView createBannerView() {
        AdView view;

        Map params = getParams();
        // Only the presence of the adsTop key matters. Any non-null value, even Boolean false,
        // anchors the banner to the top, and a missing key anchors it to the bottom.
        boolean adsTop = params.get("adsTop") != null;

        // Yields an empty string when the params lack the admob key or the matching id.
        String adUnitID = getBannerAdUnitId();
        AdSize adSize = adaptiveBannerSize();

        Logger.debug("AdmobMediation", "Creating new Admob AdView with size: " + adSize + " adUnit: " + adUnitID);

        view = new AdView(getContext());
        view.setAdSize(adSize);
        view.setAdUnitId(adUnitID);

        // Resize the view properly based on the ad request
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(getContext()));
        // Width fills the parent; height is the ad size in pixels.
        layoutParams.addRule(adsTop ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These rules take effect only when the container is a RelativeLayout; centering keeps a
        // banner narrower than the container in the middle.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        view.setLayoutParams(layoutParams);

        view.setVisibility(View.VISIBLE);
        view.setBackgroundColor(Color.TRANSPARENT);
        // Every callback only logs and reports an ad_banner event through
        // CoreActivity.sendGAEvent; none of them changes bannerView or any other field here.
        view.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                Logger.info("AdmobMediation", "AdMob banner clicked.");
                CoreActivity.sendGAEvent("ad_banner", "clicked", "");
            }

            @Override
            public void onAdClosed() {
                Logger.info("AdmobMediation", "AdMob banner ad closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Logger.error("AdmobMediation", "AdMob banner ad failed to load. Hiding banner."
                        + " err: " + error.getMessage()
                        + "(" + error.getCode() + ")");
                CoreActivity.sendGAEvent("ad_banner", "failure", "");
            }

            @Override
            public void onAdImpression() {
                Logger.info("AdmobMediation", "AdMob banner impression.");
                CoreActivity.sendGAEvent("ad_banner", "impression", "");
            }

            @Override
            public void onAdLoaded() {
                Logger.info("AdmobMediation", "AdMob banner ad loaded");
                CoreActivity.sendGAEvent("ad_banner", "loaded", "");
            }

            @Override
            public void onAdOpened() {
                Logger.info("AdmobMediation", "AdMob banner ad closed");
            }
        });

        return view;
    }

    /**
     * Converts the current width to dp and asks the sdk for the anchored adaptive size. An
     * Activity context uses its activity metrics and any other context uses the display metrics. A
     * null result falls back to the fixed AdSize.BANNER.
     */
    private AdSize adaptiveBannerSize() {
        Context context = getContext();

        DisplayMetrics metrics;
        if (context instanceof Activity) {
            metrics = AppUtils.getActivityMetrics((Activity) context);
        } else {
            metrics = AppUtils.getDisplayMetrics(context);
        }

        if (metrics == null) {
            Logger.error("AdmobMediation", "Failed to read display metrics for adaptive size! Using default banner size.");
            return AdSize.BANNER;
        }

        // A non-positive density is treated as 1 so the division stays defined. Example: 1080 px
        // at density 2.625 gives 411.43, truncated to 411 dp.
        float density = metrics.density <= 0 ? 1 : metrics.density;
        int widthDp = (int) (metrics.widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp);
    }

    /**
     * @return gets the AdUnitId for the banner view.
     */
    private String getBannerAdUnitId() {
        Map params = getParams();

        String out = "";
        // Returns an empty string unless the params contain an admob key, whatever that key's
        // value is.
        if (params.containsKey("admob")) {

            // As with adsTop, any non-null tablet value selects admobLeaderboardId; otherwise
            // admobBannerId is used.
            boolean isTablet = params.get("tablet") != null;

            Object id = params.get(isTablet ? "admobLeaderboardId" : "admobBannerId");
            // A missing id becomes an empty string; a value that is not a String throws
            // ClassCastException on this cast.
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
        if (params.containsKey("admob")) {

            // Same key rules as getBannerAdUnitId, choosing admobInterstitialTabletId for tablets
            // and admobInterstitialPhoneId otherwise.
            boolean isTablet = params.get("tablet") != null;

            Object id
                    = params.get(isTablet ? "admobInterstitialTabletId" : "admobInterstitialPhoneId");
            out = id == null ? "" : (String) id;
        }
        return out;
    }

    /**
     * Prefers the laid-out height of the live banner. Before layout, where the height is 0, or
     * with no banner at all, it falls back to the computed adaptive height, so space can be
     * reserved before an ad loads.
     */
    @Override
    public float getAdHeight() {

        float height = 0.0f;

        if (bannerView != null) {
            height = bannerView.getHeight();
        }

        if (height <= 0.0f) {
            height = adaptiveBannerSize().getHeightInPixels(getContext());
        }

        return height;
    }

    /**
     * Reports the mediation adapter class that served the current banner. It falls back to the
     * configured ad unit id when there is no banner, no response info yet, or a null or empty
     * adapter name.
     */
    @Override
    public String getBannerName() {
        String name = "";

        if (bannerView != null) {
            ResponseInfo info = bannerView.getResponseInfo();
            if (info != null) {
                name = info.getMediationAdapterClassName();
            }
        }

        if (name == null || name.length() <= 0) {
            name = getBannerAdUnitId();
        }

        return name;
    }

    /**
     * Same fallback as getBannerName, applied to the held interstitial and the interstitial ad
     * unit id.
     */
    @Override
    public String getInterstitialName() {
        String name = "";

        if (interstitialAd != null) {
            ResponseInfo info = interstitialAd.getResponseInfo();
            if (info != null) {
                name = info.getMediationAdapterClassName();
            }
        }

        if (name == null || name.length() <= 0) {
            name = getInterstitialAdUnitId();
        }

        return name;
    }

    @Override
    public boolean init(Context context, ViewGroup adContainer, Map params) {
        super.init(context, adContainer, params);

        // Returns false without touching the sdk when the admob key is missing or no banner id
        // resolves, even if an interstitial id is configured.
        if (!params.containsKey("admob")) {
            return false;
        }

        String adUnitId = getBannerAdUnitId();
        if (adUnitId == null || adUnitId.length() == 0) {
            return false;
        }

        // The banner id serves only as the empty check and the log text in AdmobUtils.initialize.
        // init returns true before sdk setup ends, and applyRequestConfiguration runs whenever
        // that setup calls back.
        AdmobUtils.initialize(context, adUnitId, () -> applyRequestConfiguration());
        return true;
    }

    @Override
    public boolean isAdPaused() {
        return paused;
    }

    /**
     * Tests only whether an ad object is held; interstitialReady is not consulted.
     */
    @Override
    public boolean haveInterstitial() {
        return interstitialAd != null;
    }

    @Override
    public void loadInterstitial() {
        String adUnitId = getInterstitialAdUnitId();
        if (adUnitId == null || adUnitId.length() == 0) {
            Logger.warning("AdmobMediation", "No AdMob interstitial id configured!");
            return;
        }

        // InterstitialAd.load is asynchronous and the outcome arrives in the callback. The catch
        // only covers exceptions thrown while starting the request.
        try {
            InterstitialAd.load(getContext(), adUnitId, createAdRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    Logger.error("AdmobMediation", "AdMob interstitial ad failed to load."
                            + " err: " + error.getMessage()
                            + "(" + error.getCode() + ")");
                    // The field interstitialAd is left untouched on failure, so a previously
                    // loaded ad object can remain held while interstitialReady is false.
                    interstitialReady = false;
                    CoreActivity.sendGAEvent("ad_interstitial", "failure", "");
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    Logger.info("AdmobMediation", "AdMob interstitial ad loaded");

                    AdmobMediation.this.interstitialAd = interstitialAd;
                    // The full-screen callback is attached before interstitialReady is set.
                    // Showing, dismissal and show failure each clear the flag, so a later
                    // showInterstitial reloads instead of showing the same ad again.
                    AdmobMediation.this.interstitialAd.setFullScreenContentCallback(
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    Logger.info("AdmobMediation", "AdMob interstitial ad clicked");
                                    CoreActivity.sendGAEvent("ad_interstitial", "clicked", "");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Logger.info("AdmobMediation", "AdMob interstitial ad closed");
                                    interstitialReady = false;
                                    CoreActivity.sendGAEvent("ad_interstitial", "dismissed", "");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError error) {
                                    Logger.error("AdmobMediation", "AdMob interstitial ad failed to show."
                                            + " err: " + error.getMessage()
                                            + "(" + error.getCode() + ")");
                                    // Cleared, so the next showInterstitial loads a new ad.
                                    interstitialReady = false;
                                    CoreActivity.sendGAEvent("ad_interstitial", "failure", "");
                                }

                                @Override
                                public void onAdImpression() {
                                    Logger.info("AdmobMediation", "AdMob interstitial ad impression");
                                    CoreActivity.sendGAEvent("ad_interstitial", "impression", "");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    Logger.info("AdmobMediation", "AdMob interstitial ad opened");
                                    interstitialReady = false;
                                    CoreActivity.sendGAEvent("ad_interstitial", "shown", "");
                                }
                            });

                    // Set last, so any ad that showInterstitial accepts already carries its
                    // callback.
                    interstitialReady = true;
                    CoreActivity.sendGAEvent("ad_interstitial", "loaded", "");
                }

            });
        } catch (Exception e) {
            // Clearing both fields makes haveInterstitial and showInterstitial treat this
            // mediation as having no ad.
            Logger.error("AdmobMediation", "Java::Exception creating Ad Interstitial: " + e.getMessage());
            interstitialAd = null;
            interstitialReady = false;
        }
    }

    @Override
    public void destroy() {
        // Make sure to destroy banner view
        if (bannerView != null) {
            // Unlike hideBanner, the view is destroyed without being removed from the container.
            bannerView.destroy();
            bannerView = null;
        }

        if (interstitialAd != null) {
            interstitialAd = null;
        }

        // The base class is destroyed only after this class has released its ad objects.
        super.destroy();
    }

    @Override
    public void hideBanner() {
        if (bannerView != null) {

            // The view is detached before it is destroyed. With a null container the detach is
            // skipped, but the view is still destroyed and dropped, so the next showBanner builds
            // a new one.
            ViewGroup adContainer = getAdContainer();
            if (adContainer != null) {
                adContainer.removeView(bannerView);
            }

            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public void setAdPaused(boolean paused) {
        // The flag is only read back by isAdPaused. Only a banner that exists at this moment is
        // paused or resumed.
        this.paused = paused;

        if (bannerView != null) {
            if (paused) {
                bannerView.pause();
            } else {
                bannerView.resume();
            }
        }
    }

    @Override
    public void showBanner() {
        View adView = this.bannerView;

        // An existing banner is made visible and resumed without a new ad request.
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
            bannerView.resume();
        } else {
            // This path needs a non-null getAdContainer, or addView throws NullPointerException.
            // Load happens after attaching, so the view is in the hierarchy when the request
            // starts.
            bannerView = createBannerView();
            getAdContainer().addView(bannerView);
            bannerView.loadAd(createAdRequest());
        }
    }

    @Override
    public void showMediationInfo() {
        AdmobUtils.openAdInspector(getContext());
    }

    @Override
    public boolean showInterstitial() {
        // Both an ad object and the ready flag are required. The activity comes from CoreActivity
        // rather than getContext.
        if (interstitialAd != null
                && interstitialReady) {

            Activity activity = CoreActivity.getActivityContext();
            interstitialAd.show(activity);
            return true;
        } else {
            // Ad not ready so lets reload
            Logger.debug("AdmobMediation", "Java::showAdInterstitial - Ad not ready so reloading");
            // A caller that gets false must call again after the load finishes; nothing here shows
            // the ad automatically when it arrives.
            loadInterstitial();
        }
        return false;
    }

    /**
     * @return a new default {@link AdRequest}
     */
    protected AdRequest createAdRequest() {
        // Every banner and interstitial request is built here, so a subclass override changes
        // both.
        return new AdRequest.Builder().build();
    }
}
