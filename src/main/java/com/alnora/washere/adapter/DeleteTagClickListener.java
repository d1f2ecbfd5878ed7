/*
 * Starts a TagDeleteTask for its alert row, passing the alert's tagId and the row position; a
 * missing tagId sends 0.
 */
package com.alnora.washere.adapter;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteTagClickListener implements View.OnClickListener {

	private final int position;
	final AlertsAdapter adapter;

	DeleteTagClickListener(AlertsAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		JSONObject jObject = (JSONObject) adapter.alerts.get(position);
		int tagId = 0;
		try {
			tagId = jObject.getInt("tagId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new TagDeleteTask(this, adapter).execute(tagId, position);
	}

}
