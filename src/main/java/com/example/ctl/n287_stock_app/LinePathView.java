/*
 * Records one finger-drawn Path from touch events and paints it over a fill colour. onTouchEvent
 * extends the path and asks for a redraw, and onDraw fills the background, then strokes the path
 * with the shared Paint. save renders the same view into a bitmap, so the file matches what is on
 * screen. The touched flag tells callers whether anything was actually drawn; clear resets the
 * path and the flag together. The pen colour and width setters change the Paint without
 * invalidating, so they show on the next repaint.
 */
package com.example.ctl.n287_stock_app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pad: draws the finger's path in the pen colour and width over the background colour,
 * and saves what was drawn as a PNG.
 */
public class LinePathView extends View {
    /**
     * Every stroke lives in this single Path: each ACTION_DOWN starts a new subpath inside it, so
     * only clear removes strokes.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backColor = Color.TRANSPARENT;
    /**
     * Set only on ACTION_MOVE, so a tap with no movement leaves it false even though moveTo was
     * recorded.
     */
    private boolean touched = false;

    /**
     * The only constructor takes attributes, as layout inflation needs; the defaults give a
     * round-capped, round-joined black stroke 10 pixels wide.
     */
    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(10);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                touched = true;
                break;
            default:
                break;
        }
        // Invalidates on every event, including up and cancel, which the switch ignores. Returning
        // true claims the gesture, so the later move events come to this view.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill goes first so the path lies on top; with the default transparent colour, the
        // saved PNG has a transparent background.
        canvas.drawColor(backColor);
        canvas.drawPath(path, paint);
    }

    public boolean getTouched() {
        return touched;
    }

    public void clear() {
        path.reset();
        touched = false;
        invalidate();
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    public void setBackColor(int color) {
        backColor = color;
        invalidate();
    }

    public void setPaintWidth(int width) {
        paint.setStrokeWidth(width);
    }

    /**
     * Writes the pad as a PNG at path, creating missing folders. With clearBlank, the image is cut
     * down to the drawn part plus blank pixels on each side.
     */
    public void save(String path, boolean clearBlank, int blank) throws IOException {
        // Bitmap at the view's size; the max with 1 keeps createBitmap from getting a zero size
        // while the view has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        if (clearBlank) {
            RectF bounds = new RectF();
            // These are the bounds of the path geometry only, and the stroke reaches half its
            // width past them, hence the margin below. Example: width 10 and blank 5 give half =
            // 10, so left = bounds.left - 10.
            this.path.computeBounds(bounds, true);
            float half = paint.getStrokeWidth() / 2 + blank;
            int left = Math.max(0, (int) (bounds.left - half));
            int top = Math.max(0, (int) (bounds.top - half));
            // The +1 turns the truncated far edge into an exclusive limit; both far edges are
            // clamped to the bitmap.
            int right = Math.min(bitmap.getWidth(), (int) (bounds.right + half) + 1);
            int bottom = Math.min(bitmap.getHeight(), (int) (bounds.bottom + half) + 1);
            // The crop is skipped when the clamped rectangle has no area, as when the path lies
            // wholly left of or above the view.
            if (right > left && bottom > top) {
                bitmap = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
            }
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // A bare file name has no parent, so folder creation is skipped; a folder that exists
        // already is not an error.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        FileOutputStream out = new FileOutputStream(file);
        // The finally closes the stream even when compress throws; PNG is lossless, so the quality
        // 100 has no effect.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
