/*
 * Builds the input dialogs of the manual exercise entry screen, choosing one by the dialog id
 * passed to newInstance. Date and time pickers open at the current moment and report the picked
 * value as "yyyy-MM-dd" or "HH:mm". The number dialogs append a unit (" mins", " kms", " cals", "
 * bpm") and the comment dialog sends plain text. Each result goes to the host's
 * ManualEntryActivity.updateItem under the same id, so the fragment must be shown from that
 * activity, or the cast fails. Empty text is ignored, and an id outside 1 to 7 yields null.
 */
package edu.soldelix.cs.dartnets.myrun5.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import edu.soldelix.cs.dartnets.myrun5.ManualEntryActivity;
import edu.soldelix.cs.dartnets.myrun5.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomDialogFragment extends DialogFragment {
	/**
	 * Each fragment has its own formatters, which use the default locale.
	 */
	SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private static final String DIALOG_ID_KEY = "dialog_id";
	/**
	 * These ids both choose the dialog and tell updateItem which field the value belongs to.
	 */
	public static final int DIALOG_ID_MANUAL_INPUT_DATE = 1;
	public static final int DIALOG_ID_MANUAL_INPUT_TIME = 2;
	public static final int DIALOG_ID_MANUAL_INPUT_DURATION = 3;
	public static final int DIALOG_ID_MANUAL_INPUT_DISTANCE = 4;
	public static final int DIALOG_ID_MANUAL_INPUT_CALORIES = 5;
	public static final int DIALOG_ID_MANUAL_INPUT_HEARTBEAT = 6;
	public static final int DIALOG_ID_MANUAL_INPUT_COMMENT = 7;

	/**
	 * The id goes into the arguments bundle rather than a field, so the framework restores it when
	 * it recreates the fragment.
	 */
	public static CustomDialogFragment newInstance(int dialog_id) {
		CustomDialogFragment frag = new CustomDialogFragment();
		Bundle args = new Bundle();
		args.putInt(DIALOG_ID_KEY, dialog_id);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Requires creation through newInstance; otherwise getArguments returns null here.
		int dialog_id = getArguments().getInt(DIALOG_ID_KEY);
		// The same margin is applied to the left and right of every text field below.
		int margin = getResources().getDimensionPixelOffset(R.dimen.dialog_horizontal_margin);
		switch (dialog_id){
			case DIALOG_ID_MANUAL_INPUT_DATE:
				final Calendar now = Calendar.getInstance();
				int year = now.get(Calendar.YEAR);
				int month = now.get(Calendar.MONTH);
				int day = now.get(Calendar.DAY_OF_MONTH);
				return new DatePickerDialog(getContext(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,

							                      int monthOfYear, int dayOfMonth) {
								Calendar date = Calendar.getInstance();
								// The picker's month is zero-based, as Calendar.set expects, so
								// picking March gives 2 and formats as "-03-".
								date.set(year,monthOfYear,dayOfMonth);
								((ManualEntryActivity) getActivity()).updateItem(DIALOG_ID_MANUAL_INPUT_DATE, simpleDateFormat.format(date.getTime()));
							}
						},
						year,month,day);

			// No break statements are needed, since every case returns.
			case DIALOG_ID_MANUAL_INPUT_TIME:
				final Calendar sNow = Calendar.getInstance();
				int hour = sNow.get(Calendar.HOUR_OF_DAY);
				int minute = sNow.get(Calendar.MINUTE);
				return new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						Calendar date = Calendar.getInstance();
						// Only hour and minute are set on today's date; the date part never
						// matters because only "HH:mm" is formatted. The picker runs in 24-hour
						// mode.
						date.set(Calendar.HOUR_OF_DAY,hourOfDay);
						date.set(Calendar.MINUTE,minute);
						((ManualEntryActivity) getActivity()).updateItem(DIALOG_ID_MANUAL_INPUT_TIME, simpleTimeFormat.format(date.getTime()));
					}
				},hour,minute,true);
			case DIALOG_ID_MANUAL_INPUT_DURATION:
				final EditText textEntryView = new EditText(getContext());
				// Decimals are allowed, e.g. "30.5" is sent as "30.5 mins", and the upload later
				// takes the text before the space.
				textEntryView.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
				FrameLayout container = new FrameLayout(getContext());

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = margin;
				params.rightMargin = margin;
				textEntryView.setLayoutParams(params);
				container.addView(textEntryView);
				return new AlertDialog.Builder(getContext())
						.setTitle("Duration")
						.setView(container)
						.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// With an empty field, OK just closes the dialog and nothing is
								// updated.
								if (!TextUtils.isEmpty(textEntryView.getText())){
									((ManualEntryActivity) getActivity()).updateItem(DIALOG_ID_MANUAL_INPUT_DURATION,textEntryView.getText()+" mins");
								}

							}
						}).create();

			case DIALOG_ID_MANUAL_INPUT_DISTANCE:
				final EditText distanceEditText = new EditText(getContext());
				distanceEditText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
				FrameLayout distanceContainer = new FrameLayout(getContext());

				FrameLayout.LayoutParams distanceContainerLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				distanceContainerLayoutParams.leftMargin = margin;
				distanceContainerLayoutParams.rightMargin = margin;
				distanceEditText.setLayoutParams(distanceContainerLayoutParams);
				distanceContainer.addView(distanceEditText);
				return new AlertDialog.Builder(getContext())
						.setTitle("Distance")
						.setView(distanceContainer)
						.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Same rule for distance: an entry of "5" becomes "5 kms", and
								// nothing is sent when empty.
								if (!TextUtils.isEmpty(distanceEditText.getText())){
									((ManualEntryActivity) getActivity()).updateItem(DIALOG_ID_MANUAL_INPUT_DISTANCE,distanceEditText.getText()+" kms");
								}
							}
						}).create();

			case DIALOG_ID_MANUAL_INPUT_CALORIES:
				final EditText caloriesEditText = new EditText(getContext());
				// Calories and heartbeat accept whole numbers only, with no decimal flag.
				caloriesEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				FrameLayout caloriesContainer = new FrameLayout(getContext());

				FrameLayout.LayoutParams caloriesLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				caloriesLayoutParams.leftMargin = margin;
				caloriesLayoutParams.rightMargin = margin;
				caloriesEditText.setLayoutParams(caloriesLayoutParams);
				caloriesContainer.addView(caloriesEditText);
				return new AlertDialog.Builder(getContext())
						.setTitle("Calorie")
						.setView(caloriesContainer)
						.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!TextUtils.isEmpty(caloriesEditText.getText())){
									((ManualEntryActivity) getActivity()).updateItem(DIALOG_ID_MANUAL_INPUT_CALORIES,caloriesEditText.getText()+" cals");
								}
							}
						}).create();

			case DIALOG_ID_MANUAL_INPUT_HEARTBEAT:
				final EditText heartbeatEditText = new EditText(getContext());
				heartbeatEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				FrameLayout heartbeatContainer = new FrameLayout(getContext());

				FrameLayout.LayoutParams heartbeatLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				heartbeatLayoutParams.leftMargin = margin;
				heartbeatLayoutParams.rightMargin = margin;
				heartbeatEditText.setLayoutParams(heartbeatLayoutParams);
				heartbeatContainer.addView(heartbeatEditText);
				return new AlertDialog.Builder(getContext())
						.setTitle("Heartbeat")
						.setView(heartbeatContainer)
						.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!TextUtils.isEmpty(heartbeatEditText.getText())){
									((ManualEntryActivity) getActivity()).updateItem(DIALOG_ID_MANUAL_INPUT_HEARTBEAT,heartbeatEditText.getText()+" bpm");
								}
							}
						}).create();

			case DIALOG_ID_MANUAL_INPUT_COMMENT:
				final EditText commentEditText = new EditText(getContext());
				// The comment is passed without a suffix, as a plain string.
				commentEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				FrameLayout commentContainer = new FrameLayout(getContext());

				FrameLayout.LayoutParams commentLayoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				commentLayoutParams.leftMargin = margin;
				commentLayoutParams.rightMargin = margin;
				commentEditText.setLayoutParams(commentLayoutParams);
				commentContainer.addView(commentEditText);
				return new AlertDialog.Builder(getContext())
						.setTitle("Comment")
						.setView(commentContainer)
						.setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!TextUtils.isEmpty(commentEditText.getText())){
									((ManualEntryActivity) getActivity()).updateItem(DIALOG_ID_MANUAL_INPUT_COMMENT,commentEditText.getText().toString());
								}
							}
						}).create();

		}

		// Reached only for an id that matches none of the cases above.
		return null;
	}
}
