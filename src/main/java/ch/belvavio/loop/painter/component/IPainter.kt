/*
 * Abstract base for layers drawn around a center point. onDraw stamps the current time into the
 * shared calendar, then calls drawAmbient or drawNormal depending on the flag set by
 * updateAmbient.
 */
package ch.belvavio.loop.painter.component

import android.app.Application
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import java.util.Calendar
import java.util.TimeZone

abstract class IPainter(val app: Application, val cx: Float, val cy: Float) {
    protected val mCalendar: Calendar = Calendar.getInstance()
    protected var mAmbient: Boolean = false
    protected var now: Long = 0
    /**
     * Starts as the display density, and subclasses may overwrite it in their own init blocks.
     */
    protected var textScale: Float = app.resources.displayMetrics.density

    protected val paint: Paint = Paint().apply {
        isFilterBitmap = true
        isAntiAlias = true
        color = Color.WHITE
        strokeWidth = 3.0f
        style = Paint.Style.STROKE
    }

    protected val mAmbientPaint: Paint = Paint().apply {
        textSize = textScale * 20f
        color = Color.WHITE
    }

    open fun updateAmbient(isAmbient: Boolean) {
        mAmbient = isAmbient
    }

    /**
     * The calendar keeps the zone it was created with, so this must be called after a time-zone
     * change.
     */
    fun updateTimeZone() {
        mCalendar.timeZone = TimeZone.getDefault()
    }

    open fun onDraw(canvas: Canvas) {
        now = System.currentTimeMillis()
        mCalendar.timeInMillis = now
        if (mAmbient) {
            drawAmbient(canvas)
        } else {
            drawNormal(canvas)
        }
    }

    abstract fun drawAmbient(canvas: Canvas)

    abstract fun drawNormal(canvas: Canvas)

    abstract fun onThemeChanged(themeId: Int)
}
