/*
 * Exercises the tag map screen (Demo) end to end against BackendServer. Each test signs a user up
 * through the app, posts tags near a point of its own, and opens the map from the viewer screen
 * with that point as the device's last known location. It then waits until the markers are placed
 * before checking where they are drawn or what tapping them opens. Touch helpers dispatch events
 * to the map view and idle the main looper so its handlers run. Two tests call the placement and
 * parsing code directly, with no server involved.
 */
package com.alnora.washere.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnora.washere.AppTest;
import com.alnora.washere.marker.Marker;
import com.alnora.washere.marker.TagMarker;
import com.alnora.washere.markers.MarkerLoader;
import com.alnora.washere.session.UserSession;
import com.washere.R;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DemoTest extends AppTest {

	/**
	 * Static, so it keeps counting across tests in the same JVM; successive newPlace calls give
	 * latitudes -60, -58, -56 and so on.
	 */
	static int places;

	/** A point of its own for each test, so public tags of other tests stay out of its search radius. */
	static Location newPlace() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(-60 + 2 * places++);
		l.setLongitude(20);
		return l;
	}

	static StartActivity user(String first) throws Exception {
		return newUser(newEmail(first), "secret1", first, "Ode");
	}

	/** Posts createTag as TagCreateTask does (the new-tag screen needs a picture from the gallery). */
	static void createTag(int status, double latitude, double longitude, String message) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 64x64 bitmap compressed to JPEG and Base64-encoded is enough for the server,
		// which receives it as both the image and the thumbnail.
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		String image = Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT);
		// Name, id and credentials come from UserSession.session, so the tag belongs to whoever
		// the app last logged in. The test fails unless the reply contains "success".
		assertTrue(post("createTag", "longitude", "" + longitude, "latitude", "" + latitude, "firstName", UserSession.session.getFirstName(),
				"lastName", UserSession.session.getLastName(), "userId", "" + UserSession.session.getUserId(),
				"tagMessage", message, "tagLocation", "Here", "tagStatus", "" + status, "image", image,
				"thumbnailImage", image, "imageName", "wasHere", "alertUser", "[]", "email", UserSession.session.getEmail(),
				"password", UserSession.session.getPassword(), "deviceId", UserSession.session.getDeviceId())
				.contains("success"));
	}

	/** Clicks the given button of the viewer screen, opened from home by its viewer button first. */
	static Intent viewerButton(StartActivity activity, int button) {
		// The viewer fragment is opened only on the first call and reused afterwards. Idling the
		// looper lets the fragment transaction commit before the lookup below.
		if (activity.getSupportFragmentManager().findFragmentByTag("Viewer") == null) {
			activity.findViewById(R.id.imBtnView).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.getSupportFragmentManager().findFragmentByTag("Viewer").getView().findViewById(button).performClick();
		// Returns the intent the button started, which openMap then uses to build Demo.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the map with the device at the given place and waits for the tags around it. */
	static Demo openMap(Intent intent, Location here) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Must be set before Demo is built, so that the map centers on this point when it asks for
		// the last known location.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Demo demo = Robolectric.buildActivity(Demo.class, intent).setup().get();
		// Waiting only for tagRecords to be non-empty is not enough, because records can exist
		// before DemoTaskRunner gives them screen positions.
		waitFor(() -> !Demo.tagRecords.isEmpty() && placed());
		return demo;
	}

	/** Whether DemoTaskRunner has placed the markers (the first one placed by an earlier run is at 0,0). */
	static boolean placed() {
		// Only the first record is examined; an X of exactly 0 is taken to mean placement has not
		// happened yet.
		return Demo.tagRecords.values().iterator().next().getScreenPosition().getX() != 0;
	}

	static void touch(View view, float x1, float y1, float x2, float y2, long ms) {
		long t = SystemClock.uptimeMillis();
		// The gesture is three events: down at the start, one move at the midpoint after half the
		// duration, and up at the end. For example, touch(view, 200, 200, 50, 210, 100) moves to
		// (125, 205) at 50 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x2, y2, 0));
		// Runs the main looper 500 ms ahead so delayed handlers, such as a click or scroll that
		// follows the gesture, have fired before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static void tap(Marker m) {
		// A tap is a 50 ms touch that starts and ends on the marker's screen position.
		touch(Demo.mapView, m.getScreenPosition().getX(), m.getScreenPosition().getY(), m.getScreenPosition().getX(),
				m.getScreenPosition().getY(), 50);
	}

	static Marker only() {
		// Asserting a single record first makes the first value the marker under test.
		assertEquals(1, Demo.tagRecords.size());
		return Demo.tagRecords.values().iterator().next();
	}

	@Test
	public void viewerButtonsShowPublicAndPrivateTagsAround() throws Exception {
		StartActivity activity = user("Mara");
		Location here = newPlace();
		// Status 0 is shown under the public button and status 1 under the private one, so each
		// viewer should show exactly one of these two tags.
		createTag(0, here.getLatitude() + 0.01, here.getLongitude(), "north");
		createTag(1, here.getLatitude(), here.getLongitude() + 0.01, "east");

		Demo demo = openMap(viewerButton(activity, R.id.publicButton), here);
		Marker north = only();
		// North of the device means the same X as the origin within 1 pixel, and a smaller Y,
		// since screen Y grows downward.
		assertEquals(demo.originX, north.getScreenPosition().getX(), 1);
		assertTrue(north.getScreenPosition().getY() < demo.originY - 1);

		demo = openMap(viewerButton(activity, R.id.privateButton), here);
		Marker east = only();
		assertTrue(east.getScreenPosition().getX() > demo.originX + 1);
		assertEquals(demo.originY, east.getScreenPosition().getY(), 1);
	}

	@Test
	public void seekBarZoomsAndSwipesPan() throws Exception {
		StartActivity activity = user("Zoe");
		Location here = newPlace();
		createTag(0, here.getLatitude() + 0.01, here.getLongitude(), "north");
		Demo demo = openMap(viewerButton(activity, R.id.publicButton), here);
		Marker m = only();
		// Distance above the origin before zooming; seek bar progress 1 must double it.
		float up = demo.originY - m.getScreenPosition().getY();

		((SeekBar) ((ViewGroup) Demo.mapView.getParent()).getChildAt(1)).setProgress(1);
		waitFor(() -> !demo.refreshing);
		assertEquals(2 * up, demo.originY - m.getScreenPosition().getY(), 0.5);

		float x = m.getScreenPosition().getX();
		// A swipe from x 200 to x 50 (150 pixels left, 10 down) must move the marker left by a
		// quarter of the map's width.
		touch(Demo.mapView, 200, 200, 50, 210, 100);
		waitFor(() -> !demo.refreshing);
		assertEquals(x - Demo.mapView.getWidth() / 4.0f, m.getScreenPosition().getX(), 0.5);
	}

	@Test
	public void tappingATagShowsItsMessagesAndTakesANewOne() throws Exception {
		StartActivity activity = user("Ines");
		Location here = newPlace();
		createTag(0, here.getLatitude(), here.getLongitude() - 0.01, "I was here");
		openMap(viewerButton(activity, R.id.publicButton), here);
		tap(only());

		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		Info info = Robolectric.buildActivity(Info.class, intent).setup().get();
		// The progress dialog must already be shown when setup returns, then be hidden once the
		// tag detail arrives.
		assertTrue(ShadowDialog.getShownDialogs().contains(info.progressDialog)); // progress until the detail loads
		waitFor(() -> info.messageView.getText().toString().equals("I was here"));
		assertFalse(info.progressDialog.isShowing());
		assertEquals("Ines", ((TextView) info.findViewById(R.id.userNameOnIfoScreen)).getText().toString());
		// The picture width is 175 dp converted to pixels with the display density. At density
		// 1.5, for example, that is round(262.5) = 263.
		assertEquals(Math.round(175 * info.getResources().getDisplayMetrics().density), info.pictureView.getLayoutParams().width);

		((EditText) info.findViewById(R.id.addMessage)).setText(" Me too ");
		info.addMessageButton.performClick();
		waitFor(() -> info.messages.size() == 1);
		assertEquals("Me too", ((JSONObject) info.messages.get(0)).getString("tagMessage"));
		assertEquals("", info.messageInput.getText().toString());
	}

	@Test
	public void tappingAFolderShowsItsThumbnailsThatOpenInfo() throws Exception {
		StartActivity activity = user("Fay");
		Location here = newPlace();
		createTag(1, here.getLatitude() - 0.01, here.getLongitude(), "one");
		// Two private tags at the same point must come back as one cluster marker, which opens a
		// grid instead of Info.
		createTag(1, here.getLatitude() - 0.01, here.getLongitude(), "two");
		openMap(viewerButton(activity, R.id.privateButton), here);
		Marker folder = only();
		assertTrue(folder.isCluster());
		tap(folder);

		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		ListOfMultipleMarkers list = Robolectric.buildActivity(ListOfMultipleMarkers.class, intent).setup().get();
		// Waits until the grid holds six children and the sixth has its TransitionDrawable,
		// meaning its thumbnail has loaded.
		waitFor(() -> list.grid.getChildCount() == 6 && ((ImageView) list.grid.getChildAt(5)).getDrawable() instanceof TransitionDrawable);
		list.grid.getChildAt(5).performClick();
		Intent info = shadowOf(list).getNextStartedActivity();
		assertEquals(Info.class.getName(), info.getComponent().getClassName());
		assertEquals("Fay", info.getStringExtra("friendName"));
		// The tagId extra must match the adapter's JSON at the clicked position, 5.
		assertEquals(ListOfMultipleMarkers.markerAdapter.getTagJson(5).getInt("tagId"), info.getIntExtra("tagId", 0));
	}

	@Test
	public void placementFollowsCompassAndZoom() {
		Location center = new Location("");
		center.setLatitude(10);
		center.setLongitude(20);
		// The marker is 0.001 degrees north and east of the center at (10, 20).
		Marker ne = new TagMarker("a", 10.001, 20.001, 0, 0, null, 0, null, "p", 1, false);
		// The origin is (100, 100) with 0.1 pixels per meter, so dividing the offset by 0.1 gives
		// meters. About 109.5 m east (0.001 degree of longitude shrunk by cos 10°) and 110.6 m
		// north, drawn as negative Y.
		Demo.placeTagRecord(ne, 100, 100, 0.1f, 0, center);
		float dx = ne.getScreenPosition().getX() - 100, dy = ne.getScreenPosition().getY() - 100;
		assertEquals(109.5, dx / 0.1f, 1); // meters east
		assertEquals(-110.6, dy / 0.1f, 1); // meters north, drawn up
		// Passing 2 instead of 0 as the fifth argument must scale both offsets by 4, consistent
		// with progress 1 doubling them in the zoom test.
		Demo.placeTagRecord(ne, 100, 100, 0.1f, 2, center);
		assertEquals(4 * dx, ne.getScreenPosition().getX() - 100, 0.1);
		assertEquals(4 * dy, ne.getScreenPosition().getY() - 100, 0.1);

		Marker sw = new TagMarker("b", 9.999, 19.999, 0, 0, null, 0, null, "p", 2, false);
		Demo.placeTagRecord(sw, 100, 100, 0.1f, 0, center);
		assertTrue(sw.getScreenPosition().getX() < 100 && sw.getScreenPosition().getY() > 100);
	}

	@Test
	public void tagsAtOnePointMakeOneFolderAndQuotaOrNothingShowsNone() throws Exception {
		MarkerLoader loader = new MarkerLoader(RuntimeEnvironment.getApplication().getResources(), RuntimeEnvironment.getApplication());
		// org.json accepts single-quoted JSON, which keeps these templates readable. Latitude and
		// tagId are filled in per tag.
		String tag = "{'firstName':'A','latitude':%s,'longitude':2.5,'thumbnailImage':'','messageStatus':0,'imagePath':'p','tagId':%d}";
		JSONObject answer = new JSONObject("{'result':{'response':'success','coordinate':[" + String.format(tag, "1.5", 1) + ","
				+ String.format(tag, "1.6", 2) + "," + String.format(tag, "1.5", 3) + "," + String.format(tag, "1.5", 4) + "]}}");
		// Tags 1, 3 and 4 share (1.5, 2.5) and tag 2 sits at 1.6. The expected result is a cluster
		// at 1.5 first, then tag 2 on its own.
		List<Marker> markers = loader.parseResults(answer);
		assertEquals(2, markers.size());
		assertTrue(markers.get(0).isCluster());
		assertEquals(1.5, markers.get(0).getLatitude(), 0);
		assertFalse(markers.get(1).isCluster());
		assertEquals(2, markers.get(1).getTagId());

		// An empty result, a reply with no result object, and a quotaFinish response with
		// coordinates all yield an empty list.
		assertTrue(loader.parseResults(new JSONObject("{'result':{'response':'success'}}")).isEmpty());
		assertTrue(loader.parseResults(new JSONObject("{'response':'failure'}")).isEmpty()); // a reply with no result
		assertTrue(loader.parseResults(new JSONObject("{'result':{'response':'quotaFinish','coordinate':[" + String.format(tag, "1.5", 1) + "]}}")).isEmpty());
	}
}
