/*
 * Stand-in for the Google Maps Android API, a renderer that is not served for the support library:
 * it keeps what the app puts on the map and its camera, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    private final CameraPosition cameraPosition;

    Projection(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    /**
     * The area a square screen of one 256-pixel tile shows around the camera target: the world's
     * 360 degrees at zoom 0, half as many at each zoom level above.
     */
    public VisibleRegion getVisibleRegion() {
        double half = 180 / Math.pow(2, cameraPosition.zoom);
        LatLng target = cameraPosition.target;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(target.latitude - half, target.longitude - half),
                new LatLng(target.latitude + half, target.longitude + half)));
    }
}
