package com.alnora.washere.alert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alnora.washere.session.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid adapter that shows headerCount empty placeholder rows, followed by one thumbnail per JSON
 * item.
 */
class AlertListAdapter extends BaseAdapter {
	final AlbumFragment host;

	/** The items to display. */
	private final List items;

	/** The application's context. */
	private final Context context;

	/** The imageHeight to be displayed. */
	private int imageHeight = 0;

	/** The number of table headers. */
	private int headerCount = 0;

	private int headerHeight = 0;

	/**
	 * We set the parameters for each image view once. They can be cached here. This avoids having to allocate memory
	 * for each grid view in getView(), which improves performance.
	 */
	private AbsListView.LayoutParams itemLayoutParams;

	// Animation
	Animation blinkAnimation;

	/**
	 * Fades from opaque to transparent and back, forever. One full blink takes 600 ms: 300 ms out
	 * and 300 ms back in.
	 */
	private Animation createBlinkAnimation() {
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(300);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}

	public AlertListAdapter(AlbumFragment host, Context c, List items) {
		this.host = host;
		this.items = items;
		// One animation instance is shared by every blinking view.
		blinkAnimation = createBlinkAnimation();
		context = c;
		itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public int getHeaderCount() {
		return headerCount;
	}

	/**
	 * Sets the imageHeight of images within the grid. The default is 0.
	 * 
	 * @param height
	 */
	public void setImageHeight(int height) {
		// An unchanged height returns early, which skips the relayout and the image loader resize.
		if (height == imageHeight) {
			return;
		}
		imageHeight = height;
		itemLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
		host.imageLoader.setImageSize(height);

		notifyDataSetChanged();
	}

	/**
	 * Sets the number of header rows shown above the items. The default is 0.
	 * 
	 * @param count
	 */
	public void setHeaderCount(int count) {
		headerCount = count;
	}

	public int getCount() {
		// With 3 headers and 10 items the count is 13.
		return getHeaderCount() == 0 ? 0 : items.size() + headerCount;
	}

	public Object getItem(int position) {
		// Header positions have no item, and the other positions shift by headerCount. With 2
		// headers, position 2 maps to items[0].
		return position < headerCount ? null : (JSONObject) items.get(position - headerCount);
	}

	public long getItemId(int position) {
		// Item ids are indexes into items, not grid positions.
		return position < headerCount ? 0 : position - headerCount;
	}

	@Override
	public int getItemViewType(int position) {

		// Type 1 is a header and 0 is an image. getViewTypeCount must stay 2 to match.
		return position < headerCount ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// URL-encodes a query parameter value
	private static String encodeQueryValue(String value) {
		// A null value becomes the literal text null in the query.
		if (value == null) {
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a standard Java charset, so this fallback is not expected to run.
			return value;
		}
	}

	// create a new ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;

		// Separate view types keep header views from being recycled into image rows, and the
		// reverse.
		if (position < headerCount) {
			if (convertView == null) {
				convertView = new View(context);
			}
			// Empty placeholder view for a header row
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					headerHeight));
			return convertView;

		} else {

			ImageView picturesView;
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				picturesView = new RecyclingImageView(context);
				picturesView.setScaleType(ImageView.ScaleType.FIT_XY);
				picturesView.setLayoutParams(itemLayoutParams);

			} else {
				// This cast holds because only type-0 views, which are always ImageViews, are
				// recycled into this branch.
				picturesView = (ImageView) convertView;
			}

			// Enforce the correct imageHeight setting. This occurs because in Adapter classes,
			// the view being recycled may have been used somewhere else. If the view's imageHeight
			// doesn't match the grid's, since we may be binding a cached bitmap during the getview,
			// and need the height to match.
			if (picturesView.getLayoutParams().height != imageHeight) {
				picturesView.setLayoutParams(itemLayoutParams);
			}

			String imagePath;
			try {
				// Email and password are URL-encoded here. The tag id, imagePath and deviceId are
				// appended as they are.
				imagePath = "https://backend.example/getThumbnailImage?tagId="
						+ ((JSONObject) items.get(position - headerCount)).getInt("tagId")
						+ "&imagePath="
						+ ((JSONObject) items.get(position - headerCount)).getString("imagePath")
						+ "&appId=YOUR_APP_ID&client=android&email=" + encodeQueryValue(UserSession.session.getEmail())
						+ "&password=" + encodeQueryValue(UserSession.session.getPassword()) + "&deviceId="
						+ UserSession.session.getDeviceId() + "&userType=user";
				

				// The animation is set or cleared on every bind so a recycled view does not keep
				// its previous item's blinking.
				if (((JSONObject) items.get(position - headerCount)).getInt("newMessageAlert") == 1) {
					picturesView.startAnimation(blinkAnimation);
				} else {
					picturesView.clearAnimation();
				}

				try {
					host.imageLoader.loadImage(imagePath, picturesView);
				} catch (NullPointerException e) {

				}

			} catch (JSONException e) {

				// A missing key skips both the animation update and the image load for this view.
				e.printStackTrace();
			}

			v = picturesView;
		}

		return v;
	}

	public boolean hasStableIds() {
		return true;
	}
}
