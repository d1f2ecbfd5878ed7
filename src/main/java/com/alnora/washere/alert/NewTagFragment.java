/*
 * Screen for posting a photo as a location tag. onCreateView binds the layout and loads the image
 * named by the "URI" argument, downsampling it and rotating it by its EXIF orientation. It stores
 * a full JPEG and a 64x64 thumbnail JPEG as Base64 in package-visible fields. The push button
 * starts a TagSubmitTask once a location fix, a public or private choice and a non-blank location
 * exist; the task reads those fields together with the coordinates, the typed text and tagStatus.
 * Friend names for the comma-separated alert box come from StartActivity.friendIdMap through the
 * static userNames list and tagAdapter. The static whereFrom tells AlertDismissListener whether
 * closing the result dialog finishes the activity or pops the back stack.
 */
package com.alnora.washere.alert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.washere.activity.StartActivity;
import com.alnora.washere.font.FontProvider;
import com.alnora.washere.listener.FriendListListener;
import com.alnora.washere.location.LocationHelper;
import com.alnora.washere.session.UserSession;
import com.washere.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.PatternSyntaxException;

public class NewTagFragment extends Fragment implements View.OnClickListener,FriendListListener
{
    /**
     * Incremented in onCreateView when the friend adapter is attached and decremented in
     * onDestroy, so it tracks how many of these screens are live; getActiveCount exposes the same
     * object.
     */
    public static AtomicInteger activeCount = new AtomicInteger();

    private EditText locationEditText, messageEditText;
    private RelativeLayout fullLayout, scrollLayout;
    private TextView userNameHeading, wasHereHeading, locationHeading, alertHeading, chooseOneLabel;
    private ImageButton homeButton, publicButton, privateButton, pushToTagButton;
    private ImageView pictureView;

    private FragmentManager fragmentManager;
    private FontProvider fontProvider;
    private LocationHelper locationHelper;
    private Uri imageUri = null;
    /**
     * Filled from LocationHelper only when the push button is pressed, so the tag carries the
     * position at submit time, not when the image was loaded.
     */
    double latitude, longitude;

    /**
     * Hand-off fields shared with TagCreateTask: the first four are set here before the task runs,
     * and serverResponse is written by the task's background step and read by its post-execute
     * step.
     */
    String tagLocation, tagMessage, imageBase64, thumbnailBase64, serverResponse;
    /**
     * Used only by TagCreateTask: responseStream and responseBuilder hold the HTTP reply while it
     * is read, and progressDialog is created in the task's onPreExecute and dismissed after the
     * reply is handled.
     */
    StringBuilder responseBuilder;
    InputStream responseStream;
    ProgressDialog progressDialog;

    /**
     * -1 means neither public nor private was chosen and blocks submission; the public button sets
     * 0, the private button sets 1, and the value is sent unchanged.
     */
    int tagStatus = -1;

    /**
     * Shared by all instances: rebuilt from friendIdMap keys in onCreateView and appended to by
     * onDataLoaded; it backs tagAdapter, so changes appear after notifyDataSetChanged.
     */
    public static ArrayList userNames;

    /**
     * Package-visible because TagCreateTask reads the typed names from it to build the recipient
     * id list.
     */
    MultiAutoCompleteTextView alertEditText;
    public static ArrayAdapter tagAdapter;

    /**
     * Read by AlertDismissListener; it is set from the "whereFrom" argument only when a "URI"
     * argument is present, otherwise it keeps whatever an earlier instance left.
     */
    static String whereFrom = "";

    public static AtomicInteger getActiveCount()
    {
        return activeCount;
    }

    private void applyTypeface()
    {
        userNameHeading.setTypeface(fontProvider.getHeadingTypeface());
        wasHereHeading.setTypeface(fontProvider.getHeadingTypeface());
        locationHeading.setTypeface(fontProvider.getHeadingTypeface());
        alertHeading.setTypeface(fontProvider.getHeadingTypeface());
        chooseOneLabel.setTypeface(fontProvider.getBodyTypeface());
        locationEditText.setTypeface(fontProvider.getBodyTypeface());
        alertEditText.setTypeface(fontProvider.getBodyTypeface());
        messageEditText.setTypeface(fontProvider.getBodyTypeface());
    }

