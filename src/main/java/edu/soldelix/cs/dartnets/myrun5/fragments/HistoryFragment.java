/*
 * Shows the signed-in user's exercise history as a list and keeps the local store in step with a
 * Firebase Realtime Database node named from a hash of the profile email. In onCreate, a value
 * listener merges remote exercise and GPS entries into the local store, adding or updating live
 * ones and removing those flagged deleted, and then rebuilds the list. onDestroy detaches that
 * listener. The Sync menu item pushes each local row still marked unsynced to the same node and
 * marks it synced once its write succeeds. Tapping a row opens the manual-entry screen or the map
 * screen for that row's id, and onResume rebuilds the list from the local store.
 */
package edu.soldelix.cs.dartnets.myrun5.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import edu.soldelix.cs.dartnets.myrun5.ManualEntryActivity;
import edu.soldelix.cs.dartnets.myrun5.MapsActivity;
import edu.soldelix.cs.dartnets.myrun5.R;
import edu.soldelix.cs.dartnets.myrun5.adapters.HistoryBoardItemAdapter;
import edu.soldelix.cs.dartnets.myrun5.customview.customclicklistener.RecyclerTouchListener;
import edu.soldelix.cs.dartnets.myrun5.database.ExerciseOperation;
import edu.soldelix.cs.dartnets.myrun5.database.models.ExerciseEntity;
import edu.soldelix.cs.dartnets.myrun5.database.models.GPSEntity;
import edu.soldelix.cs.dartnets.myrun5.models.HistoryBoardModel;
import edu.soldelix.cs.dartnets.myrun5.utils.Connectivity;
import edu.soldelix.cs.dartnets.myrun5.utils.Constant;
import edu.soldelix.cs.dartnets.myrun5.utils.Preference;

import java.util.List;

/**
 * Registration and removal of the remote listener each rebuild the node path from the current
 * profile email, so they point at the same node only while that email stays unchanged between
 * onCreate and onDestroy.
 */
public class HistoryFragment extends Fragment {

    public static final String TAG = "HistoryFragment";
    /**
     * Id given to the Sync item in onCreateOptionsMenu and matched in onOptionsItemSelected; it
     * only has to differ from the other item ids in the same menu.
     */
    private static final int SYNC_ITEM_ID = 100;
    /**
     * Created in onViewCreated; updateHistory writes into it from both onResume and the remote
     * listener.
     */
    private HistoryBoardItemAdapter mAdapter;

