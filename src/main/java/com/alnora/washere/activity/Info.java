/*
 * Shows the details screen for one friend's tag. It reads the friend name, image path and tag id
 * from the launching Intent, binds the layout's views, applies the app fonts, shows the name,
 * starts an InfoTaskRunner and wires a message list to an adapter. The runner and the touch and
 * click listeners each receive this activity, so they work through its package-visible fields.
 * bindViews must run before setupFonts and the name display, because both use the view fields it
 * assigns.
 */
package com.alnora.washere.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnora.washere.adapter.MessageListAdapter2;
import com.alnora.washere.font.FontProvider;
import com.washere.R;

import java.io.InputStream;
import java.util.ArrayList;

public class Info extends android.support.v4.app.FragmentActivity
{

    /**
     * Comes from the "tagId" extra and is 0 when the Intent carries none.
     */
    int           tagId;
    String        friendName;
    String        imagePath;
    String        pendingMessage;
    ProgressDialog progressDialog;
    private TextView userNameView;
    private TextView wasHereHeadingView;
    ImageView  pictureView;
    ScrollView scrollView;
    TextView   messageView;
    Button     addMessageButton;
    EditText        messageInput;
    ArrayList messages;
    MessageListAdapter2 adapter;
    private ListView messageList;
    private RelativeLayout fullLayout;
    InputStream inputStream = null;
    StringBuilder responseBuilder = null;

    /**
     * Converts density-independent pixels to physical pixels using the screen density from the
     * resources, rounding to the nearest pixel.
     */
    private int dpToPx(int dp)
    {
        int px = 0;

        if (getApplicationContext() != null)
        {
            float density = getResources().getDisplayMetrics().density;
            // For example, 175 dp at a density of 1.5 gives 262.5, which rounds to 263 px.
            px = Math.round((float) dp * density);
        }
        else
            px = Math.round((float) dp * dp);

        return (px);
    }

    /**
     * Fits the bitmap inside a square of 175 dp, keeping its aspect ratio, and resizes the
     * ImageView to the scaled size. It does nothing if the view has no drawable yet.
     */
    void scaleImageView(ImageView view, Bitmap original)
    {
        Bitmap  scaledBitmap;
        if (view.getDrawable() != null)
        {
            int originalWidth   = original.getWidth();
            int originalHeight  = original.getHeight();
            // This is the side of the square that the image must fit inside, in pixels; at density
            // 2.0 it is 350.
            int boundingDimension = dpToPx(175);

            Log.i("Test", "original width = " + Integer.toString(originalWidth));
            Log.i("Test", "original height = " + Integer.toString(originalHeight));
            Log.i("Test", "bounding = " + Integer.toString(boundingDimension));

            // Determine how much to scale: the dimension requiring less scaling is
            // closer to the its side. This way the image always stays inside your
            // bounding box AND either x/y axis touches it.
            float xScale = ((float) boundingDimension) / originalWidth;
            float yScale = ((float) boundingDimension) / originalHeight;
            // The smaller factor makes the longer side touch the box. For example, a 700x1400
            // image in a 350 px box gives xScale 0.5 and yScale 0.25, so scale 0.25 produces a
            // 175x350 bitmap.
            float scale  = (xScale <= yScale) ? xScale : yScale;

            Log.i("Test", "xScale = " + Float.toString(xScale));
            Log.i("Test", "yScale = " + Float.toString(yScale));
            Log.i("Test", "scale = " + Float.toString(scale));

            // Create a matrix for the scaling and add the scaling data
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // Create a new bitmap and convert it to a format understood by the ImageView
            scaledBitmap = Bitmap.createBitmap(original, 0, 0, originalWidth, originalHeight, matrix, true);

            int width   = scaledBitmap.getWidth();
            int height  = scaledBitmap.getHeight();

            BitmapDrawable result = new BitmapDrawable(scaledBitmap);

            Log.i("Test", "scaled width = " + Integer.toString(width));
            Log.i("Test", "scaled height = " + Integer.toString(height));

            // Apply the scaled bitmap
            view.setImageDrawable(result);

            // Now change ImageView's dimensions to match the scaled ImageView
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

            params.width    = width;
            params.height   = height;

            view.setLayoutParams(params);

            Log.i("Test", "done");
        }
    }

    private void setupFonts()
    {
        FontProvider fontProvider = new FontProvider(getApplicationContext());
        userNameView.setTypeface(fontProvider.getHeadingTypeface());
        wasHereHeadingView.setTypeface(fontProvider.getHeadingTypeface());
        messageView.setTypeface(fontProvider.getBodyTypeface());
        addMessageButton.setTypeface(fontProvider.getHeadingTypeface());
        messageInput.setTypeface(fontProvider.getBodyTypeface());
    }

    private void bindViews()
    {
        scrollView          = (ScrollView) findViewById(R.id.scrollInfo);
        pictureView         = (ImageView) findViewById(R.id.pictureInfoScreen);
        userNameView        = (TextView)findViewById(R.id.userNameOnIfoScreen);
        wasHereHeadingView   = (TextView)findViewById(R.id.wasHereHeadingInfoScreen);
        messageView          = (TextView) findViewById(R.id.messageInfoScreen);
        messageView.setMovementMethod(new ScrollingMovementMethod());
        addMessageButton    = (Button) findViewById(R.id.addNewMessageButton);
        fullLayout          = (RelativeLayout) findViewById(R.id.fullLayoutForInfo);
        messageInput        = (EditText) findViewById(R.id.addMessage);
        messageList = (ListView) findViewById(R.id.messages);
    }

    /**
     * Selects the last row, index count - 1, using the adapter created in onCreate, so it must not
     * be called before onCreate has set the adapter.
     */
    final void scrollToBottom()
    {
        messageList.setSelection(adapter.getCount() - 1);
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever view has focus. With
     * HIDE_NOT_ALWAYS, a keyboard the user explicitly forced open stays open.
     */
    final void hideKeyboard()
    {
       InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);

        Intent intent = getIntent();
        friendName = intent.getStringExtra("friendName");
        imagePath = intent.getStringExtra("imagePath");
        tagId = intent.getIntExtra("tagId", 0);

        // Must run first: setupFonts and the name display below use the view fields it assigns.
        bindViews();
        setupFonts();
        // Names longer than 7 characters are cut to their first 5 plus "..", so "abcdefghij" shows
        // as "abcde..". A name of exactly 7 characters is shown unchanged.
        if(friendName.length() > 7)
        {
            String str = friendName.substring(0, 5);
            str = str + "..";
            userNameView.setText(str);
        }
        else
        {
            userNameView.setText(friendName);
        }

        // The runner is started before messages and adapter are assigned below.
        new InfoTaskRunner(this).execute();

        messages = new ArrayList();
        adapter = new MessageListAdapter2(getApplicationContext(), messages);

        messageList.setAdapter(adapter);
        // Each listener is given this activity rather than a specific view.
        messageList.setOnTouchListener(new InfoTouchListener(this));
        addMessageButton.setOnClickListener(new SearchClickListener(this));
        fullLayout.setOnClickListener(new RefreshClickListener(this));

    }

}
