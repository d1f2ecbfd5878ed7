/*
 * Opens the detail screen for a tapped public tag: the tag's JSON and status "0" go into the
 * arguments of a new PhotoInfoFragment, which replaces the container content on the back stack. A
 * PublicTagInfoTask then starts with the same JSON and status.
 */
package com.alnora.washere.alert;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.washere.R;

import org.json.JSONObject;

class PublicItemClickListener implements OnItemClickListener {
	final AlbumFragment owner;

	PublicItemClickListener(AlbumFragment albumFragment) {
		owner = albumFragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Bundle valueHolder = new Bundle();
		// Uses the row id, not the position, as the index into publicTags, so it relies on the
		// adapter's ids matching list positions.
		valueHolder.putString("imageInfo", ((JSONObject)AlbumFragment.publicTags.get((int) id)).toString());
		// "0" marks a public tag; DeleteTagTask uses this status to pick publicTagMap.
		valueHolder.putString("tagStatus", "0");
		android.support.v4.app.FragmentTransaction fmTransaction = owner.getActivity().getSupportFragmentManager().beginTransaction();
		PhotoInfoFragment photoInfo = new PhotoInfoFragment();
		photoInfo.setArguments(valueHolder);
		fmTransaction.replace(R.id.fragment_container, photoInfo, "AlbumInfo");
		fmTransaction.addToBackStack(null);
		fmTransaction.commit();

		new PublicTagInfoTask(this, owner).execute(new String[]{((JSONObject)AlbumFragment.publicTags.get((int) id)).toString(), "0"});
	}
}
