package com.zenvira.library;

import android.os.Bundle;

import app.gameservices.GooglePlatform;

import com.zenvira.ads.AdMediationActivity;

/**
 * The app's activity: the game with ads and Google Play. Its name is the app's label, which the
 * notifications open.
 */
public class Game extends AdMediationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPlatformHelper(new GooglePlatform());
        super.onCreate(savedInstanceState);
    }
}
