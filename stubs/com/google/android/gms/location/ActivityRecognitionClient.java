/*
 * Stand-in for Google Play services location and activity recognition, whose client works only through
 * the Google Play services app, which this machine lacks. Locations come from Android's own
 * LocationManager; detected activities are the device's part (see ActivityRecognitionClient).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

/**
 * The device detects activities: this machine has no sensors for it, so asking for updates starts
 * nothing here. The device's part is played by sending the registered PendingIntent with an
 * ActivityRecognitionResult in its extra "activity_recognition_result".
 */
public class ActivityRecognitionClient {
    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
    }
}