    /**
     * Converts dp to whole pixels with the screen density; at density 2.0, 175 dp gives 350.
     */
    private int dpToPx(int dp)
    {
        float density = getActivity().getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Doubles the sample size while both halved dimensions still exceed the request, so the
     * decoded bitmap stays at least about the requested size. Example: 4000x3000 with a 100x100
     * request halves to 2000x1500 and tries 1, 2, 4, 8 and 16; at 16 the height gives 93, which
     * ends the loop. The method returns 16, so about 250x187 pixels are decoded. An image already
     * within bounds returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds set, only reads the file's
     * dimensions into options, and the second decodes pixels at the computed sample size. A file
     * that cannot be decoded yields null, which makes onCreateView's later bitmap calls throw
     * NullPointerException.
     */
    public static Bitmap decodeSampledBitmap(String pathToFile, int width, int height)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathToFile, options);

        options.inSampleSize = calculateInSampleSize(options,width,height);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(pathToFile, options);
    }

    /**
     * Resolves a MediaStore image URI to a file path by reading the DATA column; it returns an
     * empty string when no row matches.
     */
    @SuppressLint("NewApi")
    private String getRealPathFromUri(final Context context, final Uri contentUri)
    {
        Cursor cursor = null;
        String path = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            String stringUri = String.valueOf(contentUri);
            String toCheck = "content://media/external/images/media/";

            // 38 is the length of toCheck, so this is a case-insensitive prefix test. For example,
            // .../images/media/42 becomes the documents URI ending in image%3A42, whose document
            // id is image:42.
            if (stringUri.regionMatches(true, 0, toCheck, 0, 38))
            {
                stringUri = stringUri.substring(38);
                stringUri = "content://com.android.providers.media.documents/document/image%3A".concat(stringUri);
            }

            Uri uri = Uri.parse(stringUri);

            // getDocumentId throws IllegalArgumentException for a URI that is not in document
            // form, which onCreateView catches.
            String documentId = DocumentsContract.getDocumentId(uri);
            String docId = "";
            try
            {
                // Keeps the part after the colon, 42 in the example; if the split fails, docId
                // stays empty and the _ID query below matches no row, leaving path empty.
                docId = documentId.split(":")[1];
            }catch (NullPointerException e){}
            catch (PatternSyntaxException e){}
            catch (IndexOutOfBoundsException e){}

            final String[] projection = {MediaStore.Images.Media.DATA};
            final String selection = MediaStore.Images.Media._ID + "=?";
            final String[] selectionArgs = new String[] { docId };
            cursor = getActivity().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

            int columnIndex = cursor.getColumnIndex(projection[0]);

            if (cursor.moveToFirst())
            {
                path = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        else
        {
            try
            {
                // Before KitKat the given URI is queried directly. getColumnIndexOrThrow throws
                // IllegalArgumentException when DATA is absent, and the finally block still closes
                // the cursor.
                String[] proj = { MediaStore.Images.Media.DATA };
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        return path;
    }

    /**
     * Shows a title-less custom dialog with the given message, and its OK button runs
     * AlertDismissListener. Touches outside the dialog do not cancel it. The transparent window
     * background lets the layout's own background show. A NullPointerException, for example from a
     * missing view id, is swallowed before show is reached, so nothing appears.
     */
    public static void showAlertDialog(final Activity activity, String message)
    {
        try
        {
            FontProvider fontProvider = new FontProvider(activity);

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_for_alert);

            TextView titleBarTextView = (TextView) dialog.findViewById(R.id.title);
            titleBarTextView.setTypeface(fontProvider.getHeadingTypeface());

            TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
            messageTextView.setTypeface(fontProvider.getBodyTypeface());
            messageTextView.setText(message);

            Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
            buttonOk.setTypeface(fontProvider.getHeadingTypeface());

            buttonOk.setOnClickListener(new AlertDismissListener(activity, dialog));
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }
        catch (NullPointerException e){}
    }

    /**
     * Must run before applyTypeface and the listener setup in onCreateView, which dereference
     * every one of these fields.
     */
    private void bindViews(View view)
    {
        fullLayout = (RelativeLayout) view.findViewById(R.id.fullLayoutForNewTagScreen);
        scrollLayout = (RelativeLayout) view.findViewById(R.id.layForScroll);
        userNameHeading = (TextView) view.findViewById(R.id.userNameOnNewTagHeading);
        wasHereHeading = (TextView) view.findViewById(R.id.wasHereHeading);
        locationHeading = (TextView) view.findViewById(R.id.locationHeading);
        alertHeading = (TextView) view.findViewById(R.id.alertHeading);
        chooseOneLabel = (TextView) view.findViewById(R.id.chooseOne);
        homeButton = (ImageButton) view.findViewById(R.id.newTagHome);
        pictureView = (ImageView) view.findViewById(R.id.picture);
        publicButton = (ImageButton) view.findViewById(R.id.publicButtonNewTag);
        privateButton = (ImageButton) view.findViewById(R.id.privateButtonNewTag);
        pushToTagButton = (ImageButton) view.findViewById(R.id.pushToTagButtonNewTag);
        locationEditText = (EditText) view.findViewById(R.id.locationET);
        alertEditText = (MultiAutoCompleteTextView) view.findViewById(R.id.alertEtNewTag);
        messageEditText = (EditText) view.findViewById(R.id.messageNewTag);
    }

    /**
     * Acts only when the view already shows a drawable. It fits the bitmap into a 175 dp square
     * and then resizes the view to the scaled size. Example at density 2: bounding is 350, and a
     * 250x187 bitmap gives scales 1.4 and about 1.87, so 1.4 is used and the result is about
     * 350x262.
     */
    private void showScaledBitmap(ImageView imageView, Bitmap originalBitmap)
    {
        if (imageView.getDrawable() != null)
        {
            Bitmap bitmap;
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();

            int bounding = dpToPx(175);
            Log.i("Test", "original width = " + Integer.toString(width));
            Log.i("Test", "original height = " + Integer.toString(height));
            Log.i("Test", "bounding = " + Integer.toString(bounding));

            // Determine how much to scale: the dimension requiring less scaling is
            // closer to its side. This way the image always stays inside the
            // bounding box AND either x/y axis touches it.
            float xScale = ((float) bounding) / width;
            float yScale = ((float) bounding) / height;
            float scale = (xScale <= yScale) ? xScale : yScale;
            Log.i("Test", "xScale = " + Float.toString(xScale));
            Log.i("Test", "yScale = " + Float.toString(yScale));
            Log.i("Test", "scale = " + Float.toString(scale));

            // Create a matrix for the scaling and add the scaling data
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // Create a new bitmap and convert it to a format understood by the ImageView
            bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            final BitmapDrawable drawable = new BitmapDrawable(bitmap);


            Log.i("Test", "scaled width = " + Integer.toString(width));
            Log.i("Test", "scaled height = " + Integer.toString(height));

            imageView.setImageDrawable(drawable);

            // Now change ImageView's dimensions to match the scaled image
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            // The cast of getLayoutParams above requires the ImageView's parent to be a
            // FrameLayout; any other parent throws ClassCastException there.
            params.width = width;
            params.height = height;

            imageView.setLayoutParams(params);
            Log.i("Test", "done");
        }
    }

    /**
     * Maps the EXIF orientation of the file at path to degrees for Matrix.postRotate: 90, 180 or
     * 270 for the matching tags, and 0 for normal, missing, mirrored or other values. It also
     * returns 0 when reading fails, because every exception is caught.
     */
    public int getImageRotation(final Context context, final Uri imageUri, String path)
    {
        int rotate = 0;
        try
        {

            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(path);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return rotate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.new_tag_screen_layout, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews(view);
        applyTypeface();

        fullLayout.setOnClickListener(this);
        scrollLayout.setOnClickListener(this);
        publicButton.setOnClickListener(this);
        privateButton.setOnClickListener(this);
        pushToTagButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        // The comma tokenizer lets several names be typed, each completed separately and followed
        // by a comma, which buildAlertUserJson in TagCreateTask needs before it resolves any name.
        alertEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        // With no friends cached it starts an asynchronous fetch. The list below is still built
        // from the map as it stands, and onDataLoaded, which uses only the static list and
        // adapter, appends names later.
        if(StartActivity.friendIdMap.size() < 1)
        {
            UserListLoader userListLoader = new UserListLoader(this,new NewTagFragment(),getActivity());
            userListLoader.execute(1);
        }

        userNames = new ArrayList<String>();
        userNames.addAll(StartActivity.friendIdMap.keySet());

        if(StartActivity.friendIdMap != null)
        {
            tagAdapter = new ArrayAdapter<String>(getActivity(),R.layout.alert_list_dialog,userNames);
            alertEditText.setAdapter(tagAdapter);
            activeCount.getAndIncrement();
        }

        alertEditText.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.rectangle_test));
        alertEditText.setDropDownVerticalOffset(5);
        // Both the width 475 and the offset 5 are raw pixels, not dp.
        alertEditText.setDropDownWidth(475);

        String userName = UserSession.session.getFirstName();

        // Names longer than 7 characters are cut to 5 plus "..", so Alexandria becomes Alexa..;
        // names of 7 or fewer characters are shown whole.
        if (userName.length() > 7)
        {
            userName = userName.substring(0,5);
            userName = userName + "..";
            userNameHeading.setText(userName);
        }

        else
        {
            userNameHeading.setText(UserSession.session.getFirstName());
        }

        final Bundle bundle = getArguments();

        // Only a bundle carrying "URI" updates whereFrom and the image; without it imageUri stays
        // null and no picture is loaded.
        if(bundle != null && bundle.containsKey("URI"))
        {
            whereFrom = bundle.getString("whereFrom");

            imageUri = Uri.parse(bundle.getString("URI"));
        }

        if(imageUri != null)
        {
            try
            {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;

                // Steps: path lookup, downsampling toward 100x100, EXIF rotation, then encoding.
                // The full image is a quality-100 JPEG in Base64 with default flags, which insert
                // line breaks.
                String path = getRealPathFromUri(getActivity(),imageUri);

                Bitmap bitmap = decodeSampledBitmap(path,100,100);

                int rotateImage = getImageRotation(getActivity(),imageUri,path);
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateImage);
                // Rotating by 90 or 270 swaps the bitmap's width and height.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArrays = byteArrayOutputStream.toByteArray();
                imageBase64 = Base64.encodeToString(byteArrays, Base64.DEFAULT);

                // createScaledBitmap forces 64x64 regardless of aspect ratio. If this block
                // throws, thumbnailBase64 keeps its earlier value (null on a fresh fragment), and
                // the full image is still encoded and shown.
                try
                {
                    // scale down to a 64x64 thumbnail and encode it
                    Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(bitmap,64, 64, false);
                    ByteArrayOutputStream thumbnailByteArrayOutputStream = new ByteArrayOutputStream();
                    thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbnailByteArrayOutputStream);
                    byte[] thumbnailByteArrays = thumbnailByteArrayOutputStream.toByteArray();
                    thumbnailBase64 = Base64.encodeToString(thumbnailByteArrays, Base64.DEFAULT);
                }
                catch (Exception e){}

                // Has a visible effect only if pictureView already holds a drawable, for example
                // one set in the layout.
                showScaledBitmap(pictureView,bitmap);
            }
            catch (NullPointerException | IllegalArgumentException e)
            {
                // A failed lookup, decode or rotation leaves this screen. NullPointerException
                // covers a null path, cursor or bitmap, and IllegalArgumentException covers a
                // non-document URI or a missing DATA column.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
        return view;
    }

    /**
     * Creates each helper once per instance; the null checks keep existing objects, and onDestroy
     * nulls them again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(fontProvider == null)
        {
            fontProvider = new FontProvider(getActivity());
        }
        if(fragmentManager == null)
        {
            fragmentManager = getActivity().getSupportFragmentManager();
        }
        if(locationHelper == null)
        {
            locationHelper = new LocationHelper(getActivity());
        }
    }

    /**
     * Appends the loaded friend names to the shared list without clearing it, then refreshes the
     * adapter; an onCreateView must already have set both statics. The state flag is ignored.
     */
    @Override
    public void onDataLoaded(boolean state)
    {
        userNames.addAll(StartActivity.friendIdMap.keySet());
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Taps on either background layout only hide the soft keyboard.
            case R.id.fullLayoutForNewTagScreen:
            {
                StartActivity.hideKeyboard(getActivity());
                break;
            }

            case R.id.layForScroll:
            {
                StartActivity.hideKeyboard(getActivity());
                break;
            }

            case R.id.newTagHome:
            {
                // popBackStack only queues a pop, so the entry count stays the same during the
                // loop and one pop is queued per entry, emptying the back stack.
                for(int i =0; i< fragmentManager.getBackStackEntryCount(); i++)
                {
                    fragmentManager.popBackStack();
                }
                break;
            }

            case R.id.publicButtonNewTag:
            {
                tagStatus = 0;
                publicButton.setBackgroundResource(R.drawable.public_blure);
                privateButton.setBackgroundResource(R.drawable.private_was);
                break;
            }

            case R.id.privateButtonNewTag:
            {
                tagStatus = 1;
                privateButton.setBackgroundResource(R.drawable.private_blure);
                publicButton.setBackgroundResource(R.drawable.public_was);
                break;
            }

            case R.id.pushToTagButtonNewTag:
            {
                // A fresh fix is requested before availability is checked; if no fix is possible,
                // the location-settings alert is shown instead of submitting.
                locationHelper.refreshLocation();
                if(locationHelper.canGetLocation())
                {
                    latitude = locationHelper.getLatitude();
                    longitude = locationHelper.getLongitude();

                    tagLocation = locationEditText.getText().toString();
                    tagMessage = messageEditText.getText().toString();

                    // Checks run in order: location availability, then the public or private
                    // choice, then non-blank location text. Each failure shows its own alert and
                    // sends nothing.
                    if(tagStatus != -1)
                    {
                        // The trim check also rejects whitespace-only input such as three spaces.
                        if(tagLocation.equalsIgnoreCase("") || tagLocation.trim().equalsIgnoreCase(""))
                        {
                            StartActivity.showAlert(getActivity(),"Please give location for this image",false);
                        }
                        else
                        {
                            // The task reads this fragment's fields, including the Base64 image
                            // from onCreateView and the values captured just above, so they are
                            // set before execute.
                            TagSubmitTask mTaggingTask = new TagSubmitTask(this);
                            mTaggingTask.execute();
                        }
                    }
                    else
                    {
                        StartActivity.showAlert(getActivity(),"Is it public tag or private tag ?",false);
                    }
                }
                else
                {
                    locationHelper.showLocationAlert(getActivity());
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Balances the increment in onCreateView, then clears the text fields and drops every view
        // and helper reference before the superclass call.
        activeCount.getAndDecrement();
        locationEditText.setText("");
        locationEditText.setText("");
        messageEditText.setText("");

        fontProvider = null;
        fragmentManager = null;
        locationHelper = null;

        fullLayout = null;
        scrollLayout = null;
        userNameHeading = null;
        wasHereHeading = null;
        locationHeading = null;
        alertHeading = null;
        chooseOneLabel = null;
        homeButton = null;
        pictureView = null;
        publicButton = null;
        privateButton = null;
        pushToTagButton = null;
        locationEditText = null;
        alertEditText = null;
        messageEditText = null;

        super.onDestroy();
    }
}
