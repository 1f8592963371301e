/*
 * Implements CoreActivity's ad hooks by forwarding them to one AdMediator, either AdmobMediation
 * or AppLovinMediator. initAds posts setupAdMediation, which builds the shared overlay container
 * first, because AdMediator.init rejects a null container. It then picks a network from the
 * container string "ads_mediation" or from _adsDefault, and falls back to the other network if
 * init fails. Hooks that touch views are posted with runOnUiThread and return before they run.
 * Query hooks run on the calling thread. Every hook checks _adMediation for null, because it stays
 * null until setup succeeds and after onDestroy.
 */
package com.zenvira.ads;

import app.admob.AdmobMediation;

import applovin.AppLovinMediator;

import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvira.library.CoreActivity;
import com.zenvira.library.Logger;

public abstract class AdMediationActivity extends CoreActivity {
    public static final String TAG = "AdMediationActivity";
    /**
     * @noinspection unused
     */

    private AdMediator _adMediation;
    /**
     * Full-screen overlay, created once in setupAdMediation and passed to each mediator's init.
     */
    private RelativeLayout _adContainer;
    /**
     * Network used when "ads_mediation" is empty; setDefaultMediator keeps it from being null or
     * empty.
     */
    private String _adsDefault = "admob";

    private void hideMediatorBanner() {
        if (_adMediation != null) {
            _adMediation.hideBanner();
        }
    }

    private void loadMediatorInterstitial() {
        if (_adMediation != null) {
            _adMediation.loadInterstitial();
        }
    }

    /**
     * This is the only posted helper that catches exceptions, so an error from showBanner is
     * logged instead of escaping the Runnable on the UI thread.
     */
    private void showMediatorBanner() {
        try {
            if (_adMediation != null) {
                _adMediation.showBanner();
            }
        } catch (Exception e) {
            Logger.error(TAG, "Java::AdMediation::Exception showing ad banner " + e.getMessage());
        }
    }

    private void showMediatorInterstitial() {
        if (_adMediation != null) {
            _adMediation.showInterstitial();
        }
    }

    private void showPrivacyForm() {
        ConsentUtils.showPrivacyOptions(this);
    }

    private void showConsentForm(boolean privacyRequired) {
        // As at ads start: the consent info is updated, then the form shows where it is required.
        ConsentUtils.refreshConsent(this, () -> ConsentUtils.showConsentForm(this, null));
        // This runs as soon as refreshConsent returns, which can be before the update callback
        // shows the form.
        if (_adMediation != null) {
            _adMediation.onVisibilityChanged(privacyRequired);
        }
    }

    private void showMediatorInfo() {
        if (_adMediation != null) {
            _adMediation.showMediationInfo();
        }
    }

    /**
     * Query hooks like this one run on the caller's thread and fall back to 0, "" or false when no
     * mediator is active.
     */
    @Override
    protected float _getAdHeight() {
        if (_adMediation != null) {
            return this._adMediation.getAdHeight();
        }
        return 0.0f;
    }

    @Override
    protected String _getBannerName() {
        if (_adMediation != null) {
            return this._adMediation.getBannerName();
        }
        return "";
    }

    @Override
    protected String _getInterstitialName() {
        if (_adMediation != null) {
            return this._adMediation.getInterstitialName();
        }
        return "";
    }

    @Override
    protected boolean _haveAdInterstitial() {
        if (_adMediation != null) {
            return this._adMediation.haveInterstitial();
        }
        return false;
    }

    @Override
    protected void _hideAdBanner() {
        Logger.debug(TAG, "Java::AdMediation::hideBanner");
        // The banner is a view, so hiding is posted to the UI thread; this method returns before
        // the banner is hidden.
        this.runOnUiThread(this::hideMediatorBanner);
    }

    @Override
    protected boolean _isAdPaused() {
        Logger.debug(TAG, "Java::AdMediation::isAdPaused");
        if (_adMediation != null) {
            return this._adMediation.isAdPaused();
        }
        return false;
    }

    @Override
    protected boolean _isAdPrivacyRequired() {
        return ConsentUtils.isPrivacyOptionsRequired(this);
    }

    @Override
    protected void _loadAdInterstitial() {
        this.runOnUiThread(this::loadMediatorInterstitial);
    }

    @Override
    protected void _setAdPaused(boolean paused) {
        Logger.debug(TAG, "Java::AdMediation::setAdPaused - " + paused);
        if (_adMediation != null) {
            this._adMediation.setAdPaused(paused);
        }
    }

    /**
     * The position argument is ignored.
     */
    @Override
    protected void _showAdBanner(String position) {
        // Delegates to the no-argument overload, which posts showBanner.
        this._showAdBanner();
    }

