/*
 * Checks what the start activity does on launch with and without engine defines, and which
 * features initApp starts from its params string. Each test launches a fresh Game through
 * AppRun.start.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Test
    public void onCreateGoesFullscreenAddsTheContainerAndPreparesTheDataFolder() {
        // No defines and null params, so initApp is not called.
        Game game = AppRun.start("", null);

        // Without the statusBar define, the decor view is set fullscreen.
        assertNotEquals(0, game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        ViewGroup content = game.findViewById(android.R.id.content);
        // The AbsoluteLayout container is expected as the last child of the content view.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AbsoluteLayout);
        // A .nomedia file keeps media scanners from indexing the data folder.
        assertTrue(new File(game.getExternalFilesDir(null), ".nomedia").exists());
        // Logging is off by default, so nothing is logged under the CoreActivity tag.
        assertTrue(ShadowLog.getLogsForTag("CoreActivity").isEmpty());
    }

    @Test
    public void statusBarDefineKeepsTheBarsAndLogDefineTurnsLoggingOn() {
        Game game = AppRun.start("statusBar,log", null);

        assertEquals(0, game.getWindow().getDecorView().getSystemUiVisibility());
        assertFalse(ShadowLog.getLogsForTag("CoreActivity").isEmpty());
    }

    @Test
    public void initAppStartsTheFeaturesItNames() {
        // The lower-case params names start the matching features, with gps starting gpsTracker,
        // while mediaSessionHelper stays off.
        AppRun.start("", "soundmixer,downloader,gps,gameservices");

        assertEquals(Arrays.asList("soundMixer", "downloader", "gpsTracker", "gameServices"), AppRun.started());
        // A name given without a value is stored with an empty string.
        assertEquals("", AppRun.params().get("gps"));
    }
}
