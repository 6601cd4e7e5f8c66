/*
 * A mutable bean with the implicit no-argument constructor and one getter and setter per field.
 * Values pass through unchanged, with no checks or conversion in either direction.
 */
package edu.soldelix.cs.dartnets.myrun5.database.models;

/**
 * One exercise row of the local store, and its copy in the cloud database. Only the cloud copy carries
 * deleted: a device that deletes a synced entry flags it there for the others.
 */
public class ExerciseEntity {
    /**
     * A fresh instance has every String field null and every flag false until a setter is called.
     */
    private String id;
    private String activityType;
    private String email;
    private String comment;
    /**
     * Date and time are kept as separate strings in whatever format the caller writes; nothing
     * here parses or validates them.
     */
    private String date;
    private String time;
    /**
     * Distance, calorie, duration and heartbeat are strings, so any sorting or arithmetic on them
     * needs the caller to parse them. No unit is fixed here.
     */
    private String distance;
    private String calorie;
    private String duration;
    private String heartbeat;
    /**
     * Free text; no set of allowed values is enforced.
     */
    private String entryType;
    /**
     * Starts false, so a newly built entry reads as not synced until setSynced(true) is called.
     */
    private boolean synced;
    /**
     * Also starts false until it is set.
     */
    private boolean boarded;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(String heartbeat) {
        this.heartbeat = heartbeat;
    }

    public String getEntryType() {
        return entryType;
    }

    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isBoarded() {
        return boarded;
    }

    public void setBoarded(boolean boarded) {
        this.boarded = boarded;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
