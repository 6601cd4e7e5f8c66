package edu.soldelix.cs.dartnets.myrun5.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Constant used by some classes
 */

public class Constant {
    public static final String BROADCAST_DETECTED_ACTIVITY = "activity_intent";
    public static final String BROADCAST_DETECTED_LOCATION = "location_intent";

    public static String BASED_URL = "http://203.0.113.10:5000";

    public static final int CONFIDENCE = 70;
    public static final long DETECTION_INTERVAL_IN_MILLISECONDS = 15000L;
    public static final long FASTEST_INTERVAL = 2;
    public static final long UPDATE_INTERVAL = 5;

    // MD5 hash of the email as a hex string, or "" if MD5 is unavailable
    public static String getEmailHash(String email) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset. A null email throws here.
            m.update(email.getBytes());
            byte[] digest = m.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; ++i) {
                // Every byte gives two hex digits, so 0x0A gives "0a" and the string has 32
                // characters.
                hexString.append(String.format("%02x", 0xFF & digest[i]));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
