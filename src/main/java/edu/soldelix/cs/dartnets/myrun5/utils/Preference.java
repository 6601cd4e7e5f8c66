/*
 * Stores and reads a few user settings (anonymous posting, distance unit, profile email, forced
 * sign-out flag) as key-value pairs in the app's default shared preferences, with each setter
 * saving through apply().
 */
package edu.soldelix.cs.dartnets.myrun5.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preference class is a wrapper for a SharedPreferences object
 */

public class Preference {

  private SharedPreferences sharedPreferences;

  public Preference(Context context) {
    // Uses the app's default preferences file, so any other code reading these same keys from it
    // sees the same values.
    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public void setAnonymousPost(boolean isAnonymous) {
    sharedPreferences.edit().putBoolean("anonymous_post", isAnonymous).apply();
  }

  public boolean isAnonymousPost() {
    return sharedPreferences.getBoolean("anonymous_post", false);
  }

  public void setDistanceUnit(int distanceUnit) {
    sharedPreferences.edit().putInt("distance_unit", distanceUnit).apply();
  }

  public int getDistanceUnit() {
    // Returns 0 when no unit has been saved yet.
    return sharedPreferences.getInt("distance_unit", 0);
  }

  public void setProfileEmail (String profileEmail){
    sharedPreferences.edit().putString("profile_email", profileEmail).apply();
  }

  public String getProfileEmail () {
    // Returns the string "nan", not null, when no email is stored or after removeEmail, so callers
    // must test for that value.
    return sharedPreferences.getString("profile_email", "nan");
  }

  public void removeEmail () {
    sharedPreferences.edit().remove("profile_email").apply();
  }

  public void setForceSignOut(boolean forceSignOut) {
    sharedPreferences.edit().putBoolean("force_sign_out", forceSignOut).apply();
  }

  public boolean getForceSignOut() {
    return sharedPreferences.getBoolean("force_sign_out", true); // By default performs sign out
  }

}