    private Preference preference;
    /**
     * Local store access; its queries take a selection string with ? placeholders followed by the
     * arguments in the same order.
     */
    private ExerciseOperation exerciseOperation;
    private DatabaseReference mDatabase;
    /**
     * Kept so onDestroy can detach this exact listener instance.
     */
    private ValueEventListener mUserListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked for this fragment and the Sync
        // item would not appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        preference = new Preference(getContext());
        exerciseOperation = new ExerciseOperation(getContext());
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The listener stays attached until onDestroy and fires once at registration and again on
        // every change under this user's node. Each call re-merges all remote exercise and GPS
        // entries into the local store.
        mUserListener = mDatabase.child("user_" + Constant.getEmailHash(preference.getProfileEmail()))
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each child under exercise_entries is converted to an ExerciseEntity;
                        // children that convert to null are skipped.
                        for (DataSnapshot snapshot : dataSnapshot.child("exercise_entries").getChildren()) {
                            ExerciseEntity exerciseEntity = snapshot.getValue(ExerciseEntity.class);
                            if (exerciseEntity != null) {
                                // A live remote entry is upserted locally, matched on both id and
                                // email.
                                if (!exerciseEntity.isDeleted()) {
                                    List<ExerciseEntity> results = exerciseOperation.getExerciseEntityList("id=? and email=?", exerciseEntity.getId(), exerciseEntity.getEmail());
                                    ExerciseEntity exerciseEntityNew;
                                    // A new local row copies the remote boarded flag, while an
                                    // existing row only moves from not boarded to boarded, never
                                    // back; for example, local true with remote false stays true.
                                    if (results.size() == 0) {
                                        exerciseEntityNew = new ExerciseEntity();
                                        exerciseEntityNew.setBoarded(exerciseEntity.isBoarded());
                                    } else {
                                        exerciseEntityNew = results.get(0);
                                        if (exerciseEntity.isBoarded() && !exerciseEntityNew.isBoarded()) {
                                            exerciseEntityNew.setBoarded(true);
                                        }
                                    }
                                    // The row now matches the remote copy, so marking it synced
                                    // keeps syncRecords from pushing it back up.
                                    exerciseEntityNew.setSynced(true);
                                    exerciseEntityNew.setId(exerciseEntity.getId());
                                    exerciseEntityNew.setActivityType(exerciseEntity.getActivityType());
                                    exerciseEntityNew.setCalorie(exerciseEntity.getCalorie());
                                    exerciseEntityNew.setComment(exerciseEntity.getComment());
                                    exerciseEntityNew.setDate(exerciseEntity.getDate());
                                    exerciseEntityNew.setDistance(exerciseEntity.getDistance());
                                    exerciseEntityNew.setDuration(exerciseEntity.getDuration());
                                    exerciseEntityNew.setEmail(exerciseEntity.getEmail());
                                    exerciseEntityNew.setEntryType(exerciseEntity.getEntryType());
                                    exerciseEntityNew.setHeartbeat(exerciseEntity.getHeartbeat());
                                    exerciseEntityNew.setTime(exerciseEntity.getTime());
                                    // The same insert call is used whether the row is freshly
                                    // built or was loaded from the store.
                                    exerciseOperation.insertExerciseEntity(exerciseEntityNew);
                                } else {
                                    // A remote entry flagged deleted removes the matching local
                                    // row; if no local row exists, nothing happens.
                                    List<ExerciseEntity> results = exerciseOperation.getExerciseEntityList("id=? and email=?", exerciseEntity.getId(), exerciseEntity.getEmail());
                                    if (results.size() != 0) {
                                        exerciseOperation.deleteExerciseEntity(results.get(0).getId());
                                    }
                                }
                            }
                        }
                        // GPS entries follow the same upsert-or-delete pattern keyed on id and
                        // email, without the boarded handling.
                        for (DataSnapshot snapshot : dataSnapshot.child("gps_entries").getChildren()) {
                            GPSEntity gpsEntity = snapshot.getValue(GPSEntity.class);
                            if (gpsEntity != null) {
                                if (!gpsEntity.isDeleted()) {
                                    List<GPSEntity> results = exerciseOperation.getGPSEntityList("id=? and email=?", gpsEntity.getId(), gpsEntity.getEmail());
                                    GPSEntity gpsEntityNew;
                                    if (results.size() == 0) {
                                        gpsEntityNew = new GPSEntity();
                                    } else {
                                        gpsEntityNew = results.get(0);
                                    }

                                    gpsEntityNew.setSynced(true);
                                    gpsEntityNew.setActivityType(gpsEntity.getActivityType());
                                    gpsEntityNew.setAvgSpeed(gpsEntity.getAvgSpeed());
                                    gpsEntityNew.setCalorie(gpsEntity.getCalorie());
                                    gpsEntityNew.setClimbed(gpsEntity.getClimbed());
                                    gpsEntityNew.setDistance(gpsEntity.getDistance());
                                    gpsEntityNew.setEmail(gpsEntity.getEmail());
                                    gpsEntityNew.setId(gpsEntity.getId());
                                    gpsEntityNew.setLocationCoordinates(gpsEntity.getLocationCoordinates());
                                    gpsEntityNew.setSpeed(gpsEntity.getSpeed());
                                    exerciseOperation.insertGPSEntity(gpsEntityNew);
                                } else {
                                    List<GPSEntity> results = exerciseOperation.getGPSEntityList("id=? and email=?", gpsEntity.getId(), gpsEntity.getEmail());
                                    if (results.size() != 0) {
                                        exerciseOperation.deleteGPSEntity(results.get(0).getId());
                                    }
                                }
                            }
                        }
                        // Runs after both loops so the list reflects the fully merged local state.
                        updateHistory();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Failed to read value
                        Log.w(TAG, "Failed to read exercise entries.", error.toException());
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recomputes the same user path used at registration to remove the listener.
        mDatabase.child("user_" + Constant.getEmailHash(preference.getProfileEmail())).removeEventListener(mUserListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item shows in the action bar if there is room, otherwise in the overflow menu.
        MenuItem item = menu.add(Menu.NONE, SYNC_ITEM_ID, Menu.NONE, "Sync");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setIcon(R.drawable.ic_sync_white_24dp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SYNC_ITEM_ID) {
            syncRecords();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void syncRecords() {
        // With neither Wi-Fi nor mobile data connected, only a toast is shown and nothing is sent.
        if (!Connectivity.isConnectedWifi(getContext()) && !Connectivity.isConnectedMobile(getContext())) {
            Toast.makeText(getContext(), R.string.network_check_toast, Toast.LENGTH_SHORT).show();
        } else {
            // synced=0 selects rows not yet pushed; rows only become synced in the write callbacks
            // below or through the remote merge.
            List<ExerciseEntity> results = exerciseOperation.getExerciseEntityList("email=? and synced=?", preference.getProfileEmail(), "0");
            // Unsynced GPS entries are pushed too, even when every exercise entry is already
            // synced, so a GPS write that failed earlier is tried again.
            if (results.size() != 0) {
                for (ExerciseEntity entry : results) {
                    writeExerciseEntity(entry);
                }
            }
            List<GPSEntity> gpsResults = exerciseOperation.getGPSEntityList("email=? and synced=?", preference.getProfileEmail(), "0");
            if (gpsResults.size() != 0) {
                for (GPSEntity entry : gpsResults) {
                    writeGPSEntity(entry);
                }
            }
        }
    }

    private void writeExerciseEntity(final ExerciseEntity exerciseEntity) {
        // Writes to user_<hash>/exercise_entries/<id>, replacing that whole child; the completion
        // listener is scoped to the activity and is not called after the activity stops.
        mDatabase.child("user_" + Constant.getEmailHash(preference.getProfileEmail())).child("exercise_entries")
                .child(exerciseEntity.getId()).setValue(exerciseEntity).addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On success the row is marked synced and stored again; on failure it keeps
                // synced=0, so the next Sync tries it again. A successful write also changes the
                // node and so fires onDataChange, which merges it back.
                if (task.isSuccessful()) {
                    exerciseEntity.setSynced(true);
                    exerciseOperation.insertExerciseEntity(exerciseEntity);
                } else {
                    if (task.getException() != null) {
                        Log.w(TAG, task.getException().getMessage());
                    }
                }
            }
        });
    }

    /**
     * Same write-then-mark flow as writeExerciseEntity, under gps_entries.
     */
    private void writeGPSEntity(final GPSEntity gpsEntityModel) {
        mDatabase.child("user_" + Constant.getEmailHash(preference.getProfileEmail())).child("gps_entries")
                .child(gpsEntityModel.getId()).setValue(gpsEntityModel).addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    gpsEntityModel.setSynced(true);
                    exerciseOperation.insertGPSEntity(gpsEntityModel);
                } else {
                    if (task.getException() != null) {
                        Log.w(TAG, task.getException().getMessage());
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.activity_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The divider needs a context; without one the list is shown without dividers.
        if (getContext() != null)
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // specify an mAdapter
        mAdapter = new HistoryBoardItemAdapter(false);

        mRecyclerView.setAdapter(mAdapter);

        // click listeners
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // An entry type of "manual", in any letter case, opens the manual-entry screen;
                // every other type opens the map screen.
                if (mAdapter.getItem(position).getEntryType().equalsIgnoreCase("manual")) {
                    Intent manualEntry = new Intent(getContext(), ManualEntryActivity.class);
                    // The row's database id selects the record to show, and TAG as INTENT_FROM
                    // tells the target screen that history opened it.
                    manualEntry.putExtra(ManualEntryActivity.DB_ID, mAdapter.getItem(position).getId());
                    manualEntry.putExtra(ManualEntryActivity.INTENT_FROM, TAG);
                    startActivity(manualEntry);
                } else {
                    Intent mapEntry = new Intent(getContext(), MapsActivity.class);
                    mapEntry.putExtra(MapsActivity.DB_ID, mAdapter.getItem(position).getId());
                    mapEntry.putExtra(MapsActivity.INTENT_FROM, TAG);
                    startActivity(mapEntry);
                }
            }

            // Long presses are accepted but do nothing.
            @Override
            public void onLongClick(View view, int position) {
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here shows changes made in the screens opened from this list once the user
        // returns.
        updateHistory();
    }

    private void updateHistory() {
        // Only rows whose email matches the current profile email are listed.
        List<ExerciseEntity> results = exerciseOperation.getExerciseEntityList("email=?", preference.getProfileEmail());
        // The list is cleared and rebuilt each time, so edits and deletions show up along with
        // new rows.
        mAdapter.clearItems();
        for (ExerciseEntity entity : results) {
            // Each row gets a title of entry type and activity, for example "manual: Running",
            // then "distance, duration" and "date time", plus the entry type and id used by the
            // click handler.
            mAdapter.addItem(new HistoryBoardModel(entity.getEntryType() + ": " +
                    entity.getActivityType(), entity.getDistance() + ", " +
                    entity.getDuration(), entity.getDate() + " " + entity.getTime(), entity.getEntryType(), entity.getId()));
        }
    }
}
