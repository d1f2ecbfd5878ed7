/*
 * Robolectric tests of tagging pictures, the album, the photo-info screen and message rows, along
 * with helpers that the other alert tests import. Pictures are real JPEGs with an EXIF
 * orientation, served through a media provider registered here. The GPS fix is set on the shadow
 * LocationManager, so a tag can be created end to end. User helpers use password1 and wait for
 * home before returning, so the next log-in does not overlap home's loads. Results are read from
 * StartActivity's static tag maps, the fragments found by tag, and the text of the last dialog.
 */
package com.alnora.washere.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.washere.AppTest;
import com.alnora.washere.activity.Info;
import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.adapter.MessageListAdapter;
import com.washere.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

public class TagFragmentTest extends AppTest {

	/** A JPEG of the given size, made here, that the media store serves under the returned content URI. */
	static Uri picture(int width, int height, int orientation) throws Exception {
		// Every call writes the same file, so only the picture made last can be served.
		final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Any solid colour will do, because the tests only check the size and orientation of what
		// is sent.
		bitmap.eraseColor(Color.BLUE);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		// The orientation is written into the file's EXIF. A 400x300 picture marked ROTATE_90 is
		// expected to be sent upright as 300x400, halved to 150x200.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		// The provider under the "media" authority answers every query with one column, taken from
		// the projection. A row with the file's path is returned only when the first selection
		// argument is "7", the id in the URI returned below, and any other gets an empty cursor.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				if (args[0].equals("7"))
					cursor.addRow(new Object[] { file.getPath() });
				return cursor;
			}
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return "image/jpeg"; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		return Uri.parse("content://media/external/images/media/7");
	}

	/** Gives the device a GPS fix (null: none). */
	static void fix(Double latitude, Double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// With a null latitude the location is left unset, and null is given as the last GPS
		// location, meaning the device has no fix.
		if (latitude != null) {
			location.setLatitude(latitude);
			location.setLongitude(longitude);
		}
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, latitude != null ? location : null);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		waitFor(() -> true);
	}

	/** The message of the dialog shown last. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null when no dialog is showing or it has no message view, so the wait in ok keeps
		// waiting instead of failing on a null.
		TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Waits for a dialog with this message and closes it with its OK button. */
	static void ok(String message) {
		waitFor(() -> message.equals(dialogText()));
		// The dialog whose message matched is the latest one, so its OK button is the one clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
		waitFor(() -> true);
	}

	/** Signs up, activates and logs in on the sign-in screen shown. */
	static void register(StartActivity activity, String email, String firstName) throws Exception {
		// The sign-up message is read and dropped before activation, so later message checks see
		// only newer messages.
		signUp(signIn(activity), email, "password1", firstName, "Tester");
		message();
		activate(email);
		logIn(signIn(activity), email, "password1");
	}

	/** A new user, logged in on a new start of the app; home is shown. */
	static StartActivity user(String email, String firstName) throws Exception {
		StartActivity activity = loggedOff();
		register(activity, email, firstName);
		return home(activity);
	}

	/** Starts the app after the last user logged off (as the log-off button leaves it). */
	static StartActivity loggedOff() {
		// Clearing the app's shared preferences drops the stored log-in, so the started app shows
		// the sign-in screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("wasHere_sharedPreferences", 0).edit().clear().commit();
		return start();
	}

	/** Logs a known user in on a new start of the app; home is shown with the user's lists loaded. */
	static StartActivity logInAs(String email) {
		StartActivity activity = loggedOff();
		logIn(signIn(activity), email, "password1");
		return home(activity);
	}

	/** Waits for home and the loads it starts (lists, then the device's registration for pushes) before the next log-in. */
	static StartActivity home(StartActivity activity) {
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Home") != null);
		settle();
		return activity;
	}

	/** The app started by another app that shares a picture with it. */
	static StartActivity share() throws Exception {
		// A square picture with normal orientation is enough for tests that do not check the
		// image.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture(300, 300, ExifInterface.ORIENTATION_NORMAL));
		return Robolectric.buildActivity(StartActivity.class, share).setup().get();
	}

	/** The logged-in user shares a picture into the app and tags it, with a caption. */
	static void shareTag(String place, String caption, String friends, int status) throws Exception {
		StartActivity activity = share();
		// With no friends named there is nothing to wait for.
		waitFor(() -> friends.isEmpty() || !StartActivity.friendIdMap.isEmpty()); // the names offered for alerts
		// Any fix will do; no test checks the coordinates.
		fix(1.0, 2.0);
		type(activity.findViewById(R.id.fullLayoutForNewTagScreen), R.id.messageNewTag, caption);
		tag(activity, place, friends, status);
		// The helper returns only after the success dialog has been closed, so the caller
		// continues from the screen that follows.
		ok("Image tagged successfully");
	}

	/** The owner's only public tag (from the album list home loaded). */
	static JSONObject onlyPublicTag(String owner) {
		logInAs(owner);
		// Home loads the owner's album into publicTagMap. Only one tag is expected because the
		// private tag does not enter this map.
		waitFor(() -> StartActivity.publicTagMap.size() == 1);
		return (JSONObject) StartActivity.publicTagMap.values().iterator().next();
	}

	/** The owner tags a picture public and one private; another user writes a message on it from the tag's info screen. */
	static JSONObject taggedAndCommented(String owner) throws Exception {
		user(owner, "Olga");
		// One public and one private tag are made, so the album's public and private grids each
		// get one thumbnail.
		shareTag("Paris", "Sunny", "", R.id.publicButtonNewTag);
		shareTag("Home", "", "", R.id.privateButtonNewTag);
		JSONObject tag = onlyPublicTag(owner);
		user(newEmail("vic"), "Vic");
		// Info is started directly with the extras the tag's info screen needs: the friend's name,
		// the image path and the tag id.
		Intent intent = new Intent().putExtra("friendName", "Olga").putExtra("imagePath", tag.getString("imagePath"))
				.putExtra("tagId", tag.getInt("tagId"));
		Activity info = Robolectric.buildActivity(Info.class, intent).setup().get();
		type(info.findViewById(R.id.fullLayoutForInfo), R.id.addMessage, "Nice place");
		click(info, R.id.addNewMessageButton);
		// The message counts as written once the list shows it.
		waitFor(() -> ((ListView) info.findViewById(R.id.messages)).getAdapter().getCount() == 1);
		return tag;
	}

	/** Marks the tag public (or private), names its place and sends it. */
	static void tag(Activity activity, String place, String friends, int status) {
		// The status is chosen before the place and friends are typed, and the push button comes
		// last.
		click(activity, status);
		type(activity.findViewById(R.id.fullLayoutForNewTagScreen), R.id.locationET, place);
		type(activity.findViewById(R.id.fullLayoutForNewTagScreen), R.id.alertEtNewTag, friends);
		click(activity, R.id.pushToTagButtonNewTag);
	}

	@Test
	public void newTagFromThePicker() throws Exception {
		StartActivity activity = user(newEmail("tina"), "Tina");
		fix(48.85, 2.35);
		click(activity, R.id.imBtnTag);
		click(activity, R.id.newTag);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The picker is a chooser whose wrapped intent is GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture(400, 300, ExifInterface.ORIENTATION_ROTATE_90)));
		waitFor(() -> true);
		// The tag screen opened from the picker is found under "Alerts", while a shared picture
		// opens one under "newTag".
		NewTagFragment tag = (NewTagFragment) activity.getSupportFragmentManager().findFragmentByTag("Alerts");
		byte[] image = Base64.decode(tag.imageBase64, Base64.DEFAULT);
		// 400x300 turned by 90 degrees gives 300x400, and sampling by 2 gives 150x200.
		Bitmap sent = BitmapFactory.decodeByteArray(image, 0, image.length); // sampled by 2, turned upright
		assertEquals(150 + "x" + 200, sent.getWidth() + "x" + sent.getHeight());
		assertEquals(175, activity.findViewById(R.id.picture).getLayoutParams().height); // shown within 175dp
		byte[] thumbnail = Base64.decode(tag.thumbnailBase64, Base64.DEFAULT);
		// The thumbnail is 64 pixels wide.
		assertEquals(64, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getWidth());
		tag(activity, "Louvre", "", R.id.publicButtonNewTag);
		ok("Image tagged successfully");
		// After a successful tag, the tag menu screen is shown again.
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Tag").isVisible());
	}

	@Test
	public void tagNeedsAFixAStatusAndAPlace() throws Exception {
		user(newEmail("rita"), "Rita");
		StartActivity activity = share();
		// The checks are met in order: first a missing fix, then a missing public or private
		// choice, then a place of only spaces.
		fix(null, null);
		click(activity, R.id.pushToTagButtonNewTag);
		ok("Your location is not available. Please turn on GPS or network location and try again.");
		fix(1.0, 2.0);
		click(activity, R.id.pushToTagButtonNewTag);
		ok("Is it public tag or private tag ?");
		click(activity, R.id.privateButtonNewTag);
		type(activity.findViewById(R.id.fullLayoutForNewTagScreen), R.id.locationET, "  ");
		click(activity, R.id.pushToTagButtonNewTag);
		ok("Please give location for this image");
	}

	/** Opens the album, its list holding a tag that was deleted meanwhile on another device. */
	static GridView albumWithAVanishedTag(StartActivity activity) throws Exception {
		// Tag 0 exists only in the local map and not on the server, so asking for its info fails.
		StartActivity.publicTagMap.put("0", new JSONObject("{tagId:0,imagePath:'img_0.jpg',newMessageAlert:0}"));
		click(activity, R.id.imBtnTag);
		click(activity, R.id.album);
		GridView grid = (GridView) activity.findViewById(R.id.publicImageGrid);
		// Four header cells come before the one thumbnail, giving five children.
		waitFor(() -> grid.getChildCount() == 5);
		return grid;
	}

	@Test
	public void photoInfoOfAVanishedTagOffersTheRetry() throws Exception {
		StartActivity activity = user(newEmail("uma"), "Uma");
		GridView grid = albumWithAVanishedTag(activity);
		// Child 4 is the thumbnail of the vanished tag.
		grid.performItemClick(grid.getChildAt(4), 4, grid.getAdapter().getItemId(4));
		ok("Image information is not available");
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("album").isVisible());
	}

	@Test
	public void photoInfoWithTheConnectionLostSaysSo() throws Exception {
		GridView grid = albumWithAVanishedTag(user(newEmail("una"), "Una"));
		// With BackendServer.down set, the request cannot connect, so a connection message is
		// expected instead of the missing-tag message.
		backend.BackendServer.down = true;
		grid.performItemClick(grid.getChildAt(4), 4, grid.getAdapter().getItemId(4));
		ok("not able to connect with server");
		settle();
	}

	@Test
	public void albumOpenedTwiceComesBackAfterBack() throws Exception {
		StartActivity activity = user(newEmail("abe"), "Abe");
		click(activity, R.id.imBtnTag);
		// This click is not waited on, so the waited click after it opens a second album. Back
		// must still leave an album visible.
		activity.findViewById(R.id.album).performClick(); // a double tap opens two albums
		click(activity, R.id.album);
		activity.onBackPressed();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("album").isVisible());
	}

	@Test
	public void pickedPictureThatCannotBeReadLeavesTheTagScreen() throws Exception {
		StartActivity activity = user(newEmail("pia"), "Pia");
		click(activity, R.id.imBtnTag);
		// One URI is under the registered media authority but has no matching row; the other is
		// under an authority with no provider. Both must lead back to the tag screen.
		for (String uri : new String[] { "content://media/7", "content://photos.example/albums/1/pictures/7" }) {
			click(activity, R.id.newTag);
			Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
			shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
			waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Tag").isVisible());
		}
	}

	@Test
	public void albumShowsThumbnailsAndBlinksNewMessages() throws Exception {
		String owner = newEmail("olga");
		taggedAndCommented(owner);
		StartActivity activity = logInAs(owner);
		click(activity, R.id.imBtnTag);
		click(activity, R.id.album);
		GridView grid = (GridView) activity.findViewById(R.id.publicImageGrid);
		// four header cells, then the thumbnail, faded in once downloaded
		waitFor(() -> grid.getChildCount() == 5 && ((ImageView) grid.getChildAt(4)).getDrawable() instanceof TransitionDrawable);
		// The public thumbnail blinks because its tag has an unread message, while the private
		// one, without messages, does not.
		assertTrue(grid.getChildAt(4).getAnimation() != null);
		GridView privateGrid = (GridView) activity.findViewById(R.id.privateGrid);
		waitFor(() -> privateGrid.getChildCount() == 5 && ((ImageView) privateGrid.getChildAt(4)).getDrawable() instanceof TransitionDrawable);
		assertTrue(privateGrid.getChildAt(4).getAnimation() == null);
		click(activity, R.id.homeAlbumScreen);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AlertManager);
	}

	@Test
	public void photoInfoShowsTheTagAndLetsTheOwnerDelete() throws Exception {
		String owner = newEmail("olga");
		JSONObject tag = taggedAndCommented(owner);
		StartActivity activity = logInAs(owner);
		click(activity, R.id.imBtnTag);
		click(activity, R.id.album);
		GridView grid = (GridView) activity.findViewById(R.id.publicImageGrid);
		waitFor(() -> grid.getChildCount() == 5);
		grid.performItemClick(grid.getChildAt(4), 4, grid.getAdapter().getItemId(4));
		waitFor(() -> activity.findViewById(R.id.messagesAlbumInfo) != null);
		ListView messages = (ListView) activity.findViewById(R.id.messagesAlbumInfo);
		waitFor(() -> messages.getAdapter().getCount() == 1);
		assertEquals("Paris", ((TextView) activity.findViewById(R.id.locationETPhotoInfo)).getText().toString());
		assertEquals("Sunny", ((TextView) activity.findViewById(R.id.messagePhotoInfoScreen)).getText().toString());
		// Opening photo info resets the tag's newMessageAlert to 0 in publicTagMap.
		waitFor(() -> ((JSONObject) StartActivity.publicTagMap.get(tag.optString("tagId"))).optInt("newMessageAlert") == 0);
		// The owner can delete another user's message before deleting the photo itself.
		messages.getAdapter().getView(0, null, messages).findViewById(R.id.deleteMessageButton).performClick();
		waitFor(() -> messages.getAdapter().getCount() == 0);
		click(activity, R.id.deletePhotoInAlbumPhotoInfo);
		waitFor(() -> StartActivity.publicTagMap.isEmpty() && activity.getSupportFragmentManager().findFragmentByTag("album").isVisible());
		// Deleting the photo also removes it from AlbumFragment's static public list, not only
		// from StartActivity's map.
		assertTrue(AlbumFragment.publicTags.isEmpty());
	}

	@Test
	public void messageRowsKeepTheirSideWhenTheListScrollsBack() throws Exception {
		ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
		rows.add(new JSONObject("{firstName:Vic,tagMessage:Hi}"));
		rows.add(new JSONObject("{firstName:Olga,tagMessage:Hello}"));
		MessageListAdapter adapter = new MessageListAdapter(start(), rows, 0);
		String sides = "";
		// Each position is rendered with a fresh view, in the order down and then back up. LRRL
		// shows that each row keeps its own side however often it is drawn.
		for (int position : new int[] {0, 1, 1, 0}) // down, then back up
			sides += ((LinearLayout.LayoutParams) adapter.getView(position, null, null).findViewById(R.id.contentWithBackground)
					.getLayoutParams()).gravity == Gravity.LEFT ? "L" : "R";
		assertEquals("LRRL", sides);
	}

	@Test
	public void pictureSharedFromAnotherApp() throws Exception {
		StartActivity activity = share();
		// After log-in on a start opened by a shared picture, the app goes to newTag instead of
		// home.
		register(activity, newEmail("sam"), "Sam");
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("newTag") != null);
		fix(1.0, 2.0);
		tag(activity, "Home", "", R.id.publicButtonNewTag);
		ok("Image tagged successfully");
		// After the shared picture is tagged, the activity finishes.
		assertTrue(activity.isFinishing());
	}
}
