package com.zenvira.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.admob.AdmobUtils;

import com.zenvira.library.AppRun;
import com.zenvira.library.Game;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import settings.AdsPreferences;

/**
 * Starts the app for the ad tests, and finds the ad container and its banner.
 */
final class AdsRun {
    private AdsRun() {
    }

    /**
     * Starts the app with UMP's debug geography in the EEA or not, as a fresh process would: AdMob
     * not yet initialized.
     */
    static Game start(String params, boolean eea) {
        AdsPreferences.getInstance(RuntimeEnvironment.getApplication()).putBoolean("service_consent_debug", eea);
        try {
            Field initialized = AdmobUtils.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return AppRun.start("", params);
    }

    /**
     * The ad container: the last view added to the content.
     */
    static ViewGroup container(Game game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    static View banner(Game game) {
        return container(game).getChildAt(0);
    }

    static int rule(View banner, int verb) {
        return ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(verb);
    }
}
