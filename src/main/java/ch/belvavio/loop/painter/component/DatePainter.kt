/*
 * Draws the current date as text below the center, for premium users only. The pattern comes from
 * the date-format preference and is cached until onDateFormatChanged rereads it. The text color
 * follows the background theme and switches to white while ambient. Each draw formats the time
 * anew, normalizes the separators and segment widths, and centers the result horizontally.
 */
package ch.belvavio.loop.painter.component

import android.app.Application
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

import ch.belvavio.core.PreferenceHelper
import ch.belvavio.loop.config.Config
import ch.belvavio.loop.config.getBackgroundById
import ch.belvavio.loop.utility.scaleFactor

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DatePainter(private val appContext: Application, private val sfx: Float, width: Float, height: Float)
    : IPainter(appContext, width / 2, height / 2) {

    private val robotoLight: Typeface = Typeface.createFromAsset(appContext.assets, "roboto_light.ttf")
    private val dateRect: Rect = Rect()

    private var backgroundTheme: Config = getBackgroundById(appContext, PreferenceHelper.getBackgroundThemeId(appContext))

    private var storedDateFormat: String = PreferenceHelper.getDateFormat(appContext)

    private val smallScreenFactor: Float

    /**
     * When the center is at most 170, textScale becomes 1.4 before datePaint below is created, so
     * its text size is 28 rather than density times 20.
     */
    init {
        smallScreenFactor = if (cx <= 170) {
            textScale = 1.4f
            0.80f
        } else {
            1.0f
        }
    }

    private val datePaint: Paint = Paint().apply {
        isAntiAlias = true
        color = app.getColor(backgroundTheme.dateColor)
        textSize = textScale * 20f
        typeface = robotoLight
    }

    override fun drawAmbient(canvas: Canvas) {
        if (!PreferenceHelper.getPremiumStatus(app)) return
        if (PreferenceHelper.getAmbientMode(app) == 8424) {
            drawDate(canvas)
        }
    }

    override fun updateAmbient(isAmbient: Boolean) {
        super.updateAmbient(isAmbient)
        datePaint.color = if (isAmbient) Color.WHITE else app.getColor(backgroundTheme.dateColor)
    }

    override fun drawNormal(canvas: Canvas) {
        if (!PreferenceHelper.getPremiumStatus(app)) return
        drawDate(canvas)
    }

    private fun drawDate(canvas: Canvas) {
        // Segments split on '/' or '.' are trimmed, and blank ones become 0. Longer ones keep
        // their last two digits and are zero-padded, and then every 1 becomes I, so "11/03/2021"
        // gives "II.03.2I". A segment that is not numeric makes toInt throw.
        val date = SimpleDateFormat(storedDateFormat, Locale.getDefault()).format(Date(System.currentTimeMillis()))
        val formattedDate = date
                .replace('/','.')
                .split('.').map {
                    val txt = if(it.trim()=="") "0" else it.trim()
                    val txt2 = if(txt.length > 2) txt.takeLast(2) else txt.trim()
                    return@map String.format("%02d", txt2.toInt()).replace("1","I")
                }.joinToString(".")
        datePaint.getTextBounds(formattedDate, 0, formattedDate.length, dateRect)

        // Centers the measured text on cx, with its baseline 130 scaled units below cy.
        canvas.drawText(formattedDate,
                cx - dateRect.width() / 2,
                cy + 130 * scaleFactor, datePaint)
    }

    override fun onThemeChanged(themeId: Int) {
        backgroundTheme = getBackgroundById(app, PreferenceHelper.getBackgroundThemeId(app))
        datePaint.color = app.getColor(backgroundTheme.dateColor)
    }

    /**
     * Call this after the date-format preference changes, or drawDate keeps using the cached
     * pattern.
     */
    fun onDateFormatChanged() {
        storedDateFormat = PreferenceHelper.getDateFormat(appContext)
    }
}
