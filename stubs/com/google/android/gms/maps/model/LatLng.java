/*
 * Stand-in for the Google Maps Android API, a renderer that is not served for the support library:
 * it keeps what the app puts on the map and its camera, and draws nothing.
 */
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
