/*
 * Backs a chat-style list of messages held as JSONObjects, showing each sender's first name and
 * message text in a bubble. Rows are inflated once and reused through a MessageItemHolder kept in
 * the view tag. On every bind, applyAlignment moves the bubble and its texts to the left for even
 * positions and to the right for odd ones, so sides alternate. The texts are then filled from the
 * item's firstName and tagMessage keys.
 */
package com.alnora.washere.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.washere.font.FontProvider;
import com.washere.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListAdapter2 extends BaseAdapter {

	/**
	 * Expected to hold JSONObject items; getCount and getJsonItem treat null as an empty list.
	 */
	private final List items;
	private Context context;
	private int position = 0;
	/**
	 * Overwritten on every getView call, so it reflects only the row bound last.
	 */
	JSONObject currentItem;
	private FontProvider typefaceManager;

	/**
	 * The caller's list is kept by reference, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	public MessageListAdapter2(Context context,
			ArrayList sentOrReceivedMessages) {
		super();
		typefaceManager = new FontProvider(context);
		this.items = sentOrReceivedMessages;
		this.context = context;
	}

	/**
	 * Looks up each view once per inflated row; the holder is then reused for the life of that
	 * view.
	 */
	private MessageItemHolder createHolder(View inflatedParentLayoutView) {
		MessageItemHolder holder = new MessageItemHolder();
		holder.userNameView = (TextView) inflatedParentLayoutView
				.findViewById(R.id.userName);
		holder.titleView = (TextView) inflatedParentLayoutView
				.findViewById(R.id.wasHereMessageTitle);
		holder.messageView = (TextView) inflatedParentLayoutView
				.findViewById(R.id.txtMessage);
		holder.contentLayout = (LinearLayout) inflatedParentLayoutView
				.findViewById(R.id.content);
		holder.contentWithBackgroundLayout = (LinearLayout) inflatedParentLayoutView
				.findViewById(R.id.contentWithBackground);
		holder.userInfoLayout = (LinearLayout) inflatedParentLayoutView
				.findViewById(R.id.userInfoLayout);
		return holder;
	}

	/**
	 * Sets the bubble side by parity. Positions 0 and 1 are handled explicitly, and every later
	 * position follows the same rule, so 0, 2 and 4 go left while 1, 3 and 7 go right. Every
	 * branch uses the incoming_message_bg background, so only the gravities and the parent
	 * alignment differ.
	 */
	private void applyAlignment(MessageItemHolder holder, int position) {
		if (position == 0) {
			holder.contentWithBackgroundLayout
					.setBackgroundResource(R.drawable.incoming_message_bg);

			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.contentWithBackgroundLayout
					.getLayoutParams();
			para.gravity = Gravity.LEFT;
			holder.contentWithBackgroundLayout.setLayoutParams(para);

			// ALIGN_PARENT_RIGHT is cleared with 0 before ALIGN_PARENT_LEFT is added. A recycled
			// row may still carry the right rule from an odd position, and keeping both rules
			// would pin the content to both edges.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			holder.contentLayout.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageView
					.getLayoutParams();
			messageParams.gravity = Gravity.LEFT;
			holder.messageView.setLayoutParams(messageParams);
			LinearLayout.LayoutParams userNameParams = (LinearLayout.LayoutParams) holder.userNameView
					.getLayoutParams();
			userNameParams.gravity = Gravity.LEFT;
			holder.userNameView.setLayoutParams(userNameParams);
			LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.titleView
					.getLayoutParams();
			titleParams.gravity = Gravity.LEFT;
			holder.titleView.setLayoutParams(titleParams);
		} else if (position == 1) {
			holder.contentWithBackgroundLayout
					.setBackgroundResource(R.drawable.incoming_message_bg);

			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.contentWithBackgroundLayout
					.getLayoutParams();
			para.gravity = Gravity.RIGHT;
			holder.contentWithBackgroundLayout.setLayoutParams(para);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout
					.getLayoutParams();
			// Mirror of the left case: the left rule is cleared first so a row reused from an even
			// position does not keep it.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.contentLayout.setLayoutParams(layoutParams);

			LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageView
					.getLayoutParams();
			messageParams.gravity = Gravity.RIGHT;
			holder.messageView.setLayoutParams(messageParams);

			LinearLayout.LayoutParams userNameParams = (LinearLayout.LayoutParams) holder.userNameView
					.getLayoutParams();
			userNameParams.gravity = Gravity.RIGHT;
			holder.userNameView.setLayoutParams(userNameParams);

			LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.titleView
					.getLayoutParams();
			titleParams.gravity = Gravity.RIGHT;
			holder.titleView.setLayoutParams(titleParams);
		} else {
			// Past the first two rows, the side is decided by parity alone; for example, position
			// 6 goes left and position 9 goes right.
			if ((position % 2 == 0)) {
				holder.contentWithBackgroundLayout
						.setBackgroundResource(R.drawable.incoming_message_bg);

				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.contentWithBackgroundLayout
						.getLayoutParams();
				para.gravity = Gravity.LEFT;
				holder.contentWithBackgroundLayout.setLayoutParams(para);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout
						.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.contentLayout.setLayoutParams(layoutParams);

				LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageView
						.getLayoutParams();
				messageParams.gravity = Gravity.LEFT;
				holder.messageView.setLayoutParams(messageParams);
				LinearLayout.LayoutParams userNameParams = (LinearLayout.LayoutParams) holder.userNameView
						.getLayoutParams();
				userNameParams.gravity = Gravity.LEFT;
				holder.userNameView.setLayoutParams(userNameParams);
				LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.titleView
						.getLayoutParams();
				titleParams.gravity = Gravity.LEFT;
				holder.titleView.setLayoutParams(titleParams);
			} else {
				holder.contentWithBackgroundLayout
						.setBackgroundResource(R.drawable.incoming_message_bg);

				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.contentWithBackgroundLayout
						.getLayoutParams();
				para.gravity = Gravity.RIGHT;
				holder.contentWithBackgroundLayout.setLayoutParams(para);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentLayout
						.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.contentLayout.setLayoutParams(layoutParams);

				LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) holder.messageView
						.getLayoutParams();
				messageParams.gravity = Gravity.RIGHT;
				holder.messageView.setLayoutParams(messageParams);

				LinearLayout.LayoutParams userNameParams = (LinearLayout.LayoutParams) holder.userNameView
						.getLayoutParams();
				userNameParams.gravity = Gravity.RIGHT;
				holder.userNameView.setLayoutParams(userNameParams);

				LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.titleView
						.getLayoutParams();
				titleParams.gravity = Gravity.RIGHT;
				holder.titleView.setLayoutParams(titleParams);
			}
		}
	}

	@Override
	public int getCount() {
		// Returns zero for a null list, so the list shows no rows rather than failing.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getJsonItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay stable across insertions or removals.
		return position;
	}

	public JSONObject getJsonItem(int position) {
		return items != null ? (JSONObject) items.get(position) : null;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View inflatedParentLayoutView,
			ViewGroup parent) {
		MessageItemHolder holder;
		currentItem = getJsonItem(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated, gets its holder stored in its tag and has its typefaces set once;
		// a recycled row only retrieves its holder.
		if (inflatedParentLayoutView == null) {
			inflatedParentLayoutView = inflater.inflate(
					R.layout.message_list_in_info_item, null);

			holder = createHolder(inflatedParentLayoutView);
			inflatedParentLayoutView.setTag(holder);

			// The name and title use the heading typeface and the message uses the body typeface.
			// Recycled rows keep these, so they are not set again.
			holder.userNameView.setTypeface(typefaceManager.getHeadingTypeface());
			holder.titleView.setTypeface(typefaceManager.getHeadingTypeface());
			holder.messageView.setTypeface(typefaceManager.getBodyTypeface());
		} else {
			holder = (MessageItemHolder) inflatedParentLayoutView.getTag();
		}
		// Alignment must be reapplied on every bind because a recycled view keeps the layout
		// params of whatever position it last showed.
		applyAlignment(holder, position);

		try {
			// A missing firstName or tagMessage throws JSONException, which is printed. Any text
			// not yet set keeps the recycled row's old value.
			holder.userNameView.setText(currentItem.getString("firstName"));
			holder.messageView.setText(currentItem.getString("tagMessage"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return inflatedParentLayoutView;
	}
}
