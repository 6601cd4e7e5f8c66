/*
 * Inflates fragment_start and wires the Start button. On each click it reads both spinners, so the
 * current selection always counts. It picks the target screen by comparing the input spinner's
 * displayed text with literal strings.
 */
package edu.soldelix.cs.dartnets.myrun5.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import edu.soldelix.cs.dartnets.myrun5.ManualEntryActivity;
import edu.soldelix.cs.dartnets.myrun5.MapsActivity;
import edu.soldelix.cs.dartnets.myrun5.R;

/**
 * Start screen: the input type (Manual entry, GPS, Automatic) and the activity type pick the screen
 * that Start opens. Automatic leaves the activity type to detection.
 */
public class StartFragment extends Fragment {
    /**
     * Holds the simple class name, "StartFragment". It is sent as INTENT_FROM so the opened screen
     * can tell it was launched from here.
     */
    public static final String TAG = StartFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        final Spinner inputType = view.findViewById(R.id.spinner_input_type);
        final Spinner activityType = view.findViewById(R.id.spinner_activity_type);
        view.findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // A String switch needs an exact match with the displayed item text, so renaming
                // or translating the spinner entries changes which branch runs. Any other text,
                // such as "Automatic", goes to default.
                switch (inputType.getSelectedItem().toString()) {
                    case "Manual entry":
                        intent = new Intent(getContext(), ManualEntryActivity.class);
                        // The activity type is passed as the item's displayed text.
                        intent.putExtra(ManualEntryActivity.ACTIVITY_TYPE, activityType.getSelectedItem().toString());
                        break;
                    case "GPS":
                        intent = new Intent(getContext(), MapsActivity.class);
                        intent.putExtra(MapsActivity.ACTIVITY_TYPE, activityType.getSelectedItem().toString());
                        break;
                    default:
                        // Automatic opens MapsActivity with no ACTIVITY_TYPE extra.
                        intent = new Intent(getContext(), MapsActivity.class);
                        break;
                }
                // The same extra, under MapsActivity's key, is put on every intent, whichever
                // screen it opens.
                intent.putExtra(MapsActivity.INTENT_FROM, TAG);
                startActivity(intent);
            }
        });
        return view;
    }
}
