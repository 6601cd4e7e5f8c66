/*
 * Drives ManualEntryActivity, opened either from the Start tab as a new entry or from History as
 * an existing one. A new entry is shown as eight rows (activity type, date, time, duration,
 * distance, calories, heart rate, comment), edited through dialogs and saved with the action_save
 * item. Opened from History, the rows are read only and the same menu item deletes the entry,
 * flagging the cloud copy first when the entry is synced. Each test resets the cloud and uses the
 * same local store as the app.
 */
package edu.soldelix.cs.dartnets.myrun5;

import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.EMAIL;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.cloudValue;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.idle;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.list;
import static edu.soldelix.cs.dartnets.myrun5.AppTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import edu.soldelix.cs.dartnets.myrun5.adapters.ManualEntryAdapter;
import edu.soldelix.cs.dartnets.myrun5.database.ExerciseOperation;
import edu.soldelix.cs.dartnets.myrun5.database.models.ExerciseEntity;
import edu.soldelix.cs.dartnets.myrun5.fragments.HistoryFragment;

/**
 * The tall screen qualifier gives the list room to lay out all eight rows, so taps can reach the
 * last one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ManualEntryTest {
    private ExerciseOperation store;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetCloud();
        store = new ExerciseOperation(AppTestSupport.context());
    }

    /** Start tab, Manual entry with Running: the screen the app opens. */
    private ManualEntryActivity openFromStart() {
        // Spinner index 0 selects Manual entry and Running, per the comment above.
        MainActivity main = AppTestSupport.launch().get();
        ((Spinner) main.findViewById(R.id.spinner_input_type)).setSelection(0);
        ((Spinner) main.findViewById(R.id.spinner_activity_type)).setSelection(0);
        main.findViewById(R.id.button_start).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The screen is built from the intent that the Start button produced, so it gets the same
        // extras the app would pass.
        ManualEntryActivity activity = Robolectric.buildActivity(ManualEntryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String row(ManualEntryActivity activity, int position) {
        return ((ManualEntryAdapter) list(activity.getWindow().getDecorView()).getAdapter()).getItem(position).getData();
    }

    private static Dialog tap(ManualEntryActivity activity, int position) {
        // The shadow's dialog record is cleared first, so a null result means that this tap opened
        // no dialog.
        ShadowDialog.reset();
        tapRow(list(activity.getWindow().getDecorView()), position);
        return ShadowDialog.getLatestDialog();
    }

    private static void answer(ManualEntryActivity activity, int position, String text) {
        AlertDialog dialog = (AlertDialog) tap(activity, position);
        // Types into the dialog's single text field and confirms, then runs the looper so the row
        // text updates.
        AppTestSupport.findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void editWritesEachValueWithItsUnit() {
        ManualEntryActivity activity = openFromStart();
        RecyclerView rows = list(activity.getWindow().getDecorView());
        // A new Running entry starts with duration "0 mins" and an empty comment row.
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals("Running", row(activity, 0));
        assertEquals("0 mins", row(activity, 3));
        assertEquals("", row(activity, 7));

        // The activity type row opens no dialog.
        assertNull(tap(activity, 0));

        DatePickerDialog date = (DatePickerDialog) tap(activity, 1);
        // DatePickerDialog months start at zero, so month 2 is March and the row reads
        // "2024-03-05".
        date.updateDate(2024, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) tap(activity, 2);
        // Hour 7 and minute 5 are padded to "07:05".
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        answer(activity, 3, "30");
        answer(activity, 4, "5.2");
        answer(activity, 5, "300");
        answer(activity, 6, "120");
        answer(activity, 7, "Morning Run");

        assertEquals("2024-03-05", row(activity, 1));
        assertEquals("07:05", row(activity, 2));
        assertEquals("30 mins", row(activity, 3));
        assertEquals("5.2 kms", row(activity, 4));
        assertEquals("300 cals", row(activity, 5));
        assertEquals("120 bpm", row(activity, 6));
        // The comment row stores the text in lower case: "Morning Run" becomes "morning run".
        assertEquals("morning run", row(activity, 7));

        // An empty answer keeps the value.
        answer(activity, 3, "");
        assertEquals("30 mins", row(activity, 3));
    }

    @Test
    public void saveStoresTheEntryAndHistoryListsIt() {
        ManualEntryActivity activity = openFromStart();
        answer(activity, 3, "45");
        // On a new entry the action_save item is titled SAVE; from History it reads DELETE.
        assertEquals("SAVE", AppTestSupport.menu(activity).findItem(R.id.action_save).getTitle());
        AppTestSupport.performMenuItem(activity, R.id.action_save);
        assertTrue(activity.isFinishing());

        List<ExerciseEntity> saved = store.getExerciseEntityList("email=?", EMAIL);
        assertEquals(1, saved.size());
        assertEquals("Manual", saved.get(0).getEntryType());
        assertEquals("Running", saved.get(0).getActivityType());
        assertEquals("45 mins", saved.get(0).getDuration());
        // The distance row was never answered, so it is saved as "0 kms"; a new entry starts
        // unsynced.
        assertEquals("0 kms", saved.get(0).getDistance());
        assertFalse(saved.get(0).isSynced());

        // A fresh MainActivity reads the store, so its History list shows the saved entry.
        MainActivity main = AppTestSupport.launch().get();
        RecyclerView history = list(AppTestSupport.fragment(main, HistoryFragment.class).getView());
        assertEquals(1, history.getAdapter().getItemCount());
    }

    private ManualEntryActivity openFromHistory(boolean synced) {
        ExerciseEntity entity = new ExerciseEntity();
        entity.setId("1700000000000");
        entity.setEmail(EMAIL);
        entity.setEntryType("Manual");
        entity.setActivityType("Hiking");
        entity.setDuration("60 mins");
        entity.setSynced(synced);
        store.insertExerciseEntity(entity);
        // Synced entries also get a cloud copy, so deleting one can flag it there.
        if (synced) {
            AppTestSupport.userNode().child("exercise_entries").child(entity.getId()).setValue(entity);
        }
        Intent intent = new Intent(AppTestSupport.context(), ManualEntryActivity.class)
                .putExtra("db_id", entity.getId()).putExtra("intent_from", "HistoryFragment");
        ManualEntryActivity activity = Robolectric.buildActivity(ManualEntryActivity.class, intent).setup().get();
        idle();
        assertEquals("Hiking", row(activity, 0));
        assertEquals("60 mins", row(activity, 3));
        assertEquals("DELETE", AppTestSupport.menu(activity).findItem(R.id.action_save).getTitle());
        return activity;
    }

    @Test
    public void deleteRemovesAnUnsyncedEntryAtOnce() {
        ManualEntryActivity activity = openFromHistory(false);
        // Rows opened from History are not editable.
        assertNull(tap(activity, 3));
        AppTestSupport.performMenuItem(activity, R.id.action_save);
        // An unsynced entry has no cloud copy, so delete removes the local row and finishes at
        // once.
        assertTrue(activity.isFinishing());
        assertTrue(store.getExerciseEntityList(null).isEmpty());
    }

    @Test
    public void deleteFlagsASyncedEntryInTheCloudFirst() {
        ManualEntryActivity activity = openFromHistory(true);
        AppTestSupport.performMenuItem(activity, R.id.action_save);
        // The cloud copy is flagged deleted, then the local row is removed and the screen
        // finishes.
        assertEquals(true, cloudValue("user_" + AppTestSupport.hash() + "/exercise_entries/1700000000000/deleted"));
        assertTrue(activity.isFinishing());
        assertTrue(store.getExerciseEntityList(null).isEmpty());
    }

    @Test
    public void deleteOfflineDoesNothing() {
        ManualEntryActivity activity = openFromHistory(true);
        AppTestSupport.setOnline(false);
        AppTestSupport.performMenuItem(activity, R.id.action_save);
        // Offline, delete does nothing: the screen stays, the local row is kept and the cloud copy
        // still has deleted set to false.
        assertFalse(activity.isFinishing());
        assertEquals(1, store.getExerciseEntityList(null).size());
        assertEquals(false, cloudValue("user_" + AppTestSupport.hash() + "/exercise_entries/1700000000000/deleted"));
    }
}
