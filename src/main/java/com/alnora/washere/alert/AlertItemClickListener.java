/*
 * Handles taps on the alert list by looking up the tapped alert in the static
 * AlertsFragment.alerts list at the tapped position. If the alert's readFlag is 0, it starts a
 * background task that reports the alert read, passing its tagId and position. Whatever the read
 * state, it then shows a title-less dialog with the alert's userName and location, styled with
 * FontProvider typefaces, which DismissDialogListener2 closes from its OK button.
 */
package com.alnora.washere.alert;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.washere.font.FontProvider;
import com.washere.R;

import org.json.JSONException;
import org.json.JSONObject;

class AlertItemClickListener implements OnItemClickListener {
	final AlertsFragment fragment;

	AlertItemClickListener(AlertsFragment fragment) {
		this.fragment = fragment;
	}

	private void showAlertInfo(JSONObject selectedObject, int position) {

		FontProvider fp = new FontProvider(fragment.getActivity());

		final Dialog dialog = new Dialog(fragment.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_for_alert_info);

		TextView titleAlertInfo = (TextView) dialog.findViewById(R.id.titleAlertInfo);
		titleAlertInfo.setTypeface(fp.getHeadingTypeface());

		TextView friendName = (TextView) dialog.findViewById(R.id.friendNameAlertInfo);
		friendName.setTypeface(fp.getBodyTypeface());

		TextView locationAlertInfo = (TextView) dialog.findViewById(R.id.locationAlertInfo);
		locationAlertInfo.setTypeface(fp.getBodyTypeface());

		// If either key is missing, the dialog still opens with whatever text was set before the
		// exception.
		try {
			friendName.setText(selectedObject.getString("userName"));
			locationAlertInfo.setText("Location: " + selectedObject.getString("location"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
		buttonOk.setTypeface(fp.getHeadingTypeface());
		buttonOk.setOnClickListener(new DismissDialogListener2(this, dialog));
		// Outside touches are ignored, so the OK button is the dialog's own way to close it.
		dialog.setCanceledOnTouchOutside(false);

		// Removes the default dialog window background so only the inflated layout draws.
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// The position indexes alerts directly, so that list must be in the order the list view
		// shows.
		JSONObject alert = (JSONObject) AlertsFragment.alerts.get(position);

		try {
			if (alert.getInt("readFlag") == 0) {

				// Stays -1 if the alert has no tagId, and the task is still started with that
				// value.
				int tagId = -1;
				try {
					tagId = alert.getInt("tagId");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Order matters: ReadAlertTask reads index 0 as tagId and index 1 as the list
				// position to update.
				new AlertClickReadTask(this, fragment).execute(new Integer[] { tagId, position });
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showAlertInfo(alert, position);

	}
}
