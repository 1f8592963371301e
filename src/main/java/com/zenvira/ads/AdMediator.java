/*
 * Base class for one ad network back end. init stores the context, container and params that
 * subclasses read through the protected getters. The abstract methods are the banner,
 * interstitial, pause and info operations that the activity forwards to. destroy and
 * onVisibilityChanged do nothing unless overridden.
 */
package com.zenvira.ads;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

public abstract class AdMediator
{
    private ViewGroup adContainer;
    private Context context;
    private Map params;

    public void destroy()
    {
    }

    public abstract float getAdHeight();

    public abstract String getBannerName();

    protected ViewGroup getAdContainer()
    {
        return this.adContainer;
    }

    protected Context getContext()
    {
        return this.context;
    }

    public abstract String getInterstitialName();

    protected Map getParams()
    {
        return this.params;
    }

    public abstract boolean haveInterstitial();

    /**
     * Each argument is stored before its null check, so a failed check throws
     * IllegalArgumentException with the earlier fields already set. This base version never
     * returns false.
     */
    public boolean init(Context ctx, ViewGroup adContainer, Map params)
    {
        this.context = ctx;
        if (ctx == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }

        this.params = params;
        if (params == null) {
            throw new IllegalArgumentException( "Params must not be null.");
        }

        this.adContainer = adContainer;
        if (adContainer == null) {
            throw new IllegalArgumentException("Ad Container must not be null.");
        }

        return true;
    }

    public abstract boolean isAdPaused();

    public abstract void loadInterstitial();

    public void onVisibilityChanged(boolean privacyRequired)
    {
    }

    public abstract void hideBanner();

    public abstract void setAdPaused(boolean paused);

    public abstract void showBanner();

    public abstract void showMediationInfo();

    public abstract boolean showInterstitial();
}
