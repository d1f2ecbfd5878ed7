package com.alnora.washere.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.alnora.washere.location.LocationHelper;
import com.alnora.washere.marker.Marker;
import com.alnora.washere.markers.MarkerLoader;
import com.alnora.washere.markers.MarkerRepository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of the tags around the device ("flag" 0 public, 1 private). The device stays at the map
 * origin; each marker is drawn at its east and south offset from it. The seek bar zooms, swipes
 * pan, and a tap on a marker opens the tag or the folder of tags.
 */
public class Demo extends android.support.v4.app.FragmentActivity {

    /** The search radius sent to the server, in kilometers; at zoom level 0 it fills half the map. */
    static final float RADIUS = 20.0f;
    /** Each zoom level doubles the scale. */
    static final int MAX_ZOOM_LEVEL = 10;

    static MapView mapView;
    static TagOverlay tagOverlay;
    /**
     * Keyed by tag id as text; insertion order follows the repository's list.
     */
    static Map<String, Marker> tagRecords = new LinkedHashMap<String, Marker>();

    long lastTapTime;
    Intent intent;
    /**
     * The device's screen point. Swipes move it, and onSizeChanged puts it back at the center.
     */
    float originX;
    float originY;
    float scale;
    int zoomLevel;
    boolean refreshing;

    private int flag;
    private Location mapCenter;
    private SeekBar seekBar;
    private LocationHelper locationHelper;
    private MarkerLoader markerLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flag = getIntent().getIntExtra("flag", 0);
        // The field is static, so it is reset here to keep a new screen from starting with the
        // tags of an earlier one.
        tagRecords = new LinkedHashMap<String, Marker>();

        mapView = new MapView(this);
        tagOverlay = new TagOverlay();
        mapView.setOnTouchListener(new MapTouchListener(new GestureDetector(this, new GestureListener(this))));
        seekBar = new SeekBar(this);
        seekBar.setMax(MAX_ZOOM_LEVEL);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);

        locationHelper = new LocationHelper(this);
        locationHelper.refreshLocation();
        if (locationHelper.canGetLocation()) {
            // The map center is fixed at the fix found on creation. Tags are searched only when a
            // fix exists.
            mapCenter = new Location("");
            mapCenter.setLatitude(locationHelper.getLatitude());
            mapCenter.setLongitude(locationHelper.getLongitude());
            markerLoader = new MarkerLoader(getResources(), this);
            loadTags();
        } else {
            locationHelper.showLocationAlert(this);
        }
    }

    /**
     * Searches the tags around the map center off the main thread, then shows them.
     */
    private void loadTags() {
        // The radius is in kilometers; flag picks public or private tags.
        String url = markerLoader.buildUrl(mapCenter.getLatitude(), mapCenter.getLongitude(), 0.0, RADIUS, null, flag, 1);
        new TagLoadTask(this, markerLoader).execute(url);
    }

    void showTags() {
        Map<String, Marker> records = new LinkedHashMap<String, Marker>();
        for (Marker m : MarkerRepository.getMarkers()) {
            // A second marker with the same id replaces the first but keeps the first one's place
            // in the order.
            records.put(String.valueOf(m.getTagId()), m);
        }
        // The map is replaced as a whole rather than edited in place.
        tagRecords = records;
        updateMarkers();
    }

    Location getMapCenter() {
        return mapCenter;
    }

    /**
     * Places a marker on the map: its offset from the map center in meters, times the scale
     * doubled once per zoom level, from the origin. North is up and east is right.
     */
    static void placeTagRecord(Marker rec, float originX, float originY, float scale, int zoomLevel, Location mapCenter) {
        rec.calcRelativePosition(mapCenter);
        // For a 1080x1920 view, scale is 0.027 px/m; at zoom 3 that is 0.216 px/m, so a tag 1000 m
        // east sits 216 px right of originX. The zoom is at most 10, so the shift gives at most
        // 1024.
        float pixelsPerMeter = scale * (1 << zoomLevel);
        rec.setScreenPosition(originX + rec.getLocationVector().getX() * pixelsPerMeter,
                originY + rec.getLocationVector().getZ() * pixelsPerMeter);
    }

    /**
     * Takes the zoom level from the seek bar and places the markers again in the background;
     * the overlay redraws the map when they are placed.
     */
    void updateMarkers() {
        // The progress runs from 0 to MAX_ZOOM_LEVEL.
        zoomLevel = seekBar.getProgress();
        refreshing = true;
        new DemoTaskRunner(this).execute((Object[]) new String[0]);
    }

    // A swipe drags the map a quarter of its size along with the finger.
    void onSwipeLeft(MotionEvent e) {
        // On a 1080 px wide map a swipe moves the origin by 270 px.
        originX -= mapView.getWidth() / 4.0f;
        updateMarkers();
    }

    void onSwipeRight(MotionEvent e) {
        originX += mapView.getWidth() / 4.0f;
        updateMarkers();
    }

    void onSwipeUp(MotionEvent e) {
        originY -= mapView.getHeight() / 4.0f;
        updateMarkers();
    }

    void onSwipeDown(MotionEvent e) {
        originY += mapView.getHeight() / 4.0f;
        updateMarkers();
    }

    /**
     * The map: the device as a dot at the origin and the markers of the overlay. At zoom level 0
     * the search radius spans half the shorter side.
     */
    class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLUE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A new size drops any panning and recenters the device.
            originX = w / 2.0f;
            originY = h / 2.0f;
            // The radius in meters spans half the shorter side: 540 px / 20000 m = 0.027 px/m for
            // 1080x1920.
            scale = Math.min(w, h) / 2.0f / (RADIUS * 1000.0f);
            updateMarkers();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The device dot has a radius of SIZE / 3, which is 10 px.
            canvas.drawCircle(originX, originY, Marker.SIZE / 3, paint);
            tagOverlay.draw(canvas);
        }
    }

    /**
     * The placed markers, nearest first; the nearest is drawn last, on top.
     */
    static class TagOverlay {
        private List<Marker> records = new ArrayList<Marker>();

        void setRecords(List<Marker> records) {
            this.records = records;
            // This asks for onDraw, which draws the new records.
            mapView.invalidate();
        }

        void draw(Canvas canvas) {
            // Drawing from the far end leaves index 0, the nearest, on top.
            for (int i = records.size() - 1; i >= 0; i--) {
                records.get(i).draw(canvas);
            }
        }
    }
}
