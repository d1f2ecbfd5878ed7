/*
 * Supplies the grid with thumbnail cells built from a JSON array of tags, preceded by blank header
 * cells. Until setHeaderCount gets a nonzero value, getCount returns 0, so the grid stays empty;
 * LayoutWidthListener sets the header count and item height once the grid width is known. Header
 * positions get plain spacer views. Later positions map to tagArray[position - headerCount], and
 * their thumbnail URL is handed to the markers' image loader.
 */
package com.alnora.washere.activity;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alnora.washere.alert.RecyclingImageView;
import com.alnora.washere.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TagThumbnailAdapter extends BaseAdapter {

	final ListOfMultipleMarkers markers;

	private final JSONArray tagArray;
	private final Context context;
	private AbsListView.LayoutParams layoutParams;

	private int itemHeight = 0;
	private int headerCount = 0;
	private int headerHeight = 0;

	public TagThumbnailAdapter(ListOfMultipleMarkers markers, Context context, JSONArray tagArray) {
		this.markers = markers;
		this.tagArray = tagArray;
		this.context = context;
		layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 marks header spacers and type 0 image cells, so the list recycles each kind only
		// into its own kind.
		return (position < headerCount) ? 1 : 0;
	}

	public int getHeaderCount() {
		return headerCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		View currentView;
		ImageView imageView;
		if (position < headerCount) {

			currentView = (convertView == null) ? new View(context) : convertView;

			// headerHeight starts at 0 and nothing in this class changes it, so spacer rows get
			// zero height.
			currentView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		} else {
			if (convertView == null) {
				imageView = new RecyclingImageView(context);
				currentView = imageView;
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(layoutParams);
			} else {
				imageView = (ImageView) convertView;
				currentView = imageView;
			}
			// Views recycled from before setItemHeight may carry an old height, so they get the
			// current layoutParams.
			if (imageView.getLayoutParams().height != itemHeight)
				imageView.setLayoutParams(layoutParams);
			try {
				String appId = "YOUR_APP_ID";
				String client = "android";
				String userType = "user";
				String email = Uri.encode(UserSession.session.getEmail());
				String password = Uri.encode(UserSession.session.getPassword());
				String deviceId = UserSession.session.getDeviceId();

				String url = "https://tags-service.example/" + "getThumbnailImage";
				// The query carries the tag id, image path and session values; only email and
				// password are URI-encoded, and the rest are inserted as they are.
				url += "?tagId=" + getTagJson(position).getInt("tagId") + "&imagePath=" + getTagJson(position).getString("imagePath") + "&appId=" + appId + "&client=" + client
						+ "&email=" + email + "&password=" + password + "&deviceId=" + deviceId + "&userType=" + userType;
				try {
					markers.imageLoader.loadImage(url, imageView);
				} catch (NullPointerException e) {
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new listener per bind captures this position, so a click opens the tag now shown
			// in the recycled view.
			imageView.setOnClickListener(new ThumbnailClickListener(this, position));
		}
		return currentView;
	}

	public JSONObject getTagJson(int position) {
		JSONObject jsonObject = null;
		try {
			// Header positions give a negative index, so get throws; the exception is logged and
			// null is returned.
			jsonObject = (JSONObject) tagArray.get(position - headerCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (position >= headerCount) ? jsonObject : null;
	}

	public void setItemHeight(int height) {
		// Returns early when the height is unchanged, so layout params are not rebuilt and the
		// grid is not refreshed.
		if (height == itemHeight)
			return;
		itemHeight = height;
		layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
		// The new height also goes to the image loader as its image size.
		markers.imageLoader.setImageSize(itemHeight);
		notifyDataSetChanged();
	}

	public void setHeaderCount(int headerCount) {
		this.headerCount = headerCount;
	}

	@Override
	public int getCount() {
		// For example, 10 tags with 4 headers give 14 positions.
		return (getHeaderCount() == 0) ? 0 : tagArray.length() + headerCount;
	}

	@Override
	public Object getItem(int position) {
		return getTagJson(position);
	}

	@Override
	public long getItemId(int position) {
		// Tags use their tagArray index as id, and every header returns 0.
		return position < headerCount ? 0 : position - headerCount;
	}

}
