/*
 * Stand-in for Google Play services location and activity recognition, whose client works only through
 * the Google Play services app, which this machine lacks. Locations come from Android's own
 * LocationManager; detected activities are the device's part (see ActivityRecognitionClient).
 */
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
