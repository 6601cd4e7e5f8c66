/*
 * Drives the History tab over the local exercise store and the reset cloud database. Entries are
 * inserted straight into the store, then the activity is launched and moved to page 1, where the
 * list shows one row per stored entry. Tapping a row opens the manual or map screen depending on
 * the entry type. The Sync menu item copies unsynced entries to the user's cloud node, and while
 * the list is showing, changes written to that node are merged back into the store.
 */
package edu.soldelix.cs.dartnets.myrun5;

import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.EMAIL;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.idle;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import edu.soldelix.cs.dartnets.myrun5.adapters.HistoryBoardItemAdapter;
import edu.soldelix.cs.dartnets.myrun5.database.ExerciseOperation;
import edu.soldelix.cs.dartnets.myrun5.database.models.ExerciseEntity;
import edu.soldelix.cs.dartnets.myrun5.database.models.GPSEntity;
import edu.soldelix.cs.dartnets.myrun5.fragments.HistoryFragment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Menu item id of the Sync action.
     */
    private static final int SYNC = 100;
    private ExerciseOperation store;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetCloud();
        store = new ExerciseOperation(AppTestSupport.context());
    }

    private ExerciseEntity storeEntry(String id, String entryType) {
        // Every entry shares the same user, activity, date, time, distance and duration, so rows
        // differ only by id and entry type.
        ExerciseEntity entity = entry(id, entryType);
        store.insertExerciseEntity(entity);
        return entity;
    }

    private static ExerciseEntity entry(String id, String entryType) {
        ExerciseEntity entity = new ExerciseEntity();
        entity.setId(id);
        entity.setEmail(EMAIL);
        entity.setEntryType(entryType);
        entity.setActivityType("Running");
        entity.setDate("2024-03-05");
        entity.setTime("07:05");
        entity.setDistance("5 kms");
        entity.setDuration("30 mins");
        return entity;
    }

    private static ActivityController<MainActivity> openHistory() {
        ActivityController<MainActivity> controller = AppTestSupport.launch();
        // Page 1 is the History tab; StartTest checks the page titles.
        AppTestSupport.showPage(controller.get(), 1);
        return controller;
    }

    private static HistoryBoardItemAdapter rows(MainActivity activity) {
        return (HistoryBoardItemAdapter) list(AppTestSupport.fragment(activity, HistoryFragment.class).getView()).getAdapter();
    }

    @Test
    public void listShowsTheEntriesOpensThemAndFollowsTheStore() {
        storeEntry("1", "Manual");
        storeEntry("2", "GPS");
        ActivityController<MainActivity> controller = openHistory();
        MainActivity activity = controller.get();
        HistoryBoardItemAdapter rows = rows(activity);
        assertEquals(2, rows.getItemCount());
        assertEquals("Manual: Running", rows.getItem(0).getTitle());
        assertEquals("5 kms, 30 mins", rows.getItem(0).getData());
        // The date row joins date and time with a space: "2024-03-05" and "07:05" give "2024-03-05
        // 07:05".
        assertEquals("2024-03-05 07:05", rows.getItem(0).getDate());

        RecyclerView view = list(AppTestSupport.fragment(activity, HistoryFragment.class).getView());
        // A Manual row opens ManualEntryActivity and a GPS row opens MapsActivity; both get the
        // entry id as db_id.
        AppTestSupport.tapRow(view, 0);
        Intent manual = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManualEntryActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals("1", manual.getStringExtra("db_id"));
        assertEquals("HistoryFragment", manual.getStringExtra("intent_from"));
        AppTestSupport.tapRow(view, 1);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("2", map.getStringExtra("db_id"));

        store.deleteExerciseEntity("1");
        // The list reloads on resume, so the deleted entry drops out and the GPS entry moves to
        // row 0.
        controller.pause().resume();
        idle();
        assertEquals(1, rows.getItemCount());
        assertEquals("GPS: Running", rows.getItem(0).getTitle());
    }

    @Test
    public void syncWritesUnsyncedEntriesOnce() {
        storeEntry("1", "GPS");
        // The GPS row uses the same id as the exercise row, so one Sync must write both tables.
        GPSEntity gps = new GPSEntity();
        gps.setId("1");
        gps.setEmail(EMAIL);
        gps.setLocationCoordinates("[]");
        store.insertGPSEntity(gps);
        MainActivity activity = openHistory().get();

        // The cloud values are asserted right after the click, with no wait, so the writes show up
        // at once.
        AppTestSupport.performMenuItem(activity, SYNC);
        String user = "user_" + AppTestSupport.hash();
        assertEquals("5 kms", AppTestSupport.cloudValue(user + "/exercise_entries/1/distance"));
        assertEquals("[]", AppTestSupport.cloudValue(user + "/gps_entries/1/locationCoordinates"));
        // Both local rows are flagged synced, which keeps them out of the next Sync.
        assertTrue(store.getExerciseEntityList(null).get(0).isSynced());
        assertTrue(store.getGPSEntityList(null).get(0).isSynced());

        // A one-element array lets the anonymous listener change a count that the test then reads.
        final int[] changes = {0};
        // A value listener is called once with the node's current value, so a count of one means
        // no later writes.
        AppTestSupport.userNode().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                changes[0]++;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        AppTestSupport.performMenuItem(activity, SYNC);
        assertEquals(1, changes[0]); // the first delivery only: nothing was written again
    }

    @Test
    public void syncOfflineShowsTheToastAndWritesNothing() {
        storeEntry("1", "Manual");
        MainActivity activity = openHistory().get();
        // Offline, Sync shows network_check_toast and leaves the cloud node absent and the local
        // entry unsynced.
        AppTestSupport.setOnline(false);
        AppTestSupport.performMenuItem(activity, SYNC);
        assertEquals(activity.getString(R.string.network_check_toast), ShadowToast.getTextOfLatestToast());
        assertNull(AppTestSupport.cloudValue("user_" + AppTestSupport.hash()));
        assertFalse(store.getExerciseEntityList(null).get(0).isSynced());
    }

    @Test
    public void mergeCopiesRemoteEntriesAndRemovesDeletedOnes() {
        ExerciseEntity edited = storeEntry("1", "Manual");
        edited.setBoarded(true);
        // Storing id 1 again updates the row in place, which the count of two below confirms.
        store.insertExerciseEntity(edited);
        ExerciseEntity deleted = storeEntry("2", "Manual");
        GPSEntity deletedGps = new GPSEntity();
        deletedGps.setId("2");
        deletedGps.setEmail(EMAIL);
        store.insertGPSEntity(deletedGps);
        ActivityController<MainActivity> controller = openHistory();
        MainActivity activity = controller.get();
        assertEquals(2, rows(activity).getItemCount());

        // Another device's changes arrive at once while the list shows: entry 1 edited there
        // without the board flag, entry 2 deleted, entries 3 (GPS) and 4 new.
        edited.setBoarded(false);
        edited.setDistance("7 kms");
        deleted.setDeleted(true);
        deletedGps.setDeleted(true);
        ExerciseEntity added = entry("3", "GPS");
        added.setBoarded(true);
        GPSEntity addedGps = new GPSEntity();
        addedGps.setId("3");
        addedGps.setEmail(EMAIL);
        addedGps.setLocationCoordinates("[]");
        ExerciseEntity other = entry("4", "Manual");
        Map<String, Object> entries = new HashMap<>();
        entries.put("1", edited);
        entries.put("2", deleted);
        entries.put("3", added);
        entries.put("4", other);
        Map<String, Object> gpsEntries = new HashMap<>();
        gpsEntries.put("2", deletedGps);
        gpsEntries.put("3", addedGps);
        Map<String, Object> user = new HashMap<>();
        user.put("exercise_entries", entries);
        user.put("gps_entries", gpsEntries);
        // The whole user node is replaced in one write, so the list's listener gets every change
        // in one delivery.
        AppTestSupport.userNode().setValue(user);
        // Runs the main looper so the delivery and the merge finish before the store is checked.
        idle();

        // Entry 1 takes the remote distance and is flagged synced, but keeps the local boarded
        // flag even though the remote copy has it false.
        ExerciseEntity merged = store.getExerciseEntityList("id=?", "1").get(0);
        assertEquals("7 kms", merged.getDistance());
        assertTrue(merged.isSynced());
        assertTrue(merged.isBoarded());
        // The deleted flag removes both local rows of entry 2 and does not store them.
        assertTrue(store.getExerciseEntityList("id=?", "2").isEmpty());
        assertTrue(store.getGPSEntityList("id=?", "2").isEmpty());
        // New entries keep the boarded flag that the remote copy carries.
        assertTrue(store.getExerciseEntityList("id=?", "3").get(0).isBoarded());
        assertTrue(store.getGPSEntityList("id=?", "3").get(0).isSynced());
        List<ExerciseEntity> stored = store.getExerciseEntityList("email=?", EMAIL);
        HistoryBoardItemAdapter rows = rows(activity);
        // Entries 1, 3 and 4 remain; the list shows them in the same order as the store.
        assertEquals(3, stored.size());
        assertEquals(3, rows.getItemCount());
        for (int i = 0; i < stored.size(); i++) {
            assertEquals(stored.get(i).getId(), rows.getItem(i).getId());
            assertEquals(stored.get(i).getDistance() + ", 30 mins", rows.getItem(i).getData());
        }

        // A closed screen stops listening: later changes are merged on the next visit.
        controller.pause().stop().destroy();
        AppTestSupport.userNode().child("exercise_entries/5").setValue(entry("5", "Manual"));
        idle();
        // Entry 5 is written after the activity is destroyed and is not merged into the store.
        assertTrue(store.getExerciseEntityList("id=?", "5").isEmpty());
    }
}
