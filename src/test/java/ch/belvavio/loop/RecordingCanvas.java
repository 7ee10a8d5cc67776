/*
 * Records each string, arc sweep angle and bitmap passed to three Canvas draw calls in public
 * lists, and still draws them onto its own bitmap, so tests can assert on what a frame drew.
 */
package ch.belvavio.loop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** A canvas that keeps the texts, arc sweeps and bitmaps drawn on it, for tests to read. */
public class RecordingCanvas extends Canvas {
    public final List<String> texts = new ArrayList<>();
    public final List<Float> sweeps = new ArrayList<>();
    public final List<Bitmap> bitmaps = new ArrayList<>();

    public RecordingCanvas() {
        // The 400 by 400 ARGB_8888 backing bitmap lets the super calls draw for real. Nothing
        // clears the lists, so they hold every call since construction. Only these three overloads
        // are recorded.
        super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        texts.add(text);
        super.drawText(text, x, y, paint);
    }

    @Override
    public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
        sweeps.add(sweepAngle);
        super.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, android.graphics.Rect src, RectF dst, Paint paint) {
        bitmaps.add(bitmap);
        super.drawBitmap(bitmap, src, dst, paint);
    }
}
