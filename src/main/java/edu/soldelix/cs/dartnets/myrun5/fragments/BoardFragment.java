/*
 * Shows a shared board of exercises fetched from a remote server and uploads the current user's
 * local exercises that are not yet on it. onCreate sets up the local exercise store, a Volley
 * request queue and a Firebase listener that keeps Constant.BASED_URL current. The Sync menu item
 * calls syncBoard, which marks pending local rows as boarded, uploads each one, then downloads the
 * board; onResume also downloads. A failed upload sets the row's boarded flag back to false, so
 * the next sync sends it again. isRunning is true while a download is pending, and both the Sync
 * item and onResume skip their work while it is set.
 */
package edu.soldelix.cs.dartnets.myrun5.fragments;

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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import edu.soldelix.cs.dartnets.myrun5.R;
import edu.soldelix.cs.dartnets.myrun5.adapters.HistoryBoardItemAdapter;
import edu.soldelix.cs.dartnets.myrun5.database.ExerciseOperation;
import edu.soldelix.cs.dartnets.myrun5.database.models.ExerciseEntity;
import edu.soldelix.cs.dartnets.myrun5.models.HistoryBoardModel;
import edu.soldelix.cs.dartnets.myrun5.utils.Connectivity;
import edu.soldelix.cs.dartnets.myrun5.utils.Constant;
import edu.soldelix.cs.dartnets.myrun5.utils.Preference;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardFragment extends Fragment{
	public static final String TAG = BoardFragment.class.getSimpleName();
	/**
	 * Id of the Sync item added in onCreateOptionsMenu and matched in onOptionsItemSelected.
	 */
	private final static int SYNC_ITEM_ID = 100;

	private HistoryBoardItemAdapter mAdapter;

	private ExerciseOperation exerciseOperation;
	private RequestQueue queue;
	private Preference preference;
	private DatabaseReference mDatabase;
	/**
	 * Set to true once a download is queued and back to false when its response or error arrives.
	 */
	private boolean isRunning = false;
	/**
	 * Kept so onDestroy can detach the same listener it registered.
	 */
	private ValueEventListener mBasedUrlListener;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		preference = new Preference(getContext());
		mDatabase = FirebaseDatabase.getInstance().getReference();
		exerciseOperation = new ExerciseOperation(getContext());

		// Instantiate the RequestQueue.
		if (getContext() != null) {
			// queue stays null without a context, and syncBoard and downloadExercisesUpdateUI then
			// return at once.
			queue = Volley.newRequestQueue(getContext());
		}
		// Only a non-empty value that differs replaces the URL, so a missing or empty node keeps
		// the current one. Requests read the static field when they are built, so a change affects
		// only later requests.
		mBasedUrlListener = mDatabase.child("based_url").addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				String url = dataSnapshot.getValue(String.class);
				if (url != null && !url.isEmpty() && !Constant.BASED_URL.equals(url)) {
					Constant.BASED_URL = url;
				}
			}

			@Override
			public void onCancelled(DatabaseError error) {
				// Failed to read value
				Log.w(TAG, "Failed to read based url.", error.toException());
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Added in code rather than from a menu resource; the id is what onOptionsItemSelected
		// checks.
		MenuItem item = menu.add(Menu.NONE, SYNC_ITEM_ID, Menu.NONE, "Sync");
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setIcon(R.drawable.ic_sync_white_24dp);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

			case SYNC_ITEM_ID:
				// While a download is pending, the tap is still consumed but does nothing.
				if (!isRunning) {
					syncBoard();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_fragment_list,container,false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view);
		mRecyclerView.setHasFixedSize(true);

		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
		mRecyclerView.setLayoutManager(mLayoutManager);

		if (getContext() != null) {
			mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		}
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		mAdapter = new HistoryBoardItemAdapter(true);
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * With no queue or no mobile or Wi-Fi connection it does nothing at all, not even the
	 * download. Otherwise it picks rows whose email matches the profile and whose boarded column
	 * is "0".
	 */
	private void syncBoard() {
		if (queue == null) return;

		if (!(Connectivity.isConnectedMobile(getContext()) || Connectivity.isConnectedWifi(getContext()))) return;

		List<ExerciseEntity> exerciseEntities =  exerciseOperation.getExerciseEntityList(
				"email=? and boarded=?",
				preference.getProfileEmail(),
				"0"
		);
		// Flags are saved before any request is sent, so a second sync started before the replies
		// arrive finds no rows to send twice; the upload callbacks clear the flag again on
		// failure.
		if (exerciseEntities.size() != 0) {
			for (ExerciseEntity exerciseEntity : exerciseEntities) {
				// update boarded
				exerciseEntity.setBoarded(true);
				exerciseOperation.insertExerciseEntity(exerciseEntity);
			}
			for (ExerciseEntity exerciseEntity : exerciseEntities) {
				uploadExercise(exerciseEntity);
			}
		}

		// Queued after the uploads, but Volley may run requests side by side, so the board can
		// come back before the new entries reach the server.
		downloadExercisesUpdateUI();
	}

	/**
	 * When anonymous posting is on, the email is sent as its hash. Duration and distance keep only
	 * the text before the first space, e.g. "30 mins" becomes "30" and "5.2 kms" becomes "5.2". If
	 * a JSONException occurs, the partly filled object is still posted.
	 */
	private void uploadExercise(final ExerciseEntity exerciseEntity) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (preference.isAnonymousPost()) {
				jsonObject.put("email", Constant.getEmailHash(exerciseEntity.getEmail()));
			} else {
				jsonObject.put("email", exerciseEntity.getEmail());
			}
			jsonObject.put("activity_type", exerciseEntity.getActivityType());
			jsonObject.put("activity_date", exerciseEntity.getDate());
			jsonObject.put("input_type", exerciseEntity.getEntryType());
			jsonObject.put("duration", exerciseEntity.getDuration().split(" ")[0]);
			jsonObject.put("distance", exerciseEntity.getDistance().split(" ")[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.BASED_URL + "/upload_exercise", jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Success needs a "result" of "success" in any case; any other reply
							// clears the boarded flag and saves the row, so the next sync retries
							// it.
							if (response.has("result") && response.getString("result").equalsIgnoreCase("success")) {
								// success
								// if the entry is synced, update firebase boarded.
								if (exerciseEntity.isSynced()) {
									// Only entries already synced have a Firebase copy under
									// user_<hash>/exercise_entries/<id> to flag. For the others
									// the local flag alone records the upload. The listener is
									// bound to the activity's lifecycle, so it is added only while
									// there is one; the flag is written either way.
									Task<Void> boardedWrite = mDatabase.child("user_" + Constant.getEmailHash(preference.getProfileEmail())).child("exercise_entries")
											.child(exerciseEntity.getId()).child("boarded").setValue(true);
									if (getActivity() != null) boardedWrite.addOnCompleteListener(
											getActivity(),
											new OnCompleteListener<Void>() {
												@Override
												public void onComplete(@NonNull Task<Void> task) {
													if (!task.isSuccessful() && task.getException() != null) {
														Log.e(TAG, "updateBoarded:failure", task.getException());
														Toast.makeText(getContext(), task.getException().getMessage(),
																Toast.LENGTH_SHORT).show();
													}
												}
											});
								}
							} else {
								// failed
								exerciseEntity.setBoarded(false);
								exerciseOperation.insertExerciseEntity(exerciseEntity);
							}
						} catch (JSONException e) {
							// A result that cannot be read is treated the same as a failure reply.
							e.printStackTrace();
							// failed
							exerciseEntity.setBoarded(false);
							exerciseOperation.insertExerciseEntity(exerciseEntity);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP errors also clear the flag, so the row is sent on the next sync.
				exerciseEntity.setBoarded(false);
				exerciseOperation.insertExerciseEntity(exerciseEntity);
				// Error, shown only while the screen is there
				if (error.getMessage() != null && getContext() != null) {
					Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		queue.add(jsonObjectRequest);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The board is refreshed each time the fragment resumes, unless a download is already
		// pending.
		if (!isRunning) {
			downloadExercisesUpdateUI();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the listener from onCreate so later URL changes no longer reach this destroyed
		// fragment.
		mDatabase.child("based_url").removeEventListener(mBasedUrlListener);
	}

	/**
	 * Each array element becomes one row: a title "input_type: activity_type", a line "distance
	 * kms, duration mins", the date and the email. Needs the same queue and connection as
	 * syncBoard, and returns quietly without them.
	 */
	private void downloadExercisesUpdateUI() {
		if (queue == null) return;

		if (!(Connectivity.isConnectedMobile(getContext()) || Connectivity.isConnectedWifi(getContext()))) return;

		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Constant.BASED_URL + "/get_exercises", (JSONArray) null,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						isRunning = false;
						// An empty array keeps the current rows instead of clearing the board.
						if (response.length() == 0) return;

						// The download replaces the whole list; the board is not merged with older
						// rows.
						mAdapter.clearItems();

						for (int i=0; i<response.length(); i++) {
							try {
								JSONObject jsonObject = response.getJSONObject(i);
								HistoryBoardModel boardModel = new HistoryBoardModel(jsonObject.getString("input_type") + ": " + jsonObject.getString("activity_type"),
										jsonObject.getString("distance") + " kms, " + jsonObject.getString("duration") + " mins",
										jsonObject.getString("activity_date"),
										jsonObject.getString("email")
								);
								mAdapter.addItem(boardModel);
							} catch (JSONException e) {
								// An element missing a key is skipped, and the rest are still
								// added.
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isRunning = false;
				// Error, shown only while the screen is there
				if (error.getMessage() != null && getContext() != null) {
					Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		queue.add(jsonArrayRequest);
		// Setting the flag after add is enough: Volley delivers callbacks on the main thread,
		// which is busy running this method, so no callback can clear it first.
		isRunning = true;
	}
}
