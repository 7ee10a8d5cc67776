/*
 * Draws a daylight gauge: an arc whose filled share and round sun marker show how much of the time
 * between sunrise and sunset has passed, with the formatted sunrise and sunset times written along
 * the arc's two ends. Each drawInfo call first refreshes the times and the 0–100 share from the
 * stored weather data. It then draws the base gauge, the marker and the two labels. The
 * constructor must set the angles and paints before initiate(), which measures text and derives
 * the label oval, the bottom flag and the gradient. updateAmbient switches colours and shaders
 * between the plain ambient style and the themed style.
 */
package ch.belvavio.loop.gauge

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.Typeface

import ch.belvavio.core.DateUtils
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.TIME_FORMAT_12H
import ch.belvavio.loop.R
import ch.belvavio.loop.config.Config
import ch.belvavio.loop.config.getBackgroundById
import ch.belvavio.loop.config.getThemeByID
import ch.belvavio.loop.painter.component.InfoGauge

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

open class SunTimeGauge : Gauge, InfoGauge {

    private var mAmbient: Boolean = false

    private val application: Application
    private var theme: Config
    private var backgroundTheme: Config

    private val smallScreenFactor: Float

    private val robotoLight: Typeface

    private val levelTextPaint: Paint
    private val sunPaint: Paint
    private val circleBorderPaint: Paint

    val startAngle: Float
    val endAngle: Float

    private var totalGaugeAngle: Float = 0f
    /**
     * True when the sweep from start to end angle is negative, which is how a bottom gauge is laid
     * out; it flips the gradient stops, drops the text-height inset and makes the marker move by
     * decreasing angle.
     */
    private var isBottom: Boolean = false
    var isBottomGauge: Boolean = false
    /**
     * Oval that the label arc follows, inset from the full 2*centerX by 2*centerY square so the
     * text sits inside the gauge ring.
     */
    private lateinit var levelBound: RectF
    private var circleRadius: Float = 0f

    private var lastSyncTime: Int = 0

    /**
     * Text drawn at the start and end of the label arc; the constructor seeds fixed 06:00 and
     * 18:00 placeholders in the chosen 12 or 24 hour style.
     */
    private var sunRise: String
    private var sunSet: String

    private var levelPath: Path
    private val timeFormat: Int

    private val TAG = javaClass.simpleName

    @SuppressLint("ResourceAsColor")
    constructor(application: Application, centerX: Float, centerY: Float, scaleFactor: Float, startAngle: Float, endAngle: Float, isBottomGauge: Boolean) : super(application, centerX, centerY, scaleFactor) {


        this.application = application
        this.theme = getThemeByID(application, if (isBottomGauge) PreferenceHelper.getBottomGaugeColorThemeId(application) else PreferenceHelper.getTopGaugeColorThemeId(application))
        this.backgroundTheme = getBackgroundById(application, PreferenceHelper.getBackgroundThemeId(application))
        this.robotoLight = Typeface.createFromAsset(application.assets, "roboto_light.ttf")

        var sf = 1f

        this.circleRadius = 21.5f * scaleFactor

        // Narrow layouts (center at or left of x = 170) get larger base text, a 0.8 factor on
        // label size and inset, and a smaller circle radius.
        if (centerX <= 170) {
            textScale = 1.4f
            sf = 0.8f
            circleRadius = 18.5f * scaleFactor
        }

        this.smallScreenFactor = sf

        this.levelTextPaint = Paint().apply {
            typeface = robotoLight
            textSize = 10.5f * textScale * smallScreenFactor
            color = application.getColor(backgroundTheme.info)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }

        this.sunPaint = Paint().apply {
            typeface = typeFace
            textSize = 12f * textScale
            color = application.getColor(R.color.sun_color)
            isAntiAlias = true
            strokeWidth = 8f * scaleFactor
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
        }

        this.circleBorderPaint = Paint().apply {
            typeface = typeFace
            textSize = 12f * textScale
            color = application.getColor(R.color.white)
            isAntiAlias = true
            strokeWidth = 1.1f * scaleFactor
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }

        this.startAngle = startAngle
        this.endAngle = endAngle
        this.isBottomGauge = isBottomGauge
        gaugeStartAngle = startAngle
        gaugeEndAngle = endAngle

        // Needs gaugeStartAngle, gaugeEndAngle and levelTextPaint set above, because it measures
        // text and derives the sweep from them.
        initiate()
        this.levelPath = Path()

        timeFormat = PreferenceHelper.getTimeFormat(application)
        sunRise = if (timeFormat == TIME_FORMAT_12H) "06:00 am" else "06:00"
        sunSet = if (timeFormat == TIME_FORMAT_12H) "06:00 pm" else "18:00"
    }

    private fun initiate() {

        updateData()

        val bound = Rect()
        levelTextPaint.getTextBounds("0", 0, 1, bound)
        totalGaugeAngle = gaugeEndAngle - gaugeStartAngle
        if (totalGaugeAngle < 0) isBottom = true
        // Example: scaleFactor 1, smallScreenFactor 1, a top gauge and a digit 8 px tall give an
        // inset of 9 + 8 = 17 px on every side; bottom gauges use 9 px alone.
        val offset = (9f * scaleFactor) * smallScreenFactor + (if (!isBottom) bound.height() else 0).toFloat()
        levelBound = RectF(offset, offset, 2f * centerX - offset, 2 * centerY - offset)

        setGradientOnPaint()
    }

