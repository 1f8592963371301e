/*
 * Registers itself with the location service for GPS fixes and adds the straight-line distance
 * between each fix and the one before it to a running total. start has to be called before any fix
 * arrives. stop unregisters and forgets the last fix but keeps the total. reset clears the total
 * but keeps the last fix.
 */
package com.zenvira.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Measures the distance travelled, in metres, from the GPS provider's location updates.
 */
public class GpsTracker implements LocationListener {
    private static final String TAG = "GpsTracker";

    private final Activity activity;
    private final LocationManager locationManager;
    private Location lastLocation = null;
    private float distance = 0.0f;

    public GpsTracker(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        try {
            // Asks for at most one fix per 1000 ms with a minimum distance of 0 m. Without
            // location permission a SecurityException is thrown; it is logged and no fixes arrive.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        } catch (SecurityException e) {
            Logger.error(TAG, "Location permission missing: " + e.getMessage());
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
        // Forgetting the last fix means the first fix after a restart only sets a new starting
        // point, so ground covered while stopped is not counted.
        lastLocation = null;
    }

    /**
     * Metres travelled since start or the last reset.
     */
    public float getReading() {
        return distance;
    }

    public void reset() {
        // lastLocation is kept, so the next fix still adds its distance from the previous one.
        distance = 0.0f;
    }

    public boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void promptEnableLocation() {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix has nothing to measure from. Example: fixes A, B 12 m from A, then C 5 m
        // from B give a reading of 17.
        if (lastLocation != null) {
            distance += lastLocation.distanceTo(location);
        }
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
