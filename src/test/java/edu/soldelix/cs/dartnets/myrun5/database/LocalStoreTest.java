/*
 * Robolectric tests for the local SQLite store behind ExerciseOperation, run against a simulated
 * Android context. Before each test, setUp builds a new store. Each test then writes entities made
 * by three small factories and reads them back through list queries that take an SQL selection and
 * its arguments, or null for every row. Together the tests pin down the keys used for upserts,
 * LIKE matching on delete, cursor closing, wiping the tables when the stored schema version
 * differs, and the email hash format.
 */
package edu.soldelix.cs.dartnets.myrun5.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import edu.soldelix.cs.dartnets.myrun5.database.models.ExerciseEntity;
import edu.soldelix.cs.dartnets.myrun5.database.models.GPSEntity;
import edu.soldelix.cs.dartnets.myrun5.database.models.UserEntity;
import edu.soldelix.cs.dartnets.myrun5.utils.Constant;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private Context context;
    private ExerciseOperation store;

    @Before
    public void setUp() {
        // Robolectric's application context; the store and, in the version test, a separate
        // ExerciseDBHandler are both opened on it.
        context = RuntimeEnvironment.getApplication();
        store = new ExerciseOperation(context);
    }

    /**
     * The factories set only the fields the assertions compare and leave every other field at the
     * entity's default.
     */
    private static ExerciseEntity exercise(String id, String email, String activityType) {
        ExerciseEntity entity = new ExerciseEntity();
        entity.setId(id);
        entity.setEmail(email);
        entity.setActivityType(activityType);
        return entity;
    }

    private static GPSEntity gps(String id, String email, String distance) {
        GPSEntity entity = new GPSEntity();
        entity.setId(id);
        entity.setEmail(email);
        entity.setDistance(distance);
        return entity;
    }

    private static UserEntity user(String email, String name, int gender) {
        UserEntity entity = new UserEntity();
        entity.setEmail(email);
        entity.setName(name);
        entity.setGender(gender);
        return entity;
    }

    @Test
    public void listsOfAnEmptyStoreAreEmpty() {
        // These lists are expected to be empty from the start, so each test relies on beginning
        // with no rows.
        assertTrue(store.getExerciseEntityList(null).isEmpty());
        assertTrue(store.getGPSEntityList("id=?", "1").isEmpty());
        assertTrue(store.getUserEntityList(null).isEmpty());
    }

    @Test
    public void exerciseAndGpsUpsertsAreKeyedOnIdAndEmail() {
        store.insertExerciseEntity(exercise("1", "a@x.com", "Running"));
        store.insertExerciseEntity(exercise("1", "a@x.com", "Walking"));
        store.insertExerciseEntity(exercise("1", "b@x.com", "Hiking"));
        assertEquals(2, store.getExerciseEntityList(null).size());
        assertEquals("Walking", store.getExerciseEntityList("id=? and email=?", "1", "a@x.com").get(0).getActivityType());

        store.insertGPSEntity(gps("1", "a@x.com", "10"));
        store.insertGPSEntity(gps("1", "a@x.com", "20"));
        store.insertGPSEntity(gps("1", "b@x.com", "30"));
        assertEquals(2, store.getGPSEntityList(null).size());
        assertEquals("20", store.getGPSEntityList("email=?", "a@x.com").get(0).getDistance());
    }

    @Test
    public void userUpsertIsKeyedOnEmailAndGenderMinusOneLeavesARowAlone() {
        store.insertUserEntity(user("a@x.com", "Ann", 1));
        store.insertUserEntity(user("a@x.com", "Changed", -1));
        assertEquals("Ann", store.getUserEntityList("email=?", "a@x.com").get(0).getName());
        store.insertUserEntity(user("a@x.com", "Anna", 0));
        assertEquals("Anna", store.getUserEntityList("email=?", "a@x.com").get(0).getName());
        assertEquals(0, store.getUserEntityList("email=?", "a@x.com").get(0).getGender());
        store.insertUserEntity(user("b@x.com", "Bob", -1));
        assertEquals(2, store.getUserEntityList(null).size());
    }

    @Test
    public void upsertsAndListsCloseTheirCursors() {
        // Ten rounds of each upsert and list make any cursor left open pile up.
        for (int i = 0; i < 10; i++) {
            store.insertExerciseEntity(exercise("1", "a@x.com", "Running"));
            store.getExerciseEntityList(null);
            store.insertGPSEntity(gps("1", "a@x.com", "1"));
            store.getGPSEntityList(null);
            store.insertUserEntity(user("a@x.com", "Ann", 1));
            store.getUserEntityList(null);
        }
        // A cursor left open is reported once its window is collected.
        for (int i = 0; i < 5; i++) {
            // The collector and finalizers run in several passes because one pass is not bound to
            // finalize every unclosed window.
            System.gc();
            System.runFinalization();
        }
        // Only CloseGuard reports that mention CursorWindow fail the test; other leak reports are
        // ignored.
        for (Throwable error : ShadowCloseGuard.getErrors()) {
            assertFalse(error.getMessage(), error.getMessage().contains("CursorWindow"));
        }
    }

    @Test
    public void deletesMatchWithLike() {
        // Worked case: deleting "12" removes both id-12 rows whatever their email, leaving only
        // "13". Then "1_" removes "13", because _ matches any single character in LIKE.
        store.insertExerciseEntity(exercise("12", "a@x.com", "Running"));
        store.insertExerciseEntity(exercise("12", "b@x.com", "Running"));
        store.insertExerciseEntity(exercise("13", "a@x.com", "Running"));
        store.deleteExerciseEntity("12");
        assertEquals(1, store.getExerciseEntityList(null).size());
        store.deleteExerciseEntity("1_");
        assertTrue(store.getExerciseEntityList(null).isEmpty());

        store.insertGPSEntity(gps("5", "a@x.com", "1"));
        store.deleteGPSEntity("5");
        assertTrue(store.getGPSEntityList(null).isEmpty());

        store.insertUserEntity(user("a@x.com", "Ann", 1));
        store.deleteUserEntity("A@X.COM");
        assertTrue(store.getUserEntityList(null).isEmpty());
    }

    @Test
    public void aStoredVersionThatDiffersWipesTheTables() {
        store.insertExerciseEntity(exercise("1", "a@x.com", "Running"));
        store.insertGPSEntity(gps("1", "a@x.com", "1"));
        store.insertUserEntity(user("a@x.com", "Ann", 1));
        // Setting a different version through a separate handler makes the store's next access
        // expect all three tables to be wiped.
        SQLiteDatabase db = new ExerciseDBHandler(context).getWritableDatabase();
        db.setVersion(2);
        db.close();

        assertTrue(store.getExerciseEntityList(null).isEmpty());
        assertTrue(store.getGPSEntityList(null).isEmpty());
        assertTrue(store.getUserEntityList(null).isEmpty());
    }

    @Test
    public void emailHashIsTheFullMd5InHex() {
        // Expects all 32 lowercase hex digits of the 128-bit MD5 digest, with nothing cut off.
        assertEquals("55502f40dc8b7c769880b10874abc9d0", Constant.getEmailHash("test@example.com"));
    }
}
