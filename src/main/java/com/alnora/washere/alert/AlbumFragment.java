/*
 * Displays the user's private and public tags in two thumbnail grids and keeps them in step with
 * StartActivity's tag maps. onCreate() builds a thumbnail loader and replaces the shared static
 * lists and adapters. onCreateView() inflates the layout, binds the grids to those adapters, fills
 * the lists from the maps and attaches scroll, layout and item-click listeners, and onDataLoaded()
 * refills the lists whenever a tag load finishes. The lifecycle methods also drive the loader: its
 * work resumes in onResume(), is stopped and flushed in onPause(), and its cache is closed in
 * onDestroy().
 */
package com.alnora.washere.alert;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.font.FontProvider;
import com.alnora.washere.imageloader.ImageCache;
import com.alnora.washere.imageloader.ThumbnailLoader;
import com.alnora.washere.listener.TagListListener;
import com.washere.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shows public tags from StartActivity.publicTagMap and private ones from privateTagMap. Lists, adapters and
 * grids are static, so all listeners reach the latest instance's objects.
 */
public class AlbumFragment extends Fragment implements OnClickListener , TagListListener{
	
	/**
	 * Thumbnail edge and gap in pixels, read from dimension resources in onCreate(); the column
	 * layout listeners divide the grid width by their sum to find how many columns fit.
	 */
	int thumbSize;
	int thumbSpacing;
	private TextView privateHeading;
	private TextView publicHeading;
	/**
	 * Replaced by every onCreate() and nulled by onDestroy() once refCount reaches zero; the
	 * adapter wraps privateTags, so refilling that list and calling notifyDataSetChanged() updates
	 * the grid.
	 */
	public static AlertListAdapter privateAdapter;
	public static List privateTags;
	public static AlertListAdapter publicAdapter;
	public static List publicTags;
	/**
	 * Reassigned from each inflated layout in onCreateView(); the column layout listeners measure
	 * publicGrid's width.
	 */
	public static GridView privateGrid;
	public static GridView publicGrid;
	private ImageButton homeButton;
	/**
	 * Per-instance loader of thumbSize-pixel thumbnails; the scroll listeners pause and unpause
	 * it, and the lifecycle methods stop, flush and close its cache.
	 */
	ThumbnailLoader imageLoader;
	
	/**
	 * Incremented in onCreate() and decremented in onDestroy(), so it counts live instances.
	 */
	public static AtomicInteger refCount = new AtomicInteger();

	public static AtomicInteger getRefCount() {
		return refCount;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){
		
		// Relies on onCreate() having already created the lists and adapters.
		View albumView = inflater.inflate(R.layout.album, container, false);
		
		privateGrid = (GridView) albumView.findViewById(R.id.privateGrid);
		publicGrid = (GridView) albumView.findViewById(R.id.publicImageGrid);
		
		FontProvider fontHelper = new FontProvider(getActivity());
		
		publicHeading = (TextView) albumView.findViewById(R.id.publicGalleryHeading);
		publicHeading.setTypeface(fontHelper.getHeadingTypeface());
		
		privateHeading = (TextView) albumView.findViewById(R.id.privateGalleryHeading);
		privateHeading.setTypeface(fontHelper.getHeadingTypeface());
		
		homeButton = (ImageButton) albumView.findViewById(R.id.homeAlbumScreen);
		homeButton.setOnClickListener(this);
		
		privateGrid.setAdapter(privateAdapter);
		publicGrid.setAdapter(publicAdapter);
		
		// Clearing before adding makes the list mirror the map's current values, with no
		// duplicates left from an earlier fill; notifyDataSetChanged() then redraws the grid.
		privateTags.clear();
		privateTags.addAll(StartActivity.privateTagMap.values());
		privateAdapter.notifyDataSetChanged();
		
		publicTags.clear();
		publicTags.addAll(StartActivity.publicTagMap.values());
		publicAdapter.notifyDataSetChanged();
		
		publicGrid.setOnScrollListener(new PublicGridScrollListener(this));
		privateGrid.setOnScrollListener(new PrivateGridScrollListener(this));
		
		// Column sizing waits for a layout pass because a grid's width is 0 until it has been
		// measured.
		publicGrid.getViewTreeObserver().addOnGlobalLayoutListener(new PublicColumnLayoutListener(this));
		privateGrid.getViewTreeObserver().addOnGlobalLayoutListener(new PrivateColumnLayoutListener(this));
		
		// Each grid gets its own click listener, so the detail screen it opens knows whether the
		// tag came from the public or the private map.
		publicGrid.setOnItemClickListener(new PublicItemClickListener(this));
		privateGrid.setOnItemClickListener(new PrivateItemClickListener(this));
		
		return albumView;

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		thumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		thumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);


		ImageCache cacheParams = new ImageCache(getActivity(), "wasHereThumbs");
		cacheParams.setMemCacheSizePercent(0.25f);
		if (imageLoader == null) {
			imageLoader = new ThumbnailLoader(getActivity(), thumbSize);
		}
		
		imageLoader.setLoadingImage(R.drawable.male_profile);
		imageLoader.initCache(getActivity().getSupportFragmentManager(), cacheParams);
		// Replaces the static lists and adapters even while another instance is alive, so from
		// here on onDataLoaded() and every instance's listeners work on this instance's lists.
		privateTags = new ArrayList();
		privateAdapter = new AlertListAdapter(this, getActivity(), privateTags);
		publicTags = new ArrayList();
		publicAdapter = new AlertListAdapter(this, getActivity(), publicTags);
		refCount.getAndIncrement();
	}
	
	@Override
	public void onDataLoaded(boolean informUser) {
		// Throws NullPointerException if called after onDestroy() nulled the lists; that case is logged
		// and ignored.
		try {
			// Same refill as in onCreateView(), so a tag removed from a map, for example by
			// DeleteTagTask, disappears from its grid here.
			privateTags.clear();
			privateTags.addAll(StartActivity.privateTagMap.values());
			privateAdapter.notifyDataSetChanged();
			
			publicTags.clear();
			publicTags.addAll(StartActivity.publicTagMap.values());
			publicAdapter.notifyDataSetChanged();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Lets the loader run its tasks again after onPause() told them to exit early.
		imageLoader.setExitTasksEarly(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Clears any pause left by a fling scroll, asks running tasks to exit early and flushes
		// the cache; onResume() undoes the exit flag.
		imageLoader.setPauseWork(false);
		imageLoader.setExitTasksEarly(true);
		imageLoader.flushCache();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeAlbumScreen:
			android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
            // popBackStack() is asynchronous, so the count stays the same during the loop and one
            // pop is queued per entry; with 3 entries, 3 pops are queued, emptying the stack
            // before the home screen replaces this fragment.
            for (int entry = 0; entry < fm.getBackStackEntryCount() ; entry++) {
                  fm.popBackStack();
            }
			android.support.v4.app.FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			AlertManager home = new AlertManager();
			// The home screen is added without addToBackStack(), so Back does not return to the
			// album from it.
			fTransaction.replace(R.id.fragment_container, home, "HOmeScreen");
			fTransaction.commit();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		refCount.getAndDecrement();
		// The statics are nulled once no instance is left, so any later callback finds them null.
		imageLoader.closeCache();
		// The loader belongs to this instance, so its cache is closed even when other instances
		// still use the statics; the early return below keeps their lists and adapters.
		imageLoader = null;
		if (refCount.get() > 0) {
			return;
		}
		privateTags = null;
		privateAdapter = null;
		publicTags = null;
		publicAdapter = null;
	}
}
