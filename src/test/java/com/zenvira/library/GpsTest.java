/*
 * Tests the GPS tracker behind CoreActivity.gps and the permission helpers, with Robolectric's
 * location manager supplying fixes. fixes moves the main looper's clock on two seconds per fix and
 * stamps each location with that time before injecting it. gps calls the bridge, idles so posted
 * work runs, and returns action=value for compact assertions. The tracker is expected to add up
 * metres between fixes only while it is started, resumed and not stopped.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final float STEP = 110.57f; // metres per 0.001 degree of latitude at the equator

    private static ShadowLocationManager device(Game game) {
        return shadowOf(game.getSystemService(LocationManager.class));
    }

    private static void fixes(Game game, int... steps) {
        for (int step : steps) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // Only latitude changes, so a difference of 1 between steps is one STEP of distance.
            location.setLatitude(step * 0.001);
            // a fix every 2 s: the tracker asks for one per second
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            device(game).simulateLocation(location);
            AppRun.idle();
        }
    }

    private static String gps(String action) {
        float answer = CoreActivity.gps(action);
        AppRun.idle();
        return action + "=" + answer;
    }

    @Test
    public void startAsksForThePermissionFirstAndSendsToTheSettingsWhenLocationIsOff() {
        Game game = AppRun.start("", "");
        // With no feature or permission, get gives -1, device and permission give 0, and start
        // fails but asks for fine location with request code 1.
        assertEquals("get=-1.0 device=0.0 permission=0.0 start=0.0", gps("get") + " " + gps("device") + " " + gps("permission") + " " + gps("start"));
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(FINE + " 1", asked.requestedPermissions[0] + " " + asked.requestCode);
        assertTrue(device(game).getLocationUpdateListeners().isEmpty());

        // Even with the feature and permission present, start returns 0 when the GPS provider is
        // off; it sends the player to the location settings and still registers a listener.
        shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(game.getApplication()).grantPermissions(FINE);
        device(game).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("device=1.0 permission=1.0 start=0.0", gps("device") + " " + gps("permission") + " " + gps("start"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        assertEquals(1, device(game).getLocationUpdateListeners().size());
    }

    @Test
    public void getCountsTheMetresBetweenFixesWhileStarted() {
        Game game = AppRun.start("", "gps");
        shadowOf(game.getApplication()).grantPermissions(FINE);
        gps("start");
        // Fixes at 0, 1, 2 and 4 add 1 + 1 + 2 = 4 steps.
        fixes(game, 0, 1, 2, 4);
        assertEquals(4 * STEP, CoreActivity.gps("get"), 0.5);

        // Reset zeroes the total but keeps the last fix, so going from 4 to 5 adds one step.
        gps("reset");
        fixes(game, 5);
        assertEquals(STEP, CoreActivity.gps("get"), 0.5);

        // Fix 7 arrives while paused and is ignored; after resume, 8 only starts a new chain and 9
        // adds one step, making two in total.
        AppRun.controller.pause();
        fixes(game, 7);
        AppRun.controller.resume();
        fixes(game, 8, 9);
        assertEquals(2 * STEP, CoreActivity.gps("get"), 0.5);

        // After stop, fix 10 leaves the total at two steps.
        gps("stop");
        fixes(game, 10);
        assertEquals(2 * STEP, CoreActivity.gps("get"), 0.5);
    }

    @Test
    public void rationaleDialogOnlyWhenTheSystemWantsOneAndAMessageIsGiven() {
        Game game = AppRun.start("", "");
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        // With 0 for both message arguments, no dialog is shown even though a rationale is wanted,
        // and the request goes out with code 8.
        PermissionUtils.requestPermission(game, FINE, 8, 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With a title and a message, a dialog with a Continue button appears first, and the
        // request with code 9 goes out only on click.
        PermissionUtils.requestPermissionWithRationale(game, FINE, 9, "Why", "Steps");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button yes = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Why Steps Continue", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage() + " " + yes.getText());
        assertEquals(8, shadowOf(game).getLastRequestedPermission().requestCode);
        yes.performClick();
        AppRun.idle();
        assertEquals(9, shadowOf(game).getLastRequestedPermission().requestCode);

        // With a null second argument it is expected to return true and ask for
        // POST_NOTIFICATIONS.
        assertTrue(PermissionUtils.requestNotificationPermission(game, null));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
    }
}
