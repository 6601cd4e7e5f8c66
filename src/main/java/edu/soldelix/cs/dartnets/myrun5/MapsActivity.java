/*
 * Tracks or replays an exercise route on a Google map, in a mode chosen by the INTENT_FROM extra.
 * From "StartFragment", map readiness starts a foreground TrackingService whose location
 * broadcasts (and, when no activity type was given, detected-activity broadcasts) update running
 * totals, the on-screen stats and a polyline with start and end markers; SAVE writes an
 * ExerciseEntity and a GPSEntity sharing one timestamp id. From "HistoryFragment", the stored
 * GPSEntity for DB_ID is decoded and drawn, and DELETE removes it, first flagging synced entries
 * as deleted in Firebase. Permission-gated calls go through MapsActivityPermissionsDispatcher, and
 * onDestroy stops the service and unregisters both receivers.
 */
package edu.soldelix.cs.dartnets.myrun5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import edu.soldelix.cs.dartnets.myrun5.database.ExerciseOperation;
import edu.soldelix.cs.dartnets.myrun5.database.models.ExerciseEntity;
import edu.soldelix.cs.dartnets.myrun5.database.models.GPSEntity;
import edu.soldelix.cs.dartnets.myrun5.services.TrackingService;
import edu.soldelix.cs.dartnets.myrun5.utils.Connectivity;
import edu.soldelix.cs.dartnets.myrun5.utils.Constant;
import edu.soldelix.cs.dartnets.myrun5.utils.Preference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

	public static final String TAG = "MapsActivity";
	public static final String ACTIVITY_TYPE = "activity_type";
	public static final String DB_ID = "db_id";
	public static final String INTENT_FROM = "intent_from";
	/**
	 * Static, so every instance shares it; it is set in onPause and onResume, and nothing in this
	 * class reads it.
	 */
	public static boolean isInForeground = true;

	private GoogleMap mMap;

	private Polyline mLocationTrace;
	private MarkerOptions mMarkerOptions;
	private Marker mMarker;

	private TextView mTextActivityView;
	private TextView mTextAvgSpeed;
	private TextView mTextCurSpeed;
	private TextView mTextClimbed;
	private TextView mTextCalorie;
	private TextView mTextDistance;

	/**
	 * True only when started from StartFragment without ACTIVITY_TYPE; startTracking then asks the
	 * service for activity detection and listens for its results.
	 */
	private boolean automatic = false;
	private BroadcastReceiver mLocationBroadcastReceiver;
	private BroadcastReceiver mActivityBroadcastReceiver;
	/**
	 * Every detected type code above the confidence threshold, kept in arrival order and only
	 * appended to, so the label reflects the whole session rather than the latest reading.
	 */
	private List<Integer> activities = new ArrayList<>();

	private DatabaseReference mDatabase;
	private Preference preference;
	private ExerciseOperation exerciseOperation;

	/**
	 * Built in startTracking and reused by stopTracking so stopService targets the same service.
	 */
	private Intent intent;
	/**
	 * Null until the first fix, so distance and climb only start accumulating from the second fix.
	 */
	private Location mLastLocation;
	/**
	 * Route points in order: appended from location updates while tracking, or decoded from stored
	 * JSON in history mode.
	 */
	private List<LatLng> traceList;
	private GPSEntity gpsEntityModel;
	/**
	 * Set true only inside the asynchronous delete callback, so the synchronous return of
	 * onOptionsItemSelected sees whatever value it holds at that moment.
	 */
	private boolean deleteResult = false;
	private SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Wall-clock milliseconds at the first map load; 0 means unset, so a later loadMap does not
	 * restart the clock.
	 */
	private long mStartTime = 0;
	/**
	 * Units: speeds in m/s, distance and climb in meters, duration in seconds; mClimbed is net and
	 * drops on descents.
	 */
	private double mSpeed = 0.0;
	private double mAvgSpeed = 0.0;
	private double mClimbed = 0.0;
	private double mCalorie = 0.0;
	private double mDistance = 0.0;
	private double mDuration = 0.0;

	/**
	 * Guards startLocationUpdates so the receiver and service start once per instance even though
	 * onResume calls it repeatedly.
	 */
	private boolean isServiceStarted = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);

		setupActionBar();

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// Tracking begins from the onMapReady callback this requests, not from onCreate.
		mapFragment.getMapAsync(this);

		preference = new Preference(this);
		exerciseOperation = new ExerciseOperation(this);
		mDatabase = FirebaseDatabase.getInstance().getReference();

		mTextActivityView = findViewById(R.id.text_activity_type);
		mTextCurSpeed = findViewById(R.id.text_cur_speed);
		mTextAvgSpeed = findViewById(R.id.text_avg_speed);
		mTextClimbed = findViewById(R.id.text_climb);
		mTextCalorie = findViewById(R.id.text_calorie);
		mTextDistance = findViewById(R.id.text_distance);

		// Requires the INTENT_FROM extra; a preset activity type goes straight into the label,
		// whose "Activity: X" form storeEntity later parses, while its absence switches on
		// automatic detection.
		if(getIntent().getExtras().getString(INTENT_FROM).equalsIgnoreCase("StartFragment")) {
			if (getIntent().hasExtra(ACTIVITY_TYPE)) {
				mTextActivityView.setText("Activity: " + getIntent().getExtras().getString(ACTIVITY_TYPE));
			} else {
				automatic = true;
			}
		}
	}


	private void startTracking() {
		// Forwards the launch mode and any preset type to the service; called only from
		// startLocationUpdates, once.
		intent = new Intent(this, TrackingService.class);
		intent.putExtra(INTENT_FROM, getIntent().getExtras().getString(INTENT_FROM));

		if (getIntent().hasExtra(ACTIVITY_TYPE)) {
			intent.putExtra(ACTIVITY_TYPE, getIntent().getExtras().getString(ACTIVITY_TYPE));
		}

		if (automatic) {
			intent.putExtra("AUTOMATIC", true);
			mActivityBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(Constant.BROADCAST_DETECTED_ACTIVITY)) {
						// A missing type reads as -1 (shown as "Unknown") and a missing confidence
						// as 0, which the threshold in handleUserActivity compares against.
						int type = intent.getIntExtra("type", -1);
						int confidence = intent.getIntExtra("confidence", 0);
						handleUserActivity(type, confidence);
					}
				}
			};
			LocalBroadcastManager.getInstance(this).registerReceiver(
					mActivityBroadcastReceiver, new IntentFilter(Constant.BROADCAST_DETECTED_ACTIVITY)
			);
		}

		startForegroundService(intent);
	}

	/**
	 * Relies on startTracking having set intent; onDestroy only calls this when the location
	 * receiver exists, which is created in the same step that starts tracking.
	 */
	private void stopTracking() {
		stopService(intent);
	}

	private void handleUserActivity(int type, int confidence) {
		// Only readings strictly above Constant.CONFIDENCE count; the label shows the most
		// frequent type so far, e.g. WALKING, WALKING, RUNNING still shows "Walking".
		if(confidence > Constant.CONFIDENCE) {
			activities.add(type);
			setActivityType(getMostOccurrence(activities));
		}
	}

	/**
	 * Counts each value in a HashMap, then keeps the entry with the largest count; only a strictly
	 * greater count replaces the current best, so ties go to whichever entry HashMap iteration
	 * reaches first. An empty list leaves maxEntry null and getKey throws, but handleUserActivity
	 * always adds before calling.
	 */
	public int getMostOccurrence(List<Integer> list) {
		Map<Integer, Integer> map = new HashMap<>();
		for(Integer t: list) {
			Integer val = map.get(t);
			map.put(t, val == null ? 1 : val + 1);
		}

		Map.Entry<Integer, Integer> maxEntry = null;
		for (Map.Entry<Integer, Integer> entry: map.entrySet()) {
			if ( maxEntry == null || entry.getValue() > maxEntry.getValue())
				maxEntry = entry;
		}

		return maxEntry.getKey();
	}

	/**
	 * Any code not listed, including the -1 default, shows "Unknown".
	 */
	private void setActivityType(int typeCode) {
		String activityType = "Unknown";
		switch (typeCode ) {
			case DetectedActivity.IN_VEHICLE:
				activityType = "Vehicle";
				break;
			case DetectedActivity.ON_BICYCLE:
				activityType = "Bicycle";
				break;
			case DetectedActivity.ON_FOOT:
				activityType = "Foot";
				break;
			case DetectedActivity.STILL:
				activityType = "Still";
				break;
			case DetectedActivity.TILTING:
				activityType = "Tilting";
				break;
			case DetectedActivity.WALKING:
				activityType = "Walking";
				break;
			case DetectedActivity.RUNNING:
				activityType = "Running";
				break;
		}
		mTextActivityView.setText("Activity: " + activityType);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isInForeground = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isInForeground = true;
		// This runs on every resume once the map is ready (loadMap makes the first call), but
		// startLocationUpdates acts only once per instance because of isServiceStarted. Entries
		// opened from history never track.
		if (mMap != null && !getIntent().getExtras().getString(INTENT_FROM).equalsIgnoreCase("HistoryFragment"))
			MapsActivityPermissionsDispatcher.startLocationUpdatesWithPermissionCheck(this);
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// One menu item serves both modes, retitled SAVE or DELETE; other INTENT_FROM values keep
		// the title from the menu resource.
		switch (getIntent().getExtras().getString(INTENT_FROM)) {
			case "StartFragment":
				menu.findItem(R.id.action_save).setTitle("SAVE");
				break;
			case "HistoryFragment":
				menu.findItem(R.id.action_save).setTitle("DELETE");
				break;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_save:
				switch (getIntent().getExtras().getString(INTENT_FROM)) {
					case "StartFragment":
					    // Saving uses totals as of the last received location; finish then leads
					    // to onDestroy, which stops the service.
					    storeEntity();
                        finish();
                        return true;
					case "HistoryFragment":
						// gpsEntityModel is set only by setFields, so DELETE does nothing and
						// returns false until the stored entry has loaded.
						if (gpsEntityModel != null) {
							// Synced entries need the network: Firebase's gps_entries/<id>/deleted
							// is set first, then on success the exercise row for DB_ID is looked
							// up and, if synced, its exercise_entries flag is set too; the local
							// rows are removed only in the callback of that second write. Without
							// Wi-Fi or mobile data nothing is changed.
							if (gpsEntityModel.isSynced()) {
								if (Connectivity.isConnectedMobile(this) || Connectivity.isConnectedWifi(this)) {
									mDatabase.child("user_" + Constant.getEmailHash(preference.getProfileEmail()))
											.child("gps_entries").child(gpsEntityModel.getId()).child("deleted").setValue(true)
											.addOnCompleteListener(this, new OnCompleteListener<Void>() {
												@Override
												public void onComplete(@NonNull Task<Void> task) {
													if (task.isSuccessful()) {
														List<ExerciseEntity> entityModels = exerciseOperation.getExerciseEntityList(
																"id=? and email=?",
																getIntent().getExtras().getString(DB_ID),
																preference.getProfileEmail());
														if (entityModels.size() != 0) {
															final ExerciseEntity exerciseEntityModel = entityModels.get(0);
															if (exerciseEntityModel != null) {
																if (exerciseEntityModel.isSynced()) {
																	mDatabase.child("user_" + Constant.getEmailHash(preference.getProfileEmail()))
																			.child("exercise_entries").child(exerciseEntityModel.getId())
																			.child("deleted").setValue(true)
																			.addOnCompleteListener(MapsActivity.this,
																					new OnCompleteListener<Void>() {
																						@Override
																						public void onComplete(@NonNull Task<Void> task) {
																							if (task.isSuccessful()) {
																								exerciseOperation.deleteExerciseEntity(exerciseEntityModel.getId());
																								exerciseOperation.deleteGPSEntity(gpsEntityModel.getId());
																								finish();
																								deleteResult = true;
																							} else {
																								if (task.getException() != null) {
																									Log.e(TAG, "updateDeleted:failure", task.getException());
																									Toast.makeText(MapsActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
																								}
																							}
																						}
																					});
																}
															}

														}
													} else {
														if (task.getException() != null) {
															Log.e(TAG, "updateDeleted:failure", task.getException());
															Toast.makeText(MapsActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
														}
													}
												}
											});
								}
								// Runs before either callback, so it returns the flag's current
								// value, not the outcome of this tap.
								return deleteResult;
							}
							else {
								// Unsynced entries are removed locally with no network step;
								// get(0) requires a matching exercise row, and an empty result
								// throws.
								exerciseOperation.deleteGPSEntity(gpsEntityModel.getId());
								ExerciseEntity result = exerciseOperation.getExerciseEntityList(
										"id=? and email=?",
										getIntent().getExtras().getString(DB_ID),
										preference.getProfileEmail()).get(0);
								if (result != null)
									exerciseOperation.deleteExerciseEntity(result.getId());
								finish();
								return true;
							}
						}
						else return false;
					default:
						return false;
				}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void storeEntity() {
		Calendar calendar = Calendar.getInstance();
		ExerciseEntity entityModel = new ExerciseEntity();
		// "Activity: Running".split(":")[1].trim() gives "Running"; the label must contain a colon
		// or indexing [1] throws.
		String activityType = mTextActivityView.getText().toString().split(":")[1].trim();
		entityModel.setActivityType(activityType);
		entityModel.setEmail(preference.getProfileEmail());
		entityModel.setDate(simpleDateFormat.format(calendar.getTime()));
		entityModel.setTime(simpleTimeFormat.format(calendar.getTime()));
		// "GPS" when the user picked the type, "Automatic" when it was detected.
		if (getIntent().hasExtra(ACTIVITY_TYPE))
			entityModel.setEntryType("GPS");
		else
			entityModel.setEntryType("Automatic");

		// Both rows get this millisecond timestamp as id, so one DB_ID finds both the exercise and
		// GPS rows.
		long id = calendar.getTimeInMillis();
		entityModel.setId("" + id);
		// The exercise row stores minutes and kilometers: 754 s gives "12.57 mins" and 2345.6 m
		// gives "2.35 kms", while the GPS row below keeps meters ("2345.60").
		entityModel.setDuration(String.format("%.2f", mDuration / 60) + " mins");
		entityModel.setDistance(String.format("%.2f", mDistance / 1000) + " kms");
		exerciseOperation.insertExerciseEntity(entityModel);

		GPSEntity entity = new GPSEntity();
		entity.setActivityType(activityType);
		entity.setId("" + id);
		entity.setEmail(preference.getProfileEmail());
		entity.setAvgSpeed(String.format("%.2f", mAvgSpeed));
		entity.setCalorie(String.format("%.2f", mCalorie));
		entity.setClimbed(String.format("%.2f", mClimbed));
		entity.setSpeed(String.format("%.2f", mSpeed));
		entity.setDistance(String.format("%.2f", mDistance));

		// Serialized as a JSON array of {"lat","lng"} objects, the format setFields parses back;
		// an empty trace is stored as "[]".
		JSONArray values = new JSONArray();
		if (this.traceList != null && this.traceList.size() != 0) {
			for (LatLng latLng : this.traceList) {
				JSONObject entry = new JSONObject();
				try {
					entry.put("lat", latLng.latitude);
					entry.put("lng", latLng.longitude);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				values.put(entry);
			}
		}
		entity.setLocationCoordinates(values.toString());
		exerciseOperation.insertGPSEntity(entity);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		loadMap(googleMap);
	}

	private void loadMap(GoogleMap googleMap) {
		// Called from onMapReady; onResume's tracking call waits for mMap to be non-null.
		this.mMap = googleMap;

		if (this.mMap != null) {
			// Created before any drawing because drawTrace calls setPoints on it unconditionally.
			mLocationTrace = this.mMap.addPolyline(new PolylineOptions());
			if (!getIntent().getExtras().getString(INTENT_FROM).equalsIgnoreCase("HistoryFragment")) {
				if (mStartTime == 0)
					mStartTime = Calendar.getInstance().getTimeInMillis();

				// The last known location seeds the first point and start marker; updates then
				// arrive from the service via broadcasts.
				MapsActivityPermissionsDispatcher.getMyLocationWithPermissionCheck(this);
				MapsActivityPermissionsDispatcher.startLocationUpdatesWithPermissionCheck(this);
			}
			else {
				try {
					setFields(getIntent().getExtras().getString(DB_ID));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else
			Toast.makeText(this, "Error - Map was null!!", Toast.LENGTH_SHORT).show();
	}

	private void setFields(String id) throws JSONException {
		// get(0) requires a stored GPS row for this id and profile email; the values are shown as
		// stored, already formatted by storeEntity.
		gpsEntityModel = exerciseOperation.getGPSEntityList("id=? and email=?", id, preference.getProfileEmail()).get(0);
		JSONArray gpsEntry = new JSONArray(gpsEntityModel.getLocationCoordinates());
		traceList = new ArrayList<>();
		for (int i = 0; i < gpsEntry.length(); i++) {
			JSONObject jsonEntry = gpsEntry.getJSONObject(i);
			traceList.add(new LatLng(jsonEntry.getDouble("lat"), jsonEntry.getDouble("lng")));
		}

		drawTrace();

		mTextActivityView.setText("Activity: " + gpsEntityModel.getActivityType());
		mTextCurSpeed.setText("Speed: " + gpsEntityModel.getSpeed() + " m/s");
		mTextAvgSpeed.setText("Avg Speed: " + gpsEntityModel.getAvgSpeed() + " m/s");
		mTextClimbed.setText("Climbed: " + gpsEntityModel.getClimbed() + " m");
		mTextCalorie.setText("Calorie: " + gpsEntityModel.getCalorie() + " cal");
		mTextDistance.setText("Distance: " + gpsEntityModel.getDistance() + " m");
	}


	@SuppressLint("NeedOnRequestPermissionsResult")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards to MapsActivityPermissionsDispatcher so a granted request continues into the
		// matching @NeedsPermission method.
		MapsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@SuppressWarnings({"MissingPermission"})
	@NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
	protected void getMyLocation() {
		// Continues with either fine or coarse location granted.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {

			FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
			fusedLocationProviderClient.getLastLocation()
					.addOnSuccessListener(new OnSuccessListener<Location>() {
						@Override
						public void onSuccess(Location location) {
							// A device with no last fix returns null here, and the first point
							// then comes from the service.
							if (location != null) {
								mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
										new LatLng(location.getLatitude(), location.getLongitude()), 25));
								MapsActivity.this.onLocationChanged(location);
							}
						}
					}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					Log.d(TAG, "Error trying to get last GPS location");
					e.printStackTrace();
				}
			});
		}
	}

	/**
	 * Handles a new location, either the last known one or one broadcast by the tracking service.
	 * */
	public void onLocationChanged(Location location) {
		// Ignores broadcasts that carry no location; the list is created lazily because in live
		// mode nothing else initializes it.
		if (location == null) return;
		if (traceList == null) traceList = new ArrayList<>();

		updateInfo(location);
		drawTrace();
	}

	/**
	 * Worked example: two fixes 30 m apart with altitudes 100 then 102, 60 s after start, give
	 * distance 30, climbed 2, avg speed 30 / 60 = 0.5 m/s and calories 0.06 × 30 = 1.8.
	 */
	private void updateInfo(Location location) {
		mSpeed = location.getSpeed();
		if (mLastLocation != null) {
			mDistance += Math.abs(location.distanceTo(mLastLocation));
			mClimbed += location.getAltitude() - mLastLocation.getAltitude();
		}
		mDuration = (Calendar.getInstance().getTimeInMillis() - mStartTime) / 1000.0;
		mCalorie = .06 * mDistance;
		// Skips the division while no time has elapsed, which would otherwise yield infinity or
		// NaN.
		if (mDuration != 0.0)
			mAvgSpeed = mDistance / mDuration;
		mLastLocation = location;
		traceList.add(new LatLng(location.getLatitude(), location.getLongitude()));

		mTextCurSpeed.setText("Speed: " + String.format("%.2f", mSpeed) + " m/s");
		mTextAvgSpeed.setText("Avg Speed: " + String.format("%.2f", mAvgSpeed) + " m/s");
		mTextClimbed.setText("Climbed: " + String.format("%.2f", mClimbed) + " m");
		mTextCalorie.setText("Calorie: " + String.format("%.2f", mCalorie) + " cal");
		mTextDistance.setText("Distance: " + String.format("%.2f", mDistance) + " m");
	}

	/**
	 * Decodes the resource and scales it without bilinear filtering (last argument false).
	 */
	public Bitmap resizeMapIcons(int iconId, int width, int height){
		Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), iconId);
		return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
	}

	private void drawTrace() {
		if (this.traceList == null || this.traceList.size() == 0) return;
		// A null mMarkerOptions means the green start marker has not been placed; it goes at the
		// first point only once.
		if (mMarkerOptions == null) {
			mMarkerOptions = new MarkerOptions();
			mMap.addMarker(mMarkerOptions.position(traceList.get(0))
					.icon(BitmapDescriptorFactory.fromBitmap(
							resizeMapIcons(R.mipmap.marker_green, 100, 100))));
		}
		mLocationTrace.setPoints(traceList);
		// The red end marker appears once there are at least two points and is then moved to each
		// newest point.
		if (mMarker != null)
			mMarker.setPosition(traceList.get(traceList.size() - 1));
		else {
			if (traceList.size() > 1)
				mMarker = mMap.addMarker(mMarkerOptions.position(traceList.get(traceList.size() - 1))
						.icon(BitmapDescriptorFactory.fromBitmap(
								resizeMapIcons(R.mipmap.marker_red, 100, 100))));
		}
		// The newest point decides whether the camera moves.
		adjustMapCenter(traceList.get(traceList.size() - 1));
	}

	private void adjustMapCenter(LatLng location) {
		// Recenters when the point is off screen, or on screen but outside a box 70% of the
		// visible span centered on the camera target, using integer microdegrees so
		// android.graphics.Rect can test containment.
		boolean needRecenter = false;
		VisibleRegion vr = mMap.getProjection().getVisibleRegion();
		if (!vr.latLngBounds.contains(location)) {
			needRecenter = true;
		} else {
			double westLng = vr.latLngBounds.southwest.longitude;
			double northLat = vr.latLngBounds.northeast.latitude;
			double pad = 0.7;
			double eastLng = vr.latLngBounds.northeast.longitude;
			double southLat = vr.latLngBounds.southwest.latitude;
			// These spans are 70% of the visible width and height in microdegrees. For example, a
			// visible width of 0.01° gives 10000 * 0.7 = 7000, which is 3500 on each side of the
			// camera target.
			int regionXSpanE6 = (int) Math.abs((eastLng - westLng) * pad * 1e6);
			int regionYSpanE6 = (int) Math.abs((southLat - northLat) * pad * 1e6);
			LatLng center = mMap.getCameraPosition().target;
			int centerLngE6 = (int) (center.longitude * 1e6);
			int centerLatE6 = (int) (center.latitude * 1e6);
			// Rect takes left, top, right, bottom; longitude is x and latitude y, and top is the
			// smaller latitude so top < bottom holds, as Rect.contains requires.
			Rect recenterRegion = new Rect(centerLngE6 - regionXSpanE6 / 2,
					centerLatE6 - regionYSpanE6 / 2,
					centerLngE6 + regionXSpanE6 / 2,
					centerLatE6 + regionYSpanE6 / 2);
			if (!recenterRegion.contains((int) (location.longitude * 1e6),
					(int) (location.latitude * 1e6))) {
				needRecenter = true;
			}
		}

		if (needRecenter) {
			// Zooms to 17 around the point whenever it recenters.
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 17));
		}
	}

	@SuppressWarnings({"MissingPermission"})
	@NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
	protected void startLocationUpdates() {
		// Returns unless fine or coarse location is granted, matching the check in getMyLocation.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		if (!this.isServiceStarted) {
			mLocationBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(Constant.BROADCAST_DETECTED_LOCATION)) {
						Location location = intent.getParcelableExtra("location");
						MapsActivity.this.onLocationChanged(location);
					}
				}
			};
			// Registered before startTracking so broadcasts the service sends right after starting
			// are not missed.
			LocalBroadcastManager.getInstance(this).registerReceiver(
					mLocationBroadcastReceiver, new IntentFilter(Constant.BROADCAST_DETECTED_LOCATION)
			);
			startTracking();
			this.isServiceStarted = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A non-null location receiver means startTracking ran, so intent is set for stopService.
		if (mLocationBroadcastReceiver != null) {
			stopTracking();
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocationBroadcastReceiver);
		}
		if (mActivityBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mActivityBroadcastReceiver);
		}
	}

}
