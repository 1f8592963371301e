/*
 * Starts the app once under Robolectric, taking its defines and app parameters from system
 * properties, both empty when unset. It then prints the activity's class and whether it is
 * finishing, the parsed params, what AppRun records as started and the events ShadowCoreActivity
 * passed on to the game.
 */
package com.zenvira.library;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (see README): mvn -B -q test -Dtest=StartGame -Dcocos2dx.defines=log -Dapp.params=soundmixer,downloader
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        Game game = AppRun.start(System.getProperty("cocos2dx.defines", ""), System.getProperty("app.params", ""));
        System.out.println("activity:  " + game.getClass().getName() + (game.isFinishing() ? " (finished)" : " (running)"));
        System.out.println("params:    " + AppRun.params());
        System.out.println("started:   " + AppRun.started());
        System.out.println("to game:   " + ShadowCoreActivity.events);
    }
}
