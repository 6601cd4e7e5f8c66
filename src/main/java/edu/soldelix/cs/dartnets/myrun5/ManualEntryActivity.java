/*
 * Shows one exercise entry as eight labelled rows in a list, either filled with defaults for a new
 * manual entry or loaded from the local store for an existing one, depending on the INTENT_FROM
 * extra. In add mode, tapping any row except the first opens an edit dialog, and updateItem writes
 * a new value back into the row. The single menu action then saves: storeEntity reads rows 0 to 7
 * by position into a new ExerciseEntity and inserts it through ExerciseOperation. In history mode
 * the same action deletes instead. An unsynced entry is removed locally at once; a synced one is
 * first flagged deleted in the Firebase Realtime Database and removed locally only after that
 * write succeeds. initialFields, setFields and storeEntity all depend on the same row order.
 */
package edu.soldelix.cs.dartnets.myrun5;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import edu.soldelix.cs.dartnets.myrun5.adapters.ManualEntryAdapter;
import edu.soldelix.cs.dartnets.myrun5.customview.customclicklistener.RecyclerTouchListener;
import edu.soldelix.cs.dartnets.myrun5.database.ExerciseOperation;
import edu.soldelix.cs.dartnets.myrun5.database.models.ExerciseEntity;
import edu.soldelix.cs.dartnets.myrun5.fragments.CustomDialogFragment;
import edu.soldelix.cs.dartnets.myrun5.models.ManualEntryModel;
import edu.soldelix.cs.dartnets.myrun5.utils.Connectivity;
import edu.soldelix.cs.dartnets.myrun5.utils.Constant;
import edu.soldelix.cs.dartnets.myrun5.utils.Preference;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ManualEntryActivity extends AppCompatActivity {

    public static final String TAG = ManualEntryActivity.class.getName();
    /**
     * Intent extra key whose value "StartFragment" selects add mode and "HistoryFragment" selects
     * view-and-delete mode. The extra must be present, because switching on a null String throws
     * NullPointerException.
     */
    public static final String INTENT_FROM = "intent_from";
    public static final String ACTIVITY_TYPE = "activity_type";
    /**
     * Intent extra key holding the stored entry's id, which setFields uses as the argument to the
     * "id=?" selection.
     */
    public static final String DB_ID = "db_id";
    private ExerciseOperation exerciseOperation;
    private DatabaseReference mDatabase;
    private RecyclerView mRecyclerView;
    private ManualEntryAdapter mAdapter;
    /**
     * Set only by setFields, so it stays null in add mode; the delete branch checks for that.
     */
    private ExerciseEntity entity;
    /**
     * Set to true by the Firebase completion callback after a successful remote delete, and
     * returned from the synced delete branch.
     */
    private boolean deleteResult = false;
    private Preference preference;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_list);

        preference = new Preference(this);
        this.exerciseOperation = new ExerciseOperation(this);
        // Root reference of the default Firebase database; deletes are written below it under
        // user_<email hash>/exercise_entries.
        mDatabase = FirebaseDatabase.getInstance().getReference();

        setupActionBar();

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new ManualEntryAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Picks how the rows are filled from the caller given in INTENT_FROM. Any other value
        // leaves the list empty.
        switch (getIntent().getExtras().getString(INTENT_FROM)) {
            case "StartFragment":
                initialFields();
                break;
            case "HistoryFragment":
                setFields(getIntent().getExtras().getString(DB_ID));
                break;
            default:
                break;
        }

    }

    /**
     * Initial Fields
     * <p>
     * This function will call only when user wants to add data
     */
    private void initialFields() {
        // Fixes the row order: positions 0 to 7 are Activity, Date, Time, Duration, Distance,
        // Calorie, Heartbeat and Comment. storeEntity reads rows by these positions, so reordering
        // them breaks saving. Date and Time default to the current moment, formatted as yyyy-MM-dd
        // and HH:mm in the default time zone.
        mAdapter.addItem(new ManualEntryModel("Activity", getIntent().getExtras().getString(ACTIVITY_TYPE)));
        mAdapter.addItem(new ManualEntryModel("Date", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime())));
        mAdapter.addItem(new ManualEntryModel("Time", new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime())));
        mAdapter.addItem(new ManualEntryModel("Duration", "0 mins"));
        mAdapter.addItem(new ManualEntryModel("Distance", "0 kms"));
        mAdapter.addItem(new ManualEntryModel("Calorie", "0 cals"));
        mAdapter.addItem(new ManualEntryModel("Heartbeat", "0 bpm"));
        mAdapter.addItem(new ManualEntryModel("Comment", ""));

        // The click listener is attached only in add mode, so rows loaded from history cannot be
        // edited.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Row 0 holds the activity type taken from the intent, so it is left read-only.
                if (position == 0) {
                    return;
                }
                // The row's title is passed as the dialog fragment's tag.
                displayDialog(position, mAdapter.getItem(position).getTitle());
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Set Fields
     * <p>
     * This function is called when an existing entry is opened from the history
     */

    private void setFields(String id) {

        // Assumes at least one stored row matches the id and takes the first match. Its fields
        // fill the rows in the same order that initialFields uses.
        entity = exerciseOperation.getExerciseEntityList("id=?", id).get(0);
        mAdapter.addItem(new ManualEntryModel("Activity", entity.getActivityType()));
        mAdapter.addItem(new ManualEntryModel("Date", entity.getDate()));
        mAdapter.addItem(new ManualEntryModel("Time", entity.getTime()));
        mAdapter.addItem(new ManualEntryModel("Duration", entity.getDuration()));
        mAdapter.addItem(new ManualEntryModel("Distance", entity.getDistance()));
        mAdapter.addItem(new ManualEntryModel("Calorie", entity.getCalorie()));
        mAdapter.addItem(new ManualEntryModel("Heartbeat", entity.getHeartbeat()));
        mAdapter.addItem(new ManualEntryModel("Comment", entity.getComment()));

    }

    /**
     * The switch has only a default case, so every position opens CustomDialogFragment.newInstance
     * with that position, shown under the row title as its tag.
     */
    public void displayDialog(int id, String title) {
        CustomDialogFragment dialog;

        switch (id) {
            default:
                dialog = CustomDialogFragment.newInstance(id);
                dialog.show(getSupportFragmentManager(), title);
                break;
        }

    }

    /**
     * Compares the new value without regard to case, so "0 MINS" against "0 mins" changes nothing.
     * Otherwise the value is stored lowercased (for example "45 Mins" becomes "45 mins"), and the
     * row is removed and re-added at the same index so the order is kept.
     */
    public void updateItem(int position, String data) {
        ManualEntryModel manualEntryModel = mAdapter.getItem(position);
        if (!data.equalsIgnoreCase(manualEntryModel.getData())) {
            mAdapter.removeItem(position);
            manualEntryModel.setData(data.toLowerCase());
            mAdapter.addItem(position, manualEntryModel);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Gives the one action item the title SAVE in add mode or DELETE in history mode.
        switch (getIntent().getExtras().getString(INTENT_FROM)) {
            case "StartFragment":
                menu.findItem(R.id.action_save).setTitle("SAVE");
                break;
            case "HistoryFragment":
                menu.findItem(R.id.action_save).setTitle("DELETE");
                break;
            default:
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                switch (getIntent().getExtras().getString(INTENT_FROM)) {
                    case "StartFragment":
                        // Inserts the rows as they stand, with no validation, and then closes the
                        // screen.
                        storeEntity();
                        finish();
                        return true;
                    case "HistoryFragment":
                        // A null entity means setFields never ran, so there is nothing to delete
                        // and the item is reported as not handled.
                        if (entity != null) {

                            // A synced entry also exists remotely, so the remote copy is flagged
                            // first and the local row is deleted only once that write succeeds.
                            // With neither a Wi-Fi nor a mobile connection, nothing is deleted and
                            // the screen stays open.
                            if (entity.isSynced()) {

                                if (Connectivity.isConnectedWifi(this) || Connectivity.isConnectedMobile(this)) {
                                    // Sets a "deleted" flag to true under
                                    // user_<Constant.getEmailHash of the profile
                                    // email>/exercise_entries/<id> rather than removing the remote
                                    // node.
                                    mDatabase.child("user_" + Constant.getEmailHash(preference.getProfileEmail())).child("exercise_entries")
                                            .child(entity.getId())
                                            .child("deleted")
                                            .setValue(true)
                                            .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        exerciseOperation.deleteExerciseEntity(entity.getId());
                                                        finish();
                                                        deleteResult = true;
                                                    } else {
                                                /*
                                                Firebase deleted failed
                                                 */
                                                        if (task.getException() != null) {
                                                            Log.e(TAG, "updateDeleted:failure", task.getException());
                                                            Toast.makeText(ManualEntryActivity.this, task.getException().getMessage(),
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                            });
                                }
                                return deleteResult;
                            } else {
                                // An unsynced entry exists only locally, so it is removed directly
                                // without any network call.
                                exerciseOperation.deleteExerciseEntity(entity.getId());
                                finish();
                                return true;
                            }
                        } else {
                            return false;
                        }
                    // An unknown mode breaks out of the inner switch and falls through to the
                    // outer default, which hands the item to the superclass.
                    default:
                        break;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Store Entity To SqlLite
     */
    private void storeEntity() {
        // Builds a new entity from the adapter rows by their fixed positions (0 = activity, 1 =
        // date, and so on up to 7 = comment) and tags it with the profile email.
        ExerciseEntity entityModel = new ExerciseEntity();
        entityModel.setActivityType(mAdapter.getItem(0).getData());
        entityModel.setEmail(preference.getProfileEmail());
        entityModel.setEntryType("Manual");
        // The id is the current epoch time in milliseconds, written as a decimal string.
        entityModel.setId(Calendar.getInstance().getTimeInMillis() + "");
        // Empty rows are skipped, so those fields keep whatever default ExerciseEntity holds.
        if (!TextUtils.isEmpty(mAdapter.getItem(1).getData()))
            entityModel.setDate(mAdapter.getItem(1).getData());
        if (!TextUtils.isEmpty(mAdapter.getItem(2).getData()))
            entityModel.setTime(mAdapter.getItem(2).getData());
        if (!TextUtils.isEmpty(mAdapter.getItem(3).getData()))
            entityModel.setDuration(mAdapter.getItem(3).getData());
        if (!TextUtils.isEmpty(mAdapter.getItem(4).getData()))
            entityModel.setDistance(mAdapter.getItem(4).getData());
        if (!TextUtils.isEmpty(mAdapter.getItem(5).getData()))
            entityModel.setCalorie(mAdapter.getItem(5).getData());
        if (!TextUtils.isEmpty(mAdapter.getItem(6).getData()))
            entityModel.setHeartbeat(mAdapter.getItem(6).getData());
        if (!TextUtils.isEmpty(mAdapter.getItem(7).getData()))
            entityModel.setComment(mAdapter.getItem(7).getData());
        exerciseOperation.insertExerciseEntity(entityModel);

    }
}
