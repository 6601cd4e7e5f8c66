/*
 * A mutable bean with the implicit no-argument constructor and a getter and setter per field,
 * storing each value exactly as given.
 */
package edu.soldelix.cs.dartnets.myrun5.database.models;

/**
 * The GPS part of a GPS or automatic exercise, with the same id as its exercise row; locationCoordinates
 * is the trace as a JSON array of {lat, lng}. Only the cloud copy carries deleted.
 */
public class GPSEntity {
    private String id;
    private String activityType;
    private String email;
    /**
     * Speeds, distance, calorie and climb are strings with no unit or format fixed here. They are
     * kept apart from the ExerciseEntity fields of the same name, and nothing keeps the two in
     * step.
     */
    private String speed;
    private String avgSpeed;
    private String distance;
    private String calorie;
    private String climbed;
    /**
     * One opaque string. This class neither builds nor parses it, so the trace is only as well
     * formed as what the caller stores.
     */
    private String locationCoordinates;
    /**
     * Starts false on a new instance.
     */
    private boolean synced;
    private boolean deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getClimbed() {
        return climbed;
    }

    public void setClimbed(String climbed) {
        this.climbed = climbed;
    }

    public String getLocationCoordinates() {
        return locationCoordinates;
    }

    public void setLocationCoordinates(String locationCoordinates) {
        this.locationCoordinates = locationCoordinates;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
