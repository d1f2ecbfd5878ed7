/*
 * Shows one album photo's details: the signed-in user's shortened first name, headings in the
 * heading typeface, a message list, and back, home and delete buttons. onCreate runs first. It
 * reads the photo's JSON (imageInfo) and tag status from the arguments, builds the message adapter
 * with the photo's tagId and starts PhotoInfoLoadTask with that JSON. onCreateView then binds and
 * styles the views and attaches the adapter. Views, messages, progressDialog, infoJson and the
 * stream fields are package-visible, so the tasks and touch listener built with this fragment can
 * reach them. scaleBitmapInto fits a bitmap into a 175dp square.
 */
package com.alnora.washere.alert;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.alnora.washere.adapter.MessageListAdapter;
import com.alnora.washere.session.UserSession;
import com.alnora.washere.font.FontProvider;
import com.washere.R;

public class PhotoInfoFragment extends Fragment implements View.OnClickListener {
	
	FontProvider fontHelper; 
	/**
	 * The activity's support fragment manager, fetched once in onCreate and used by the home and
	 * back buttons to pop the back stack.
	 */
	android.support.v4.app.FragmentManager fragmentManager;
	InputStream inputStream = null;
	StringBuilder responseBuilder = null;
	private String userName;
	TextView locationView;
	TextView messageView;
	ScrollView scrollView;
	JSONObject infoJson = null;
	private String displayName;
	ArrayList messages;
	MessageListAdapter messageAdapter;
	ProgressDialog progressDialog;
	private String imageInfo;
	/**
	 * Read from the arguments and passed with imageInfo to DeletePhotoTask.
	 */
	String tagStatus;
	private TextView userNameView;
	private TextView wasHereHeadingView;
	private TextView locationHeadingView;
	ImageView pictureView;
	ImageButton deleteButton;
	private ImageButton backButton;
	private ImageButton homeButton;
	private ListView messagesListView;
	private Bundle arguments;
	
	private void applyTypefaces(){
		userNameView.setTypeface(fontHelper.getHeadingTypeface());
		wasHereHeadingView.setTypeface(fontHelper.getHeadingTypeface());
		locationView.setTypeface(fontHelper.getHeadingTypeface());
		locationHeadingView.setTypeface(fontHelper.getHeadingTypeface());
		messageView.setTypeface(fontHelper.getBodyTypeface());
	}
	
	/**
	 * Converts dp to pixels by multiplying by the screen density and rounding; at density 2.0,
	 * 175dp gives 350 pixels.
	 */
	private int scaleDp(int dp){
		float density = 0;
		density = getActivity()!= null ? getActivity().getResources().getDisplayMetrics().density : dp;
		return Math.round((float) dp * density);
	}
	
	private void bindViews(View view){
		userNameView = (TextView) view.findViewById(R.id.userNameOnPhotoInfoScreen);
		wasHereHeadingView = (TextView) view.findViewById(R.id.wasHereHeadingInfoScreen);
		locationView = (TextView) view.findViewById(R.id.locationETPhotoInfo);
		locationHeadingView = (TextView) view.findViewById(R.id.locationHeading);
		messageView = (TextView) view.findViewById(R.id.messagePhotoInfoScreen);
		locationView.setMovementMethod(new ScrollingMovementMethod());
		messageView.setMovementMethod(new ScrollingMovementMethod());
		pictureView = (ImageView) view.findViewById(R.id.picturePhotoInfoImageView);
		deleteButton = (ImageButton) view.findViewById(R.id.deletePhotoInAlbumPhotoInfo);
		homeButton = (ImageButton) view.findViewById(R.id.homeAlbumPhotoInfo);
		backButton = (ImageButton) view.findViewById(R.id.backToAlbumScreen);
		messagesListView = (ListView) view.findViewById(R.id.messagesAlbumInfo);
		scrollView = (ScrollView) view.findViewById(R.id.scrollForInfo);
	}
	
