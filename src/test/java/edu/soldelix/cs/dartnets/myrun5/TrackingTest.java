/*
 * Drives MapsActivity and TrackingService with simulated location fixes and activity detections
 * under Robolectric. The map screen, opened from the Start tab, asks for location permission, and
 * once the map is ready it starts TrackingService. The test then runs that started intent by hand
 * as a foreground service. Fixes simulated through the shadow LocationManager and detections sent
 * to the service update the trace, camera and text fields on the screen. Saving writes an exercise
 * row and a GPS row to the store. Opened from History, the screen only draws the stored trace and
 * deletes both rows, flagging the cloud copies first when synced.
 */
package edu.soldelix.cs.dartnets.myrun5;

import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.EMAIL;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.cloudValue;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.context;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.field;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.List;

import edu.soldelix.cs.dartnets.myrun5.database.ExerciseOperation;
import edu.soldelix.cs.dartnets.myrun5.database.models.ExerciseEntity;
import edu.soldelix.cs.dartnets.myrun5.database.models.GPSEntity;
import edu.soldelix.cs.dartnets.myrun5.services.TrackingService;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * The fine and coarse location permissions, granted and answered together.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Application app = (Application) context();
    private ExerciseOperation store;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetCloud();
        store = new ExerciseOperation(app);
    }

    /** Start tab with GPS (Running, activity type 0) or Automatic: the map screen the app opens. */
    private ActivityController<MapsActivity> openFromStart(int inputType) {
        // setup runs create, start, resume and visible, so the map can become ready.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, startTapped(inputType)).setup();
        idle();
        return controller;
    }

    private static Intent startTapped(int inputType) {
        MainActivity main = AppTestSupport.launch().get();
        ((Spinner) main.findViewById(R.id.spinner_input_type)).setSelection(inputType);
        ((Spinner) main.findViewById(R.id.spinner_activity_type)).setSelection(0);
        main.findViewById(R.id.button_start).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Runs the service the screen started, as Android would. */
    private ServiceController<TrackingService> runStartedService() {
        // Takes the intent the screen started, so each call consumes one service start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), started.getComponent().getClassName());
        // The service is created and given its start command, which must put it in the foreground
        // with a notification.
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        return service;
    }

    private void fix(double lat, double lng, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAltitude(altitude);
        // The fixed speed of 2.5 m/s is shown as "Speed: 2.50 m/s".
        location.setSpeed(2.5f);
        // Fixes come ten seconds apart, slower than the fastest interval the service asks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The time is stamped after the clock has moved, so each fix carries a later time than the
        // one before.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    private static String text(MapsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(MapsActivity activity) {
        // getMapAsync answers through a callback, so the map is caught in an array and the looper
        // is run to deliver it; the result is null if it never arrives.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    @Test
    public void locationPermissionIsAskedAndTrackingResumesOnlyOnGrant() {
        // Input type 1 is GPS; without a grant the screen requests permission and starts no
        // service.
        ActivityController<MapsActivity> controller = openFromStart(1);
        MapsActivity activity = controller.get();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedService());

        // A denial with request code 1 still starts no service.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(LOCATION);
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        runStartedService();
    }

    @Test
    public void gpsTrackingShowsTheTraceAndSavesIt() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        // A fix sent before the screen opens becomes its first point, so two later fixes give a
        // trace of three.
        fix(43.7000, -72.3000, 100); // the last known fix, before the screen opens
        ActivityController<MapsActivity> controller = openFromStart(1);
        MapsActivity activity = controller.get();
        ServiceController<TrackingService> service = runStartedService();
        fix(43.7100, -72.3000, 110);
        fix(43.7200, -72.3000, 105);

        Polyline trace = (Polyline) field(activity, "mLocationTrace");
        List<LatLng> points = trace.getPoints();
        assertEquals(3, points.size());
        assertEquals(43.72, points.get(2).latitude, 1e-9);
        Marker end = (Marker) field(activity, "mMarker");
        assertEquals(43.72, end.getPosition().latitude, 1e-9);
        // Each fix left the inner box of the camera, so the camera followed it.
        assertEquals(43.72, map(activity).getCameraPosition().target.latitude, 1e-9);
        assertEquals("Speed: 2.50 m/s", text(activity, R.id.text_cur_speed));
        // The test expects "Climbed: 5.00 m" from altitudes 100, 110 and 105.
        assertEquals("Climbed: 5.00 m", text(activity, R.id.text_climb));
        // Each step of 0.01 degrees of latitude is about 1.11 km, so two steps give a distance
        // starting with 222 m, saved as "2.22 kms".
        assertTrue(text(activity, R.id.text_distance).startsWith("Distance: 222"));

        AppTestSupport.performMenuItem(activity, R.id.action_save);
        assertTrue(activity.isFinishing());
        ExerciseEntity exercise = store.getExerciseEntityList("email=?", EMAIL).get(0);
        assertEquals("GPS", exercise.getEntryType());
        assertEquals("Running", exercise.getActivityType());
        assertEquals("2.22 kms", exercise.getDistance());
        assertTrue(exercise.getDuration().endsWith(" mins"));
        GPSEntity gps = store.getGPSEntityList("id=?", exercise.getId()).get(0);
        assertEquals("5.00", gps.getClimbed());
        JSONArray saved = new JSONArray(gps.getLocationCoordinates());
        assertEquals(3, saved.length());
        // Saved coordinates are a JSON array of lat and lng objects, in the order of the fixes.
        assertEquals(-72.3, saved.getJSONObject(0).getDouble("lng"), 1e-9);

        controller.destroy();
        // Destroying the screen stops the service; the controller then destroys the service
        // itself.
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void trackingStartsOnceTheMapIsReadyAndGoesOnAfterARotation() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        // Without visible(), the map is not ready and the service must not have started yet.
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class, startTapped(1)).create().start().resume();
        // No fix may reach the screen before its map is ready to draw it.
        assertNull(shadowOf(app).getNextStartedService());
        controller.visible();
        idle();
        ServiceController<TrackingService> service = runStartedService();

        // Recreating the screen stops the old service and starts a new one, which the test then
        // runs.
        controller.recreate();
        idle();
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        runStartedService();
        fix(43.7100, -72.3000, 110);
        assertEquals("Speed: 2.50 m/s", text(controller.get(), R.id.text_cur_speed));
        // The new screen's trace starts with this single fix.
        assertEquals(1, ((Polyline) field(controller.get(), "mLocationTrace")).getPoints().size());
    }

    @Test
    public void automaticTrackingShowsTheMostFrequentConfidentActivity() {
        shadowOf(app).grantPermissions(LOCATION);
        MapsActivity activity = openFromStart(2).get();
        ServiceController<TrackingService> service = runStartedService();

        // Running at confidence 90 is shown at once.
        detect(service, DetectedActivity.RUNNING, 90);
        assertEquals("Activity: Running", text(activity, R.id.text_activity_type));
        // Walking at 60 does not change the display, so a detection at that confidence is not
        // counted.
        detect(service, DetectedActivity.WALKING, 60);
        assertEquals("Activity: Running", text(activity, R.id.text_activity_type));
        detect(service, DetectedActivity.WALKING, 80);
        // After two confident Walking detections against one Running, Walking is the most frequent
        // and is shown and saved.
        detect(service, DetectedActivity.WALKING, 95);
        assertEquals("Activity: Walking", text(activity, R.id.text_activity_type));

        AppTestSupport.performMenuItem(activity, R.id.action_save);
        ExerciseEntity exercise = store.getExerciseEntityList(null).get(0);
        assertEquals("Automatic", exercise.getEntryType());
        assertEquals("Walking", exercise.getActivityType());
    }

    /** The device's part: its detection arrives through the PendingIntent the service gave. */
    private static void detect(ServiceController<TrackingService> service, int type, int confidence) {
        // The result is sent as an extra on an intent to the service itself, in place of the
        // system's detection.
        Intent result = new Intent(context(), TrackingService.class)
                .putExtra("activity_recognition_result", new ActivityRecognitionResult(new DetectedActivity(type, confidence)));
        // Start id 2 marks this as a later command to the service that is already running.
        service.withIntent(result).startCommand(0, 2);
        idle();
    }

    private MapsActivity openFromHistory(boolean synced) {
        ExerciseEntity exercise = new ExerciseEntity();
        exercise.setId("42");
        exercise.setEmail(EMAIL);
        exercise.setEntryType("GPS");
        exercise.setActivityType("Cycling");
        exercise.setSynced(synced);
        store.insertExerciseEntity(exercise);
        GPSEntity gps = new GPSEntity();
        gps.setId("42");
        gps.setEmail(EMAIL);
        gps.setActivityType("Cycling");
        gps.setSpeed("3.10");
        gps.setDistance("1500.00");
        // Two stored points, so the map must draw a trace of two.
        gps.setLocationCoordinates("[{\"lat\":43.7,\"lng\":-72.3},{\"lat\":43.71,\"lng\":-72.3}]");
        gps.setSynced(synced);
        store.insertGPSEntity(gps);
        if (synced) {
            AppTestSupport.userNode().child("exercise_entries/42").setValue(exercise);
            AppTestSupport.userNode().child("gps_entries/42").setValue(gps);
        }
        Intent intent = new Intent(app, MapsActivity.class).putExtra("db_id", "42").putExtra("intent_from", "HistoryFragment");
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        idle();
        assertEquals("Activity: Cycling", text(activity, R.id.text_activity_type));
        assertEquals("Speed: 3.10 m/s", text(activity, R.id.text_cur_speed));
        assertEquals("Distance: 1500.00 m", text(activity, R.id.text_distance));
        assertEquals("DELETE", AppTestSupport.menu(activity).findItem(R.id.action_save).getTitle());
        return activity;
    }

    @Test
    public void viewDrawsTheStoredTraceAndDeleteRemovesBothRows() throws Exception {
        MapsActivity activity = openFromHistory(false);
        assertEquals(2, ((Polyline) field(activity, "mLocationTrace")).getPoints().size());
        // Viewing a stored entry starts no tracking service.
        assertNull(shadowOf(app).getNextStartedService());

        AppTestSupport.performMenuItem(activity, R.id.action_save);
        assertTrue(activity.isFinishing());
        // Deleting an unsynced entry removes both the exercise row and the GPS row.
        assertTrue(store.getExerciseEntityList(null).isEmpty());
        assertTrue(store.getGPSEntityList(null).isEmpty());
    }

    @Test
    public void deleteOfASyncedEntryFlagsBothCloudCopiesFirst() {
        MapsActivity activity = openFromHistory(true);
        AppTestSupport.performMenuItem(activity, R.id.action_save);
        // For a synced entry, both cloud copies are flagged deleted before the local rows are
        // removed.
        assertEquals(true, cloudValue("user_" + AppTestSupport.hash() + "/gps_entries/42/deleted"));
        assertEquals(true, cloudValue("user_" + AppTestSupport.hash() + "/exercise_entries/42/deleted"));
        assertTrue(activity.isFinishing());
        assertTrue(store.getExerciseEntityList(null).isEmpty());
        assertTrue(store.getGPSEntityList(null).isEmpty());
    }
}