    @Override
    protected boolean _showAdInterstitial() {
        this.runOnUiThread(this::showMediatorInterstitial);
        // Returns true as soon as the call is posted; the boolean from AdMediator.showInterstitial
        // is dropped, so this does not report whether an ad was shown.
        return true;
    }

    @Override
    protected void _showAdPrivacy() {
        this.runOnUiThread(this::showPrivacyForm);
    }

    @Override
    protected void _showConsentFormIfNeeded(boolean privacyRequired) {
        this.runOnUiThread(() -> showConsentForm(privacyRequired));
    }

    @Override
    protected void _showMediationInfo() {
        this.runOnUiThread(this::showMediatorInfo);
    }

    @Override
    public void initAds() {
        // Base setup runs first; the mediator exists only after the posted setupAdMediation runs.
        super.initAds();
        this.runOnUiThread(this::setupAdMediation);
    }

    @Override
    protected void onDestroy() {
        // Destroying and clearing the mediator before super.onDestroy turns later hook calls into
        // no-ops through their null checks.
        if (_adMediation != null) {
            _adMediation.destroy();
            _adMediation = null;
        }

        super.onDestroy();
    }

    protected void setDefaultMediator(String mediator) {
        // A null or empty name falls back to "admob".
        if (mediator == null || mediator.length() == 0) {
            mediator = "admob";
        }
        this._adsDefault = mediator;
    }

    /**
     * "admob" in any letter case selects AdmobMediation; any other value, including null, selects
     * AppLovinMediator. If that type is already active, it returns true and changes nothing.
     * Otherwise the old mediator is hidden and destroyed before the new one is initialised. If
     * init fails, the new one is destroyed, the field is left null and false is returned, with the
     * old mediator already gone. Example: setMediator("MAX") while AdMob is active destroys AdMob
     * and starts AppLovin.
     */
    public boolean setMediator(String mediator) {
        if (mediator == null) {
            mediator = "";
        }
        if ("admob".equalsIgnoreCase(mediator)) {
            if (this._adMediation instanceof AdmobMediation) {
                return true;
            }

            Logger.info(TAG, "Switching ad mediator to admob.");
            // The mediator being replaced takes its banner, listeners and loads with it.
            if (_adMediation != null) {
                _adMediation.hideBanner();
                _adMediation.destroy();
            }
            _adMediation = new AdmobMediation();
            if (!_adMediation.init(this, _adContainer, CoreActivity.mParams)) {
                Logger.error(TAG, "Failed to initialize admob mediation.");
                _adMediation.destroy();
                _adMediation = null;
                return false;
            }
        } else {
            if (_adMediation instanceof AppLovinMediator) {
                return true;
            }

            Logger.info(TAG, "Switching ad mediator to AppLovin.");
            if (_adMediation != null) {
                _adMediation.hideBanner();
                _adMediation.destroy();
            }
            _adMediation = new AppLovinMediator();
            if (!_adMediation.init(this, _adContainer, CoreActivity.mParams)) {
                Logger.error(TAG, "Failed to initialize AppLovin mediation.");
                _adMediation.destroy();
                _adMediation = null;
                return false;
            }
        }

        return true;
    }

    public void setupAdMediation() {
        // The guard makes repeat calls reuse the container instead of adding another overlay.
        if (_adContainer == null) {
            _adContainer = new RelativeLayout(this);
            boolean isLandscape = CoreActivity.mParams.containsKey("landscape");
            // In landscape only the sides are padded, by safeArea.left plus half the padding. In
            // portrait only top and bottom are padded, by safeArea.top minus half the padding.
            // Example: with scale 2 and safeArea.top 48, padding is 10, so top and bottom are each
            // (int)(48 - 5) = 43.
            float padding = 5 * getScale();
            RectF safeArea = getSafeAreaRectF();
            int horizontalPadding = isLandscape ? (int)(safeArea.left + padding / 2.0f) : 0;
            int verticalPadding = isLandscape ? 0 : (int)(safeArea.top - padding / 2.0f);
            _adContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.addContentView(_adContainer, lp);
        }

        // A non-empty container value overrides _adsDefault. "admob" tries AdMob first and then
        // AppLovin; any other value tries AppLovin first and then AdMob.
        String cont_mediator = containerStringForKey("ads_mediation");
        if ((cont_mediator == null || cont_mediator.length() == 0)) {
            cont_mediator = this._adsDefault;
        }
        if ("admob".equalsIgnoreCase(cont_mediator)) {
            if (!this.setMediator("admob")) {
                this.setMediator("max");
            }
        } else if (!this.setMediator("max")) {
            this.setMediator("admob");
        }
    }

    /**
     * Posts the banner display to the UI thread; both _showAdBanner overloads end here.
     */
    protected void _showAdBanner() {
        Logger.debug(TAG, "Java::AdMediation::showBanner");
        this.runOnUiThread(this::showMediatorBanner);
    }
}