	/**
	 * Does nothing unless the view already shows a drawable. It uses the smaller of the two axis
	 * scales, so the longer side lands exactly on the 175dp bound. At density 2.0, a 1000x500
	 * bitmap gives xScale 0.35 and yScale 0.7, so the scale is 0.35 and the result is 350x175. The
	 * view's layout size is then set to those pixels, so its parent must give it
	 * FrameLayout.LayoutParams or the cast fails. The warning suppression covers the deprecated
	 * BitmapDrawable(Bitmap) constructor.
	 */
	@SuppressWarnings("deprecation")
	void scaleBitmapInto(ImageView imageView, Bitmap image){
		if (imageView.getDrawable()!=null){
			 // Scale the bitmap to fit a 175dp square, keeping its aspect ratio
			 int height = image.getHeight();
			 int width = image.getWidth();
			 int finalDimension = scaleDp(175);
			 Log.i("Test", "original width = " + Integer.toString(width));
			 Log.i("Test", "original height = " + Integer.toString(height));
			 Log.i("Test", "bounding = " + Integer.toString(finalDimension));

			 float xScale = (float) finalDimension / width;
			 float yScale = (float) finalDimension / height;
			 float scale = xScale <= yScale ? xScale : yScale;
			 Log.i("Test", "xScale = " + Float.toString(xScale));
			 Log.i("Test", "yScale = " + Float.toString(yScale));
			 Log.i("Test", "scale = " + Float.toString(scale));

			 Matrix matrix = new Matrix();
			 matrix.postScale(scale, scale);
			 // The filter flag smooths the scaled image, and the final size is read back from the
			 // new bitmap rather than computed.
			 Bitmap scaledBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
			 width = scaledBitmap.getWidth(); // re-use 
			 height = scaledBitmap.getHeight(); // re-use
			 BitmapDrawable result = new BitmapDrawable(scaledBitmap);
			 Log.i("Test", "scaled width = " + Integer.toString(width));
			 Log.i("Test", "scaled height = " + Integer.toString(height));
			 imageView.setImageDrawable(result);
			 
			 FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)imageView.getLayoutParams();

			 //Changes the height and width to the specified *pixels*
			 params.width = width;
			 params.height = height;
			 imageView.setLayoutParams(params);
			 Log.i("Test", "done");
		}
	}
	/**
	 * Locks the activity to portrait, binds and styles the views and wires the three buttons to
	 * onClick; displayName and messageAdapter already exist because onCreate runs before this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.album_photo_info, container, false);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		bindViews(view);
		applyTypefaces();
		// Delete starts hidden even though its click handler is attached.
		deleteButton.setVisibility(View.INVISIBLE);
		homeButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		userNameView.setText(displayName);
		messagesListView.setAdapter(messageAdapter);
		messagesListView.setOnTouchListener(new ScrollTouchListener(this));		 
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(fragmentManager == null){
			fragmentManager = getActivity().getSupportFragmentManager();
		}
		if(fontHelper == null){
			fontHelper = new FontProvider(getActivity());
		}
		if(messages == null){
			messages = new ArrayList();
		}
		userName = UserSession.session.getFirstName();
		// Names over 7 characters are cut to their first 5 plus "..", so a 9-character name shows
		// as 7 characters; names of up to 7 characters show whole.
		if (userName.length() > 7){
			displayName = userName.substring(0,5);
			displayName = displayName + "..";
		} else {
			displayName = UserSession.session.getFirstName();
		}
		// tagId stays 0 when either argument key is missing or imageInfo has no readable integer
		// tagId.
		int tagId = 0;
		arguments = getArguments();
		// Both keys must be present; otherwise imageInfo and tagStatus stay null and the load task
		// receives a null string.
		if(arguments != null && arguments.containsKey("imageInfo") && arguments.containsKey("tagStatus")){
			imageInfo = arguments.getString("imageInfo");
			try {
				tagId = new JSONObject(imageInfo).getInt("tagId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tagStatus = arguments.getString("tagStatus");
		}
		messageAdapter = new MessageListAdapter(getActivity(), messages, tagId);
		new PhotoInfoLoadTask(this).execute(new String[]{imageInfo});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeAlbumPhotoInfo:
			// popBackStack only queues a pop, so the count does not change during the loop and one
			// pop is queued per entry, emptying the back stack.
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
				fragmentManager.popBackStack();
			}
			break;
			
		case R.id.deletePhotoInAlbumPhotoInfo:
			new DeletePhotoTask(this).execute(new String[]{imageInfo, tagStatus});
			break;
			
		case R.id.backToAlbumScreen:
			// Pops a single entry, returning to the screen beneath this one.
			fragmentManager.popBackStack();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Drops view, adapter, dialog and data references so the fragment no longer holds them
		// after destruction.
		userNameView = null;
		wasHereHeadingView = null;
		locationView = null;
		locationHeadingView = null;
		messageView = null;
		pictureView = null;
		deleteButton = null;
		backButton = null;
		homeButton = null;
		messagesListView = null;
		messages = null;
		messageAdapter = null;
		progressDialog = null;
		imageInfo = null;
		tagStatus = null;
		infoJson = null;
		fontHelper = null;
		super.onDestroy();
	}
}
