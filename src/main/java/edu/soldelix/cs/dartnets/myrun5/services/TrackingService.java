/*
 * onStartCommand plays two roles. On the first ordinary start it posts the foreground notification
 * and asks for fused location fixes on the main looper. In automatic mode it also asks for
 * activity recognition, with a PendingIntent that sends results back to this service as new start
 * commands. Those commands are detected by hasResult and turned into broadcasts. A non-null
 * locationCallback marks setup as done, so later starts register nothing twice. onDestroy removes
 * both registrations.
 */
package edu.soldelix.cs.dartnets.myrun5.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import edu.soldelix.cs.dartnets.myrun5.R;
import edu.soldelix.cs.dartnets.myrun5.utils.Constant;

/**
 * Foreground service started by MapsActivity. It broadcasts every location fix, and in automatic
 * mode every detected activity, to the activity through LocalBroadcastManager.
 */
public class TrackingService extends Service {
    private static final String CHANNEL_ID = "tracking";
    /**
     * startForeground needs a nonzero id, and this same id identifies the notification it posts.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * These four fields are set only by the first setup. activityClient and activityIntent stay
     * null unless AUTOMATIC was true.
     */
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private ActivityRecognitionClient activityClient;
    private PendingIntent activityIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Detected activities come back as start commands through the PendingIntent given below.
        if (ActivityRecognitionResult.hasResult(intent)) {
            // Only the most probable activity is forwarded; the rest of the result is dropped.
            DetectedActivity activity = ActivityRecognitionResult.extractResult(intent).getMostProbableActivity();
            Intent detected = new Intent(Constant.BROADCAST_DETECTED_ACTIVITY);
            detected.putExtra("type", activity.getType());
            detected.putExtra("confidence", activity.getConfidence());
            LocalBroadcastManager.getInstance(this).sendBroadcast(detected);
            // The early return keeps a detection intent from ever reaching the setup below.
            return START_NOT_STICKY;
        }
        // The guard runs setup once, even if startService is called again.
        if (locationCallback == null) {
            startForeground(NOTIFICATION_ID, buildNotification());

            locationClient = LocationServices.getFusedLocationProviderClient(this);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // One result can hold several fixes; each one goes out as its own broadcast,
                    // in list order.
                    for (Location location : locationResult.getLocations()) {
                        Intent fix = new Intent(Constant.BROADCAST_DETECTED_LOCATION);
                        fix.putExtra("location", location);
                        // TrackingService.this is needed here because plain this means the
                        // callback.
                        LocalBroadcastManager.getInstance(TrackingService.this).sendBroadcast(fix);
                    }
                }
            };
            // The intervals are given in seconds.
            LocationRequest request = LocationRequest.create()
                    .setInterval(Constant.UPDATE_INTERVAL * 1000)
                    .setFastestInterval(Constant.FASTEST_INTERVAL * 1000);
            // Fixes arrive on the main thread. A constant of 5 would become 5000 ms.
            locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());

            // The null check guards against a null intent, and the extra defaults to false, so
            // without AUTOMATIC only location is tracked.
            if (intent != null && intent.getBooleanExtra("AUTOMATIC", false)) {
                activityClient = ActivityRecognition.getClient(this);
                // The PendingIntent points back at this service with request code 0. FLAG_MUTABLE
                // lets the system add the result extras, and FLAG_UPDATE_CURRENT reuses a matching
                // PendingIntent if one exists.
                activityIntent = PendingIntent.getService(this, 0, new Intent(this, TrackingService.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                // This constant is passed as milliseconds as it stands, with no conversion like
                // the one the location intervals get.
                activityClient.requestActivityUpdates(Constant.DETECTION_INTERVAL_IN_MILLISECONDS, activityIntent);
            }
        }
        // START_NOT_STICKY means the system won't restart the service by itself if its process is
        // killed.
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a second one; low importance
        // means no sound.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_sync_white_24dp)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Tracking your exercise")
                .build();
    }

    @Override
    public void onDestroy() {
        // Both checks skip the removal when setup never ran, or when it ran without automatic
        // mode.
        if (locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        if (activityIntent != null) {
            activityClient.removeActivityUpdates(activityIntent);
        }
        // true also removes the tracking notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }
}
