/*
 * Runs MapsActivity's getMyLocation and startLocationUpdates only when the fine and coarse
 * location permissions are held. Each WithPermissionCheck method calls the target directly if
 * PermissionUtils.hasSelfPermissions passes, and otherwise asks the system using its own request
 * code. The activity must forward its permission result to onRequestPermissionsResult, which
 * resumes the matching method only when the grant results pass verifyPermissions.
 */
package edu.soldelix.cs.dartnets.myrun5;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MapsActivityPermissionsDispatcher {
  /**
   * The request codes tell onRequestPermissionsResult which of the two deferred calls to resume.
   */
  private static final int REQUEST_GETMYLOCATION = 0;

  private static final int REQUEST_STARTLOCATIONUPDATES = 1;

  /**
   * Both permission arrays hold the same pair of location permissions.
   */
  private static final String[] PERMISSION_GETMYLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private static final String[] PERMISSION_STARTLOCATIONUPDATES = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private MapsActivityPermissionsDispatcher() {
  }

  static void getMyLocationWithPermissionCheck(MapsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETMYLOCATION)) {
      target.getMyLocation();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETMYLOCATION, REQUEST_GETMYLOCATION);
    }
  }

  static void startLocationUpdatesWithPermissionCheck(MapsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTLOCATIONUPDATES)) {
      target.startLocationUpdates();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_STARTLOCATIONUPDATES, REQUEST_STARTLOCATIONUPDATES);
    }
  }

  /**
   * A denied request or an unknown code does nothing, so the deferred method is simply not called.
   */
  static void onRequestPermissionsResult(MapsActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETMYLOCATION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getMyLocation();
      }
      break;
      case REQUEST_STARTLOCATIONUPDATES:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.startLocationUpdates();
      }
      break;
      default:
      break;
    }
  }
}
