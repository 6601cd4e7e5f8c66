/*
 * Defines the on-device SQLite schema for three tables (exercise records, GPS records and user
 * records) and creates them the first time the database is opened. Table and column names live in
 * the three nested classes. Each class's getColumns fixes the column order that ExerciseOperation
 * uses when it reads cursor values by index. Any version change, up or down, drops all three
 * tables and recreates them empty, so stored rows do not survive a schema change.
 */
package edu.soldelix.cs.dartnets.myrun5.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ExerciseDBHandler extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and lowering it
     * calls onDowngrade; both paths wipe all three tables.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * The file is opened lazily, only when a readable or writable database is first requested
     * through the helper.
     */
    private static final String DATABASE_NAME = "exercise.db";
    /**
     * No column is declared a primary key or unique, so the table itself accepts two rows with the
     * same id and email; the insert methods in ExerciseOperation query first to choose between
     * insert and update. Measurements such as distance, calorie and duration are stored as TEXT
     * and read back with getString.
     */
    private static final String SQL_CREATE_EXERCISE_ENTRIES =
            "CREATE TABLE " + ExerciseEntry.TABLE_NAME + " (" +
                    ExerciseEntry.COLUMN_ID + " TEXT," +
                    ExerciseEntry.COLUMN_ACTIVITY_TYPE + " TEXT," +
                    ExerciseEntry.COLUMN_EMAIL + " TEXT," +
                    ExerciseEntry.COLUMN_COMMENT + " TEXT," +
                    ExerciseEntry.COLUMN_DATE + " TEXT," +
                    ExerciseEntry.COLUMN_TIME + " TEXT," +
                    ExerciseEntry.COLUMN_DISTANCE + " TEXT," +
                    ExerciseEntry.COLUMN_CALORIE + " TEXT," +
                    ExerciseEntry.COLUMN_DURATION + " TEXT," +
                    ExerciseEntry.COLUMN_HEARTBEAT + " TEXT," +
                    ExerciseEntry.COLUMN_SYNCED + " INTEGER," +
                    ExerciseEntry.COLUMN_BOARDED + " INTEGER," +
                    ExerciseEntry.COLUMN_ENTRY_TYPE + " TEXT)";
    /**
     * IF EXISTS lets the drop succeed even when the table is absent, so onUpgrade cannot fail on a
     * missing table.
     */
    private static final String SQL_DELETE_EXERCISE_ENTRIES =
            "DROP TABLE IF EXISTS " + ExerciseEntry.TABLE_NAME;
    /**
     * The whole location track of a GPS record is kept as one TEXT value in the locations column,
     * alongside speed, distance and climb figures, also stored as TEXT.
     */
    private static final String SQL_CREATE_GPS_ENTRIES =
            "CREATE TABLE " + GPSEntry.TABLE_NAME + " (" +
                    GPSEntry.COLUMN_ID + " TEXT," +
                    GPSEntry.COLUMN_ACTIVITY_TYPE + " TEXT," +
                    GPSEntry.COLUMN_EMAIL + " TEXT," +
                    GPSEntry.COLUMN_SPEED + " TEXT," +
                    GPSEntry.COLUMN_AVG_SPEED + " TEXT," +
                    GPSEntry.COLUMN_DISTANCE + " TEXT," +
                    GPSEntry.COLUMN_CALORIE + " TEXT," +
                    GPSEntry.COLUMN_CLIMBED + " TEXT," +
                    GPSEntry.COLUMN_LOCATIONS + " TEXT," +
                    GPSEntry.COLUMN_SYNCED + " INTEGER)";
    private static final String SQL_DELETE_GPS_ENTRIES =
            "DROP TABLE IF EXISTS " + GPSEntry.TABLE_NAME;
    /**
     * Gender is the only INTEGER column here; every other user field is TEXT.
     */
    private static final String SQL_CREATE_USER_ENTRIES =
            "CREATE TABLE " + UserEntry.TABLE_NAME + " (" +
                    UserEntry.COLUMN_EMAIL + " TEXT," +
                    UserEntry.COLUMN_NAME + " TEXT," +
                    UserEntry.COLUMN_PHONE + " TEXT," +
                    UserEntry.COLUMN_PASSWORD + " TEXT," +
                    UserEntry.COLUMN_MAJOR + " TEXT," +
                    UserEntry.COLUMN_CLASS + " TEXT," +
                    UserEntry.COLUMN_PIC_PATH + " TEXT," +
                    UserEntry.COLUMN_GENDER + " INTEGER)";

    private static final String SQL_DELETE_USER_ENTRIES =
            "DROP TABLE IF EXISTS " + UserEntry.TABLE_NAME;


    /**
     * Passing null as the factory uses the default cursor factory; the version constant decides
     * whether onUpgrade or onDowngrade runs.
     */
    ExerciseDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The three tables have no foreign keys between them, so the order of these creates does
        // not matter.
        db.execSQL(SQL_CREATE_EXERCISE_ENTRIES);
        db.execSQL(SQL_CREATE_GPS_ENTRIES);
        db.execSQL(SQL_CREATE_USER_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All three tables are dropped before onCreate recreates them, so every stored exercise,
        // GPS and user row is lost on a version change.
        db.execSQL(SQL_DELETE_EXERCISE_ENTRIES);
        db.execSQL(SQL_DELETE_GPS_ENTRIES);
        db.execSQL(SQL_DELETE_USER_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws an exception; this override instead wipes
        // and recreates the tables, the same as an upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Column names for the exercise table, shared with ExerciseOperation through the nested-class
     * import.
     */
    protected static class ExerciseEntry {
        static final String TABLE_NAME = "exercise_entry";
        static final String COLUMN_ID = "id";
        static final String COLUMN_ACTIVITY_TYPE = "activity_type";
        static final String COLUMN_EMAIL = "email";
        static final String COLUMN_COMMENT = "comment";
        static final String COLUMN_DATE = "date";
        static final String COLUMN_TIME = "time";
        static final String COLUMN_DISTANCE = "distance";
        static final String COLUMN_CALORIE = "calorie";
        static final String COLUMN_DURATION = "duration";
        static final String COLUMN_HEARTBEAT = "heartbeat";
        static final String COLUMN_ENTRY_TYPE = "entry_type";
        static final String COLUMN_SYNCED = "synced";
        static final String COLUMN_BOARDED = "boarded";

        /**
         * This order, not the CREATE order, fixes cursor indexes in ExerciseOperation: id is last
         * at index 12 though it is the table's first column, synced is 10 and boarded is 11.
         * Reordering entries here without changing the getInt and getString indexes there would
         * put values into the wrong fields. A new array is built on each call.
         */
        public static String[] getColumns() {
            return new String[]{
                    COLUMN_ACTIVITY_TYPE,
                    COLUMN_EMAIL,
                    COLUMN_COMMENT,
                    COLUMN_DATE,
                    COLUMN_TIME,
                    COLUMN_DISTANCE,
                    COLUMN_CALORIE,
                    COLUMN_DURATION,
                    COLUMN_HEARTBEAT,
                    COLUMN_ENTRY_TYPE,
                    COLUMN_SYNCED,
                    COLUMN_BOARDED,
                    COLUMN_ID
            };
        }
    }

    /**
     * Column names for the GPS table, read by index in ExerciseOperation.
     */
    protected static class GPSEntry {
        static final String TABLE_NAME = "gps_entry";
        static final String COLUMN_ID = "id";
        static final String COLUMN_ACTIVITY_TYPE = "activity_type";
        static final String COLUMN_EMAIL = "email";
        static final String COLUMN_SPEED = "speed";
        static final String COLUMN_AVG_SPEED = "avg_speed";
        static final String COLUMN_DISTANCE = "distance";
        static final String COLUMN_CALORIE = "calorie";
        static final String COLUMN_CLIMBED = "climbed";
        static final String COLUMN_LOCATIONS = "locations";
        static final String COLUMN_SYNCED = "synced";

        /**
         * Index order read by getGPSEntityList: activity type is 0, synced is 8 and id is last at
         * 9.
         */
        public static String[] getColumns() {
            return new String[]{
                    COLUMN_ACTIVITY_TYPE,
                    COLUMN_EMAIL,
                    COLUMN_SPEED,
                    COLUMN_AVG_SPEED,
                    COLUMN_DISTANCE,
                    COLUMN_CALORIE,
                    COLUMN_CLIMBED,
                    COLUMN_LOCATIONS,
                    COLUMN_SYNCED,
                    COLUMN_ID
            };
        }
    }

    /**
     * Column names for the user table; email is the column ExerciseOperation uses to find a user.
     */
    protected static class UserEntry {
        static final String TABLE_NAME = "user_entry";
        static final String COLUMN_EMAIL = "email";
        static final String COLUMN_NAME = "name";
        static final String COLUMN_PHONE = "phone";
        static final String COLUMN_PASSWORD = "password";
        static final String COLUMN_MAJOR = "major";
        static final String COLUMN_CLASS = "class";
        static final String COLUMN_PIC_PATH = "pic_path";
        static final String COLUMN_GENDER = "gender";

        /**
         * Index order read by getUserEntityList: email is 0 and gender is last at 7.
         */
        public static String[] getColumns() {
            return new String[]{
                    COLUMN_EMAIL,
                    COLUMN_NAME,
                    COLUMN_PHONE,
                    COLUMN_PASSWORD,
                    COLUMN_MAJOR,
                    COLUMN_CLASS,
                    COLUMN_PIC_PATH,
                    COLUMN_GENDER
            };
        }
    }


}