    override fun updateAmbient(ambient: Boolean) {

        mAmbient = ambient

        // Ambient drops the shadow and gradient and draws the sun black, so a white outline is
        // added around it in drawCircle.
        if (ambient) {

            hasShadow = false
            gaugeColor = application.getColor(R.color.gauge_bg_light)
            backgroundColor = application.getColor(R.color.gauge_bg)

            this.sunPaint.color = application.getColor(android.R.color.black)

            this.levelTextPaint.color = application.getColor(R.color.white)

            gaugeForegroundShader = null

        } else {

            hasShadow = true
            gaugeColor = application.getColor(theme.color)
            backgroundColor = application.getColor(backgroundTheme.gaugeBg)
            this.sunPaint.color = application.getColor(R.color.sun_color)
            this.levelTextPaint.color = application.getColor(backgroundTheme.info)

            // Puts the themed gradient back only if the theme has one; otherwise the foreground
            // shader stays null from ambient mode.
            setGradientOnPaint()

        }

    }

    private fun setGradientOnPaint() {
        if (!theme.hasGradient) return

        var colors = intArrayOf(application.getColor(theme.primaryColor), application.getColor(theme.secondaryColor))
        // SweepGradient stops are fractions of a full turn from the 3 o'clock direction, so
        // 0.15–0.3 spans 54° to 108° (the lower half) and 0.7–0.85 spans 252° to 306° (the upper
        // half), matching where bottom and top gauges sit.
        var stops = floatArrayOf(0.15f, 0.3f)

        if (!isBottom) {
            colors = colors.reversedArray()
            stops = floatArrayOf(0.7f, 0.85f)
        }
        gaugeForegroundShader = SweepGradient(centerX, centerY, colors, stops)
    }

    override fun drawInfo(canvas: Canvas) {

        // Refreshes the share before drawing, so the arc and marker reflect the current time.
        updateData()

        drawGauge(canvas)
        if (mAmbient) drawCurrentValueBorder(canvas, isBottom, Color.WHITE)
        drawCircle(canvas)

        levelPath = Path()
        // A fresh path each frame; its sweep is endAngle - startAngle, so for a bottom gauge it
        // runs backwards and the labels follow that direction.
        levelPath.addArc(levelBound, gaugeStartAngle, endAngle - startAngle)

        levelTextPaint.textAlign = Paint.Align.LEFT
        // Left alignment puts the sunrise text at the start of the arc, and right alignment below
        // puts sunset at its end.
        canvas.drawTextOnPath(sunRise, levelPath, 0f, 0f, levelTextPaint)

        levelTextPaint.textAlign = Paint.Align.RIGHT
        canvas.drawTextOnPath(sunSet, levelPath, 0F, 0F, levelTextPaint)

    }

    private fun updateData() {
        if (lastSyncTime + 60000 < System.currentTimeMillis()) {

            val data = PreferenceHelper.getWeatherData(application)
            // Until weather is stored there are no times, and the placeholders stay.
            val sys = data.sys ?: return

            // The stored times are multiplied by 1000 to turn seconds into the milliseconds that
            // Date expects.
            val sunRiseDate = Date(sys.sunrise * 1000)
            val sunSetDate = Date(sys.sunset * 1000)

            val displayFormat = if (timeFormat == TIME_FORMAT_12H) "hh:mm a" else "HH:mm"
            val dateFormat = SimpleDateFormat(displayFormat, Locale.getDefault())
            this.sunRise = dateFormat.format(sunRiseDate)
            this.sunSet = dateFormat.format(sunSetDate)

            // Share of the time between sunrise and sunset that has passed, in percent
            val now = Date(System.currentTimeMillis())
            val elapsed = DateUtils.minuteDiff(sunRiseDate, now)
            // Before sunrise the share stays at 0; with sunrise at 06:00, sunset at 18:00 and now
            // 12:00 it is 360 * 100 / 720 = 50. Integer division drops any fraction before the
            // float conversion. Equal times count as one minute of daylight, so they never divide
            // by zero.
            val value = (if (elapsed < 0) 0L else elapsed).times(100)
                    .div(DateUtils.minuteDiff(sunRiseDate, sunSetDate).coerceAtLeast(1)).toFloat()

            // After sunset the share exceeds 100, for example 125 at 21:00 with 06:00 to 18:00
            // daylight, and is capped so the marker stops at the arc's end.
            gaugeCurrentValue = if (value >= 100) 100f else value
        }
    }

    private fun drawCircle(canvas: Canvas, clockwise: Boolean = true, paint: Paint = sunPaint) {

        val direction = if (clockwise) 1 else -1
        // For a bottom gauge the sweep is negative, so its absolute value is subtracted. Example:
        // start 160, end 20 and a value at half of gaugeMaxVale give 160 - 70 = 90°, straight
        // down.
        val angle = if (isBottom)
            gaugeStartAngle - abs(this.getAngleBasedOnCurrentValue() * direction)
        else
            gaugeStartAngle + abs(this.getAngleBasedOnCurrentValue() * direction)
        val angleRad = (angle * Math.PI / 180).toFloat()
        // Converts the polar angle to screen coordinates on the gauge radius; with y growing
        // downward, positive angles turn clockwise.
        val markerX = centerX + this.radius * cos(angleRad)
        val markerY = centerY + this.radius * sin(angleRad)
        canvas.drawCircle(markerX, markerY, scaleFactor * 15, paint)
        if (mAmbient) canvas.drawCircle(markerX, markerY, scaleFactor * 15, circleBorderPaint)

    }

    private fun getAngleBasedOnCurrentValue(): Float {
        // Scales the signed sweep by gaugeCurrentValue / gaugeMaxVale and also stores the result
        // in gaugeCurrentAngle.
        gaugeCurrentAngle = (gaugeEndAngle - gaugeStartAngle) * gaugeCurrentValue / gaugeMaxVale
        return gaugeCurrentAngle
    }

}
