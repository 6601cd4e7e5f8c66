/*
 * Reads and writes exercise, GPS and user records in the SQLite database that ExerciseDBHandler
 * defines, mapping entity objects to and from rows. Each insert method works as an upsert: it
 * queries for rows with the same key, then either updates every match or inserts one new row. Each
 * list method runs a WHERE clause supplied by the caller and fills entities by cursor index,
 * following the order of the matching getColumns array. Every public method opens the database
 * through the shared helper and closes it before returning, so no connection is kept between calls
 * and one instance can serve any sequence of operations.
 */
package edu.soldelix.cs.dartnets.myrun5.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import edu.soldelix.cs.dartnets.myrun5.database.ExerciseDBHandler.ExerciseEntry;
import edu.soldelix.cs.dartnets.myrun5.database.ExerciseDBHandler.GPSEntry;
import edu.soldelix.cs.dartnets.myrun5.database.ExerciseDBHandler.UserEntry;
import edu.soldelix.cs.dartnets.myrun5.database.models.ExerciseEntity;
import edu.soldelix.cs.dartnets.myrun5.database.models.GPSEntity;
import edu.soldelix.cs.dartnets.myrun5.database.models.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class ExerciseOperation {
    /**
     * A single helper per instance; every public method closes it at the end, and the next
     * getWritableDatabase or getReadableDatabase call reopens it.
     */
    private SQLiteOpenHelper mDbHelper;

    /**
     * Constructor
     *
     * @param context the context
     */
    public ExerciseOperation(Context context) {
        // Constructing the helper does not open or create the database file; that happens on the
        // first database request, which also runs onCreate for a new file.
        mDbHelper = new ExerciseDBHandler(context);
    }

    /**
     * Insert or update an exercise entity to/in the database
     *
     * @param exerciseEntity an entity of an exercise
     */
    public void insertExerciseEntity(ExerciseEntity exerciseEntity) {
        // A writable handle is needed because the method may either insert or update.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ExerciseEntry.COLUMN_ACTIVITY_TYPE, exerciseEntity.getActivityType());
        values.put(ExerciseEntry.COLUMN_EMAIL, exerciseEntity.getEmail());
        values.put(ExerciseEntry.COLUMN_COMMENT, exerciseEntity.getComment());
        values.put(ExerciseEntry.COLUMN_DATE, exerciseEntity.getDate());
        values.put(ExerciseEntry.COLUMN_TIME, exerciseEntity.getTime());
        values.put(ExerciseEntry.COLUMN_DISTANCE, exerciseEntity.getDistance());
        values.put(ExerciseEntry.COLUMN_CALORIE, exerciseEntity.getCalorie());
        values.put(ExerciseEntry.COLUMN_DURATION, exerciseEntity.getDuration());
        values.put(ExerciseEntry.COLUMN_HEARTBEAT, exerciseEntity.getHeartbeat());
        values.put(ExerciseEntry.COLUMN_ENTRY_TYPE, exerciseEntity.getEntryType());
        // Both flags go in as Booleans; getExerciseEntityList converts them back to booleans by
        // comparing getInt with 1.
        values.put(ExerciseEntry.COLUMN_SYNCED, exerciseEntity.isSynced());
        values.put(ExerciseEntry.COLUMN_BOARDED, exerciseEntity.isBoarded());
        values.put(ExerciseEntry.COLUMN_ID, exerciseEntity.getId());
        // The key is the pair of id and email, so the same id under another email counts as a
        // separate record. For example, saving id "a" for email x and then for email y leaves two
        // rows.
        String selection = ExerciseEntry.COLUMN_ID + "=? and " + ExerciseEntry.COLUMN_EMAIL + "=?";
        String[] selectionArgs = {exerciseEntity.getId(), exerciseEntity.getEmail()};
        Cursor cursor = db.query(
                ExerciseEntry.TABLE_NAME,
                ExerciseEntry.getColumns(),
                selection,
                selectionArgs,
                null, null, null, null);
        // A single match or several both lead to update, which writes the same values to every row
        // matching the pair; with no match, exactly one row is inserted.
        if (cursor != null && cursor.getCount() > 0) // if exercise entity already exists
            db.update(ExerciseEntry.TABLE_NAME, values, selection, selectionArgs); // update
        else
            db.insert(ExerciseEntry.TABLE_NAME, null, values); // insert
        // The cursor is used only for its row count, so it is closed once the write is done.
        if (cursor != null) cursor.close();
        db.close();
        // Closing the helper as well means the next operation reopens the database file.
        mDbHelper.close();
    }

    /**
     * Get a list of exercise entities
     *
     * @param selection     a selection string
     * @param selectionArgs arguments for the selection
     * @return a list of exercise entities
     */
    public List<ExerciseEntity> getExerciseEntityList(String selection, String... selectionArgs) {
        // When nothing matches, the method returns an empty list rather than null.
        List<ExerciseEntity> exerciseEntities = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projection = ExerciseEntry.getColumns();

        // A null selection returns every row. The selectionArgs fill the ? placeholders in order,
        // so their count must match the number of ? marks in the selection.
        Cursor cursor = db.query(
                ExerciseEntry.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null, null, null, null);
        // moveToNext starts before the first row, so the loop visits each row once; an empty
        // result skips straight to closing.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ExerciseEntity exerciseEntity = new ExerciseEntity();
                // Each index below follows ExerciseEntry.getColumns, not the order in which the
                // table's columns were created.
                exerciseEntity.setActivityType(cursor.getString(0));
                exerciseEntity.setEmail(cursor.getString(1));
                exerciseEntity.setComment(cursor.getString(2));
                exerciseEntity.setDate(cursor.getString(3));
                exerciseEntity.setTime(cursor.getString(4));
                exerciseEntity.setDistance(cursor.getString(5));
                exerciseEntity.setCalorie(cursor.getString(6));
                exerciseEntity.setDuration(cursor.getString(7));
                exerciseEntity.setHeartbeat(cursor.getString(8));
                exerciseEntity.setEntryType(cursor.getString(9));
                // Any stored value other than 1 reads as false.
                exerciseEntity.setSynced(cursor.getInt(10) == 1);
                exerciseEntity.setBoarded(cursor.getInt(11) == 1);
                // The id comes last in the projection, at index 12.
                exerciseEntity.setId(cursor.getString(12));
                exerciseEntities.add(exerciseEntity);
            }
        }
        if (cursor != null) cursor.close();
        // Closing the helper also closes the readable database opened above.
        mDbHelper.close();
        return exerciseEntities;
    }

    /**
     * Delete an exercise entity from the database
     *
     * @param id id of the exercise entity
     */
    public void deleteExerciseEntity(String id) {
        // Rows are deleted by id alone, because email is not part of the condition; every row
        // whose id matches LIKE is removed, under any email.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Define 'where' part of query.
        String selection = ExerciseEntry.COLUMN_ID + " LIKE ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {id};
        // Issue SQL statement.
        db.delete(ExerciseEntry.TABLE_NAME, selection, selectionArgs);
        db.close();
        mDbHelper.close();
    }

    /**
     * Insert or update a GPS entity to/in the database
     *
     * @param gpsEntity an entity of Global Positioning System
     */
    public void insertGPSEntity(GPSEntity gpsEntity) {
        // The logic is the same upsert as insertExerciseEntity, but on the GPS table.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(GPSEntry.COLUMN_ACTIVITY_TYPE, gpsEntity.getActivityType());
        values.put(GPSEntry.COLUMN_EMAIL, gpsEntity.getEmail());
        values.put(GPSEntry.COLUMN_SPEED, gpsEntity.getSpeed());
        values.put(GPSEntry.COLUMN_AVG_SPEED, gpsEntity.getAvgSpeed());
        values.put(GPSEntry.COLUMN_DISTANCE, gpsEntity.getDistance());
        values.put(GPSEntry.COLUMN_CALORIE, gpsEntity.getCalorie());
        values.put(GPSEntry.COLUMN_CLIMBED, gpsEntity.getClimbed());
        // The full coordinate list is stored as one string and comes back unchanged through
        // getGPSEntityList.
        values.put(GPSEntry.COLUMN_LOCATIONS, gpsEntity.getLocationCoordinates());
        values.put(GPSEntry.COLUMN_SYNCED, gpsEntity.isSynced());
        values.put(GPSEntry.COLUMN_ID, gpsEntity.getId());
        // The key is again the pair of id and email, so the same id under two emails gives two GPS
        // rows.
        String selection = GPSEntry.COLUMN_ID + "=? and " + GPSEntry.COLUMN_EMAIL + "=?";
        String[] selectionArgs = {gpsEntity.getId(), gpsEntity.getEmail()};
        Cursor cursor = db.query(
                GPSEntry.TABLE_NAME,
                GPSEntry.getColumns(),
                selection,
                selectionArgs,
                null, null, null, null);
        // Every row that matches the pair is updated with the same values; with no match, one row
        // is inserted.
        if (cursor != null && cursor.getCount() > 0) // if GPS entity exists
            db.update(GPSEntry.TABLE_NAME, values, selection, selectionArgs); // update
        else
            db.insert(GPSEntry.TABLE_NAME, null, values); // insert
        if (cursor != null) cursor.close();
        db.close();
        mDbHelper.close();
    }

    /**
     * Get a list of GPS entities
     *
     * @param selection     a selection string
     * @param selectionArgs arguments for the selection
     * @return a list of GPS entities
     */
    public List<GPSEntity> getGPSEntityList(String selection, String... selectionArgs) {
        // When nothing matches, the method returns an empty list rather than null.
        List<GPSEntity> gpsEntities = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projection = GPSEntry.getColumns();

        Cursor cursor = db.query(
                GPSEntry.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null, null, null, null);
        // The cursor is walked from before the first row; with no rows, the loop is skipped.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                GPSEntity gpsEntity = new GPSEntity();
                // Each index below follows GPSEntry.getColumns: synced is 8 and id is last at 9.
                gpsEntity.setActivityType(cursor.getString(0));
                gpsEntity.setEmail(cursor.getString(1));
                gpsEntity.setSpeed(cursor.getString(2));
                gpsEntity.setAvgSpeed(cursor.getString(3));
                gpsEntity.setDistance(cursor.getString(4));
                gpsEntity.setCalorie(cursor.getString(5));
                gpsEntity.setClimbed(cursor.getString(6));
                gpsEntity.setLocationCoordinates(cursor.getString(7));
                // Any stored value other than 1 reads as false.
                gpsEntity.setSynced(cursor.getInt(8) == 1);
                gpsEntity.setId(cursor.getString(9));
                gpsEntities.add(gpsEntity);
            }
        }
        if (cursor != null) cursor.close();
        // Closing the helper also closes the readable database.
        mDbHelper.close();
        return gpsEntities;
    }

    /**
     * Delete a GPS entity from the database
     *
     * @param id id of the GPS entity
     */
    public void deleteGPSEntity(String id) {
        // Rows are deleted by id alone using LIKE, so matching GPS rows are removed under every
        // email.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Define 'where' part of query.
        String selection = GPSEntry.COLUMN_ID + " LIKE ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {id};
        // Issue SQL statement.
        db.delete(GPSEntry.TABLE_NAME, selection, selectionArgs);
        db.close();
        mDbHelper.close();
    }

    /**
     * Insert or update a user entity to/in the database
     *
     * @param userEntity an entity of a user
     */
    public void insertUserEntity(UserEntity userEntity) {
        // The user upsert differs from the other two: it is keyed on email alone, and an existing
        // row may be left untouched.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(UserEntry.COLUMN_EMAIL, userEntity.getEmail());
        values.put(UserEntry.COLUMN_NAME, userEntity.getName());
        values.put(UserEntry.COLUMN_PHONE, userEntity.getPhoneNumber());
        values.put(UserEntry.COLUMN_PASSWORD, userEntity.getPassword());
        values.put(UserEntry.COLUMN_MAJOR, userEntity.getMajor());
        values.put(UserEntry.COLUMN_CLASS, userEntity.getDartmouthClass());
        values.put(UserEntry.COLUMN_PIC_PATH, userEntity.getPicPath());
        values.put(UserEntry.COLUMN_GENDER, userEntity.getGender());
        // Users are found by email only; no other field takes part in the match.
        String selection = UserEntry.COLUMN_EMAIL + "=?";
        String[] selectionArgs = {userEntity.getEmail()};
        Cursor cursor = db.query(
                UserEntry.TABLE_NAME,
                UserEntry.getColumns(),
                selection,
                selectionArgs,
                null, null, null, null);
        // If the user already exists, gender -1 skips the update entirely, even when name or phone
        // differ. A new user with gender -1 is still inserted, and -1 is stored.
        if (cursor != null && cursor.getCount() > 0) { // if user entity exists
            if (userEntity.getGender() != -1) // update only if the gender is not -1
                db.update(UserEntry.TABLE_NAME, values, selection, selectionArgs);
        } else { // Insert
            db.insert(UserEntry.TABLE_NAME, null, values);
        }
        if (cursor != null) cursor.close();
        db.close();
        mDbHelper.close();
    }

    /**
     * Get a list of user entities
     *
     * @param selection     a selection string
     * @param selectionArgs arguments for the selection
     * @return a list of user entities
     */
    public List<UserEntity> getUserEntityList(String selection, String... selectionArgs) {
        // When nothing matches, the method returns an empty list rather than null.
        List<UserEntity> userEntities = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] projection = UserEntry.getColumns();

        Cursor cursor = db.query(
                UserEntry.TABLE_NAME,
                projection,
                selection,
                selectionArgs,
                null, null, null, null);
        // moveToNext visits each row once; with an empty result, the entities are never built.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                UserEntity userEntity = new UserEntity();
                // Each index below follows UserEntry.getColumns, which begins with email at 0.
                userEntity.setEmail(cursor.getString(0));
                userEntity.setName(cursor.getString(1));
                userEntity.setPhoneNumber(cursor.getString(2));
                userEntity.setPassword(cursor.getString(3));
                userEntity.setMajor(cursor.getString(4));
                userEntity.setDartmouthClass(cursor.getString(5));
                userEntity.setPicPath(cursor.getString(6));
                // Gender is read with getInt to match its INTEGER column, at the last index, 7.
                userEntity.setGender(cursor.getInt(7));
                userEntities.add(userEntity);
            }
        }
        if (cursor != null) cursor.close();
        // Closing the helper also closes the readable database.
        mDbHelper.close();
        return userEntities;
    }

    /**
     * Delete a user entity from the database
     *
     * @param email email of the user entity
     */
    public void deleteUserEntity(String email) {
        // The user row is matched by email through LIKE rather than =, and every row that matches
        // is deleted.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Define 'where' part of query.
        String selection = UserEntry.COLUMN_EMAIL + " LIKE ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {email};
        // Issue SQL statement.
        db.delete(UserEntry.TABLE_NAME, selection, selectionArgs);
        db.close();
        mDbHelper.close();
    }
}
