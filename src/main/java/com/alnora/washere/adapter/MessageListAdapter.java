/*
 * Shows a list of message JSON objects as chat-style rows whose bubble and text sit on alternating
 * sides. getView inflates or reuses a row, caches its child views in a DetailItemHolder kept as
 * the view's tag, sets the alignment from the row position, fills in the sender's first name and
 * the message text, and attaches a DeleteClickListener for that position. The item list is held as
 * passed in, so changes made to it elsewhere show after notifyDataSetChanged. Fonts come from one
 * FontProvider created with the adapter.
 */
package com.alnora.washere.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.washere.font.FontProvider;
import com.washere.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter extends BaseAdapter {

	/**
	 * Raw List whose elements must be JSONObject, because getItemAt casts each one.
	 */
	final List items;
	/**
	 * Overwritten by every getView call, so it holds only the item bound last.
	 */
	JSONObject currentItem;
	int tagId;
	Activity activity;
	ProgressDialog progressDialog;
	
	private FontProvider typefaces;
	
	/**
	 * 0 makes the next applyAlignment call align left and 1 right; the call flips it, but getView
	 * sets it from the position first.
	 */
	private int alignedLeft = 0;

	public MessageListAdapter(Activity activity, ArrayList data, int tagId) {
		typefaces = new FontProvider(activity);
		this.tagId = tagId;
		this.items = data;
		this.activity = activity;
	}
	
	/**
	 * Looks up the row's child views once so a recycled row needs no further findViewById calls.
	 */
	private DetailItemHolder createHolder(View view) {
		
		DetailItemHolder holder = new DetailItemHolder();

		holder.titleView = (TextView) view
			.findViewById(R.id.userName);
		holder.subtitleView = (TextView) view
			.findViewById(R.id.wasHereMessageTitle);
		holder.bodyView = (TextView) view.findViewById(R.id.txtMessage);
		holder.deleteButton = (ImageButton) view
			.findViewById(R.id.deleteMessageButton);
		
		holder.contentLayout = (LinearLayout) view
				.findViewById(R.id.content);
		holder.containerLayout = (LinearLayout) view
				.findViewById(R.id.contentWithBackground);
		holder.infoLayout = (LinearLayout) view
				.findViewById(R.id.userInfoLayout);

		return holder;
	}
	
	// Alternates successive rows between left and right alignment
	private void applyAlignment(DetailItemHolder holder) {
		
		// Both branches set the same background; they differ only in gravity and in which parent
		// edge the info block and delete button are pinned to.
		if(alignedLeft == 0) {
			holder.containerLayout.setBackgroundResource(R.drawable.incoming_message_bg);
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.containerLayout.getLayoutParams();
			lp.gravity = Gravity.LEFT;
			holder.containerLayout.setLayoutParams(lp);
			
			// align info
			RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams)holder.contentLayout.getLayoutParams();
			// The opposite rule is cleared before this one is added because a recycled row may
			// still carry it from an earlier binding, and RelativeLayout would then hold both.
			infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.contentLayout.setLayoutParams(infoParams);
			
			// align delete button
			RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams)holder.deleteButton.getLayoutParams();
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.deleteButton.setLayoutParams(deleteParams);

			LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams)holder.bodyView.getLayoutParams();
			bodyParams.gravity = Gravity.LEFT;
			holder.bodyView.setLayoutParams(bodyParams);
			
			LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)holder.titleView.getLayoutParams();
			titleParams.gravity = Gravity.LEFT;
			holder.titleView.setLayoutParams(titleParams);
			
			LinearLayout.LayoutParams subtitleParams = (LinearLayout.LayoutParams)holder.subtitleView.getLayoutParams();
			subtitleParams.gravity = Gravity.LEFT;
			holder.subtitleView.setLayoutParams(subtitleParams);
			
			// Flipped so a later call that does not go through getView would align the other way.
			alignedLeft = 1;
		} else {
			holder.containerLayout.setBackgroundResource(R.drawable.incoming_message_bg);
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.containerLayout.getLayoutParams();
			lp.gravity = Gravity.RIGHT;
			holder.containerLayout.setLayoutParams(lp);
			
			// align info
			RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams)holder.contentLayout.getLayoutParams();
			// Same clearing as the left branch, with the sides swapped.
			infoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			infoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.contentLayout.setLayoutParams(infoParams);

			// align delete button
			RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams)holder.deleteButton.getLayoutParams();
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.deleteButton.setLayoutParams(deleteParams);
			
			LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams)holder.bodyView.getLayoutParams();
			bodyParams.gravity = Gravity.RIGHT;
			holder.bodyView.setLayoutParams(bodyParams);
			
			LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)holder.titleView.getLayoutParams();
			titleParams.gravity = Gravity.RIGHT;
			holder.titleView.setLayoutParams(titleParams);
			
			LinearLayout.LayoutParams subtitleParams = (LinearLayout.LayoutParams)holder.subtitleView.getLayoutParams();
			subtitleParams.gravity = Gravity.RIGHT;
			holder.subtitleView.setLayoutParams(subtitleParams);
			
			alignedLeft = 0;

		}

	}

	public JSONObject getItemAt(int position) {
		// Returns null when there is no list; a position outside the list throws from List.get.
		return items != null ? (JSONObject)items.get(position) : null;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are removed.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentItem = getItemAt(position);
		DetailItemHolder holder;

		LayoutInflater inflater = (LayoutInflater) activity
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null convertView means there is no row to reuse: one is inflated, its holder built and
		// tagged, and the fonts set once, since recycled rows keep them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.messag_list_album_info_item, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
			
			holder.titleView.setTypeface(typefaces.getHeadingTypeface());
			holder.subtitleView.setTypeface(typefaces.getHeadingTypeface());
			
			holder.bodyView.setTypeface(typefaces.getBodyTypeface());

		} else {
			holder = (DetailItemHolder) convertView.getTag();
		}
		
		// Even positions give 0 and align left, odd positions give 1 and align right, e.g.
		// position 3 gives 3 % 2 = 1; setting it here makes the side depend only on the position,
		// not on the order rows are bound in.
		alignedLeft = position % 2;
		applyAlignment(holder);
		
		try {
			// A missing firstName or tagMessage throws a JSONException that is only printed; if
			// firstName is missing, the body text is not set and a recycled row keeps its old
			// text.
			holder.titleView.setText(currentItem.getString("firstName"));
			holder.bodyView.setText(currentItem.getString("tagMessage"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		   
		// A new listener per binding, so a recycled row's button acts on the position it now
		// shows.
		holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position));

		return convertView;
	}
}
