/*
 * Shows the markers that share one map point as a grid of thumbnails. The markers arrive as a JSON
 * array string in the "markersInJSON" extra and are handed to a TagThumbnailAdapter. A
 * ThumbnailLoader, given a placeholder image and an ImageCache that may use 25% of memory, is
 * attached through the fragment manager before the adapter is set. Scroll and global-layout
 * listeners receive this activity.
 */
package com.alnora.washere.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageButton;

import com.alnora.washere.imageloader.ImageCache;
import com.alnora.washere.imageloader.ThumbnailLoader;
import com.washere.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ListOfMultipleMarkers extends android.support.v4.app.FragmentActivity
{

    int             thumbnailSize;
    GridView        grid;
    int             thumbnailSpacing;
    ThumbnailLoader imageLoader;
    /**
     * Static and public, so other classes can reach the adapter of the most recently created grid;
     * each onCreate replaces it.
     */
    public static TagThumbnailAdapter markerAdapter;
    Intent intent;
    long                timestamp = 0;
    private JSONArray markersJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiple_images_on_same_point);

        grid = (GridView) findViewById(R.id.multipleImageGrid);
        ImageButton homeButton = (ImageButton) findViewById(R.id.homeMultipleImageScreen);
        homeButton.setOnClickListener(new FinishClickListener(this));
        // The thumbnail size and spacing come from dimension resources in pixels; the loader is
        // created with the size.
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        ImageCache imageCache = new ImageCache(this, "wasHereThumbs");
        imageCache.setMemCacheSizePercent(0.25f);
        if(imageLoader == null)
        {
            imageLoader = new ThumbnailLoader(this, thumbnailSize);
        }
        imageLoader.setLoadingImage(R.drawable.male_profile);
        imageLoader.initCache(getSupportFragmentManager(), imageCache);
        String markersWithAllDetailsInJSON = getIntent().getStringExtra("markersInJSON");
        try {
            // If parsing fails, the stack trace is printed and markersJson stays null, and that
            // null is what the adapter receives.
            markersJson = new JSONArray(markersWithAllDetailsInJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        markerAdapter = new TagThumbnailAdapter(this, this, markersJson);
        grid.setAdapter(markerAdapter);
        grid.setOnScrollListener(new ListScrollListener(this));
        // Listens for global layout passes of the grid, which happen once it has been measured and
        // its width is known.
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWidthListener(this));

    }

}
