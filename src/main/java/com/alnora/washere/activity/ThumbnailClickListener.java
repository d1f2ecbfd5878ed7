/*
 * Opens the Info screen for the tag at a fixed grid position. It passes the tag's first name, id
 * and image path from the adapter's JSON as intent extras.
 */
package com.alnora.washere.activity;

import android.content.Intent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class ThumbnailClickListener implements View.OnClickListener {
	final TagThumbnailAdapter adapter;

	private final int position;

	ThumbnailClickListener(TagThumbnailAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		try {
			JSONObject jsonObject = adapter.getTagJson(position);

			// The intent is stored on the markers' intent field. A missing key throws
			// JSONException before startActivity, so the error is logged and no screen opens.
			adapter.markers.intent = new Intent(adapter.markers.getApplicationContext(), Info.class);
			adapter.markers.intent.putExtra("friendName", jsonObject.getString("firstName"));
			adapter.markers.intent.putExtra("tagId", jsonObject.getInt("tagId"));
			adapter.markers.intent.putExtra("imagePath", jsonObject.getString("imagePath"));
			adapter.markers.startActivity(adapter.markers.intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
