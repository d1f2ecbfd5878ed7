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
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.alnora.washere.AppTest;
import com.alnora.washere.activity.StartActivity;
import com.washere.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

public class TagFragmentTest extends AppTest {

	/** A JPEG of the given size, made here, that the media store serves under the returned content URI. */
	static Uri picture(int width, int height) throws Exception {
		final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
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
		TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.message);
		return message == null ? null : message.getText().toString();
	}

	/** Waits for a dialog with this message and closes it with its OK button. */
	static void ok(String message) {
		waitFor(() -> message.equals(dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
		waitFor(() -> true);
	}

	/** Signs up, activates and logs in on the sign-in screen shown (newUser logs in before the sign-up reply is handled). */
	static void register(StartActivity activity, String email, String firstName) throws Exception {
		signUp(signIn(activity), email, "password1", firstName, "Tester");
		ok("Registration was successfully done please verify your email by clicking on the link sent to your email id");
		activate(email);
		logIn(signIn(activity), email, "password1");
	}

	/** A new user, logged in on a new start of the app; home is shown. */
	static StartActivity user(String email, String firstName) throws Exception {
		StartActivity activity = start();
		register(activity, email, firstName);
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Home") != null);
		return activity;
	}

	/** Marks the tag public, names its place and sends it. */
	static void tag(Activity activity, String place, String friends) {
		click(activity, R.id.publicButtonNewTag);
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
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture(400, 300)));
		waitFor(() -> true);
		NewTagFragment tag = (NewTagFragment) activity.getSupportFragmentManager().findFragmentByTag("Alerts");
		byte[] thumbnail = Base64.decode(tag.thumbnailBase64, Base64.DEFAULT);
		assertEquals(64, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getWidth());
		tag(activity, "Louvre", "");
		ok("Image tagged successfully");
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Tag").isVisible());
	}

	@Test
	public void pictureSharedFromAnotherApp() throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture(300, 300));
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, share).setup().get();
		register(activity, newEmail("sam"), "Sam");
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("newTag") != null);
		fix(1.0, 2.0);
		tag(activity, "Home", "");
		ok("Image tagged successfully");
		assertTrue(activity.isFinishing());
	}
}
