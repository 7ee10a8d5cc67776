package ch.belvavio.loop.gauge

import android.app.Application
import android.graphics.Canvas
import android.graphics.Typeface

/**
 * Draws time text with the Roboto Light face and every digit 1 replaced by a capital I. It uses a
 * 25 size by default and 12 for the tag placed below the gauge.
 */
class TimeElementGauge(application: Application, centerX: Float, centerY: Float, scaleFactor: Float) : Gauge(application, centerX, centerY, scaleFactor) {

    private val robotoLight: Typeface
    private val application: Application

    init {
        this.application = application
        this.robotoLight = Typeface.createFromAsset(application.assets, "roboto_light.ttf")
        typeFace = this.robotoLight
        txtSize = 25f
    }

    fun drawTime(canvas: Canvas, text: String, isDigit: Boolean = true) {
        drawText(canvas, text.replace("1", "I"), 0f, 0f, isDigit)
    }

    fun drawTimeTag(canvas: Canvas, text: String) {
        // The smaller size stays set, so a later drawTime call also uses 12 unless txtSize is
        // reset.
        txtSize = 12f
        drawText(canvas, text.replace("1", "I"), 0f, this.radius + gaugeWidth + scaleFactor * 30)
    }

}
