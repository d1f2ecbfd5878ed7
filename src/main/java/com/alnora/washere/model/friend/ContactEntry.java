package com.alnora.washere.model.friend;

import org.json.JSONObject;

/**
 * A user (friend, request or search result) as the server sent it, with the icon its row shows.
 */
public class ContactEntry {
	private final JSONObject json;
	private int iconResId;

	public ContactEntry(JSONObject json, int iconResId) {
		this.json = json;
		this.iconResId = iconResId;
	}

	public JSONObject getJson() {
		return json;
	}

	public int getIconResId() {
		return iconResId;
	}

	/**
	 * Only the icon can change after creation; the server JSON stays as it arrived.
	 */
	public void setIcon(int iconResId) {
		this.iconResId = iconResId;
	}
}
