package ch.belvavio.loop.utility

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.core.content.ContextCompat

class BitmapResizer(private val resources: Resources, val scaleFactor: Float) {

    /**
     * Decodes a picture resource and scales it by scale, keeping at least one pixel a side. The id
     * -1, which a background theme without a picture carries, gives an empty transparent bitmap.
     */
    fun getScaledBitmapFromRes(resId: Int, scale: Float): Bitmap {
        if (resId == -1) {
            // A 1 by 1 transparent bitmap, so callers always get a bitmap to draw.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
        val bitmap = BitmapFactory.decodeResource(resources, resId)
        return Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt().coerceAtLeast(1),
                (bitmap.height * scale).toInt().coerceAtLeast(1),
                true)
    }

    /**
     * Draws any drawable, vector or not, into a bitmap of its intrinsic size times scale; null
     * when the resource gives no drawable.
     */
    fun getBitmapFromVectorDrawable(context: Context, resId: Int, scale: Float): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, resId) ?: return null
        // A drawable without an intrinsic size reports -1, which ends up as 1 pixel.
        val bitmap = Bitmap.createBitmap(
                (drawable.intrinsicWidth * scale).toInt().coerceAtLeast(1),
                (drawable.intrinsicHeight * scale).toInt().coerceAtLeast(1),
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Bounds must be set before drawing, because a drawable's default bounds are empty and
        // nothing would be drawn.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
