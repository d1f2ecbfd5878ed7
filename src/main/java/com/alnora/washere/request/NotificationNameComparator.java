/*
 * Orders notification entries by the firstName in their JSON using case-sensitive
 * String.compareTo, so Bob sorts before Alice only if Alice is written in lower case.
 */
package com.alnora.washere.request;

import com.alnora.washere.model.friend.ContactEntry;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONException;

class NotificationNameComparator implements
		Comparator<Map.Entry<String, ContactEntry>> {
	@Override
	public int compare(Map.Entry<String, ContactEntry> entry1,
			Map.Entry<String, ContactEntry> entry2) {
		int comparison = 0;
		try {
			comparison = (entry1.getValue().getJson())
					.getString("firstName")
					.compareTo(
							(entry2.getValue().getJson())
									.getString("firstName"));
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing firstName always returns -1, even with the arguments swapped.
			comparison = -1;

		}
		return comparison;
	}

}
