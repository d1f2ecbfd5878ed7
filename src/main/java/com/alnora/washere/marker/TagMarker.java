/*
 * Draws a marker at the screen position held by its base class: a circle in the marker's color,
 * the thumbnail scaled into a square inside it, a message icon at the upper right when
 * messageStatus is 1, and the name in black below. One Paint and one RectF are reused by every
 * draw.
 */
package com.alnora.washere.marker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A marker drawn as a circle holding the tag's thumbnail, with the friend's name under it and the
 * message icon when the tag has messages.
 *
 *
 */
public class TagMarker extends Marker {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Bitmap thumbnail;
    private final int messageStatus;
    private final Bitmap messageAlertBitmap;

    public TagMarker(String name, double latitude, double longitude, double altitude, int color, Bitmap thumbnail, int messageStatus, Bitmap messageAlertBitmap, String imagePath, int tagId, boolean isFolder) {
        super(name, latitude, longitude, altitude, color, imagePath, tagId, isFolder);
        this.thumbnail = thumbnail;
        this.messageStatus = messageStatus;
        this.messageAlertBitmap = messageAlertBitmap;
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is half of SIZE, 15 pixels, and centered alignment puts the middle of the
        // name at x.
        paint.setTextSize(SIZE / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        float x = getScreenPosition().getX();
        float y = getScreenPosition().getY();
        paint.setColor(color);
        canvas.drawCircle(x, y, SIZE, paint);
        if(thumbnail != null) {
            // The square's half-side is 0.7 SIZE, 21 pixels, so its corners (21·√2 ≈ 29.7) stay
            // inside the circle of radius 30.
            bounds.set(x - SIZE * 0.7f, y - SIZE * 0.7f, x + SIZE * 0.7f, y + SIZE * 0.7f);
            canvas.drawBitmap(thumbnail, null, bounds, paint);
        }
        if(messageStatus == 1 && messageAlertBitmap != null) {
            bounds.set(x + SIZE * 0.4f, y - SIZE * 1.2f, x + SIZE * 1.2f, y - SIZE * 0.4f);
            canvas.drawBitmap(messageAlertBitmap, null, bounds, paint);
        }
        paint.setColor(Color.BLACK);
        canvas.drawText(name, x, y + SIZE * 1.6f, paint);
    }
}
