/*
 * Draws a temperature gauge: an arc filled in proportion to the stored temperature within a window
 * of four preference-defined steps around a centre value, plus five dotted scale marks with degree
 * labels. The constructor reads the centre and step values, sizes the paints, and calls
 * initiate(). initiate() fixes the unrotated mark and label positions, the spacing between marks
 * and the three-colour gradient. drawInfo refreshes the value, draws the base gauge, then rotates
 * the canvas step by step to place each mark. updateAmbient swaps the gradients for flat white
 * styling and back.
 */
package ch.belvavio.loop.gauge

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.SweepGradient
import android.graphics.Typeface

import ch.belvavio.core.PreferenceHelper
import ch.belvavio.loop.R
import ch.belvavio.loop.config.Config
import ch.belvavio.loop.config.getBackgroundById
import ch.belvavio.loop.config.getThemeByID
import ch.belvavio.loop.painter.component.InfoGauge

import kotlin.math.abs

open class TemperatureGauge : Gauge, InfoGauge {

    /**
     * Step between neighbouring scale marks and the middle mark's value, both from preferences.
     */
    val valueOffset: Int
    val centerValue: Int
    private var theme: Config
    private var backgroundTheme: Config

    private val smallScreenFactor: Float

    /**
     * Limits of the window, two steps each side of the centre. Example: centre 20, step 5 gives 10
     * to 30.
     */
    private val tempMaxValue: Int
    private val tempMinValue: Int

    private val digitTextBound: Rect

    private val pointPaint: Paint
    private val levelTextPaint: Paint
    private val digitTextPaint: Paint

    private val application: Application
    private val robotoLight: Typeface
    private var mAmbient: Boolean = false

    private var isBottom: Boolean = false
    var isBottomGauge: Boolean = false
    private var circleRadius: Float = 0f
    private var marginAngleFromEdge: Float = 0f
    private var totalGaugeAngle: Float = 0f
    private var angleDiff: Float = 0f
    val startAngle: Float
    val endAngle: Float
    private var rotation: Float = 0f

    /**
     * Marks and labels are laid out on the vertical line through the centre and placed by rotating
     * the canvas, so only their y positions vary, set in initiate().
     */
    private val textCx: Float
    private var textCy: Float = 0f

    private val pointCx: Float
    private var pointCy: Float = 0f

    private var lastSyncTime: Int = 0

    private val TAG = javaClass.simpleName

    @SuppressLint("ResourceAsColor")
    constructor(application: Application, centerX: Float, centerY: Float, scaleFactor: Float, startAngle: Float, endAngle: Float, isBottomGauge: Boolean) : super(application, centerX, centerY, scaleFactor) {

        this.application = application
        this.theme = getThemeByID(application, if (isBottomGauge) PreferenceHelper.getBottomGaugeColorThemeId(application) else PreferenceHelper.getTopGaugeColorThemeId(application))
        this.backgroundTheme = getBackgroundById(application, PreferenceHelper.getBackgroundThemeId(application))

        this.valueOffset = PreferenceHelper.getTemperatureGapValue(application)
        this.centerValue = PreferenceHelper.getTemperatureCenterValue(application)
        this.robotoLight = Typeface.createFromAsset(application.assets, "roboto_light.ttf")

        this.tempMaxValue = this.centerValue + valueOffset * 2
        this.tempMinValue = this.centerValue + valueOffset * -2

        var sf = 1f

        this.circleRadius = 21.5f * scaleFactor

        // Narrow layouts (center at or left of x = 170) get larger base text, a 0.8 label factor
        // and a smaller circle radius.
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

        this.digitTextPaint = Paint().apply {
            typeface = robotoLight
            textSize = 8f * textScale
            color = application.getColor(R.color.second_color)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }

        this.pointPaint = Paint().apply {
            typeface = typeFace
            textSize = 12f * textScale
            color = application.getColor(backgroundTheme.info)
            isAntiAlias = true
            strokeWidth = 5f * scaleFactor
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }

        this.digitTextBound = Rect()

        this.startAngle = startAngle
        this.endAngle = endAngle
        this.isBottomGauge = isBottomGauge
        gaugeStartAngle = startAngle
        gaugeEndAngle = endAngle

        digitTextPaint.getTextBounds("0", 0, 1, digitTextBound)
        initiate()

        textCx = centerX
        pointCx = centerX

    }

    private fun initiate() {
        val bound = Rect()
        levelTextPaint.getTextBounds("0", 0, 1, bound)
        totalGaugeAngle = gaugeEndAngle - gaugeStartAngle
        if (totalGaugeAngle < 0) isBottom = true

        // Bottom gauges put labels 7*scaleFactor above the bottom edge, with marks further in. Top
        // gauges put them just below the top edge.
        if (isBottom) {
            totalGaugeAngle += 2 * marginAngleFromEdge
            textCy = 2f * centerY - 7 * scaleFactor
            pointCy = 2f * centerY - bound.height() - 15 * scaleFactor
        } else {
            totalGaugeAngle += -(2 * marginAngleFromEdge)
            textCy = bound.height() + 7f
            pointCy = bound.height() + 15 * scaleFactor
        }
        // Five marks need four equal intervals across the sweep.
        angleDiff = totalGaugeAngle / 4
        setGradientOnPaint()
    }

    private fun setGradientOnPaint() {
        var colors = intArrayOf(application.getColor(R.color.minute_color), application.getColor(R.color.yellow), application.getColor(R.color.second_color))
        // Stops are fractions of a full turn from the 3 o'clock direction: 0.1, 0.2 and 0.4 fall
        // at 36°, 72° and 144° under a bottom gauge, while the reversed colours at 0.6 to 0.9
        // cover the upper half.
        var stops = floatArrayOf(0.1f, 0.2f, 0.4f)

        if (!isBottom) {
            colors = colors.reversedArray()
            stops = floatArrayOf(0.6f, 0.8f, 0.9f)
        }

        val shader = SweepGradient(centerX, centerY, colors, stops)
        // The same gradient fills both the track and the value part of the arc.
        gaugeBackgroundShader = shader
        gaugeForegroundShader = shader
    }

    override fun updateAmbient(ambient: Boolean) {

        mAmbient = ambient

        if (ambient) {

            hasShadow = false
            gaugeColor = application.getColor(R.color.gauge_bg_light)
            gaugeForegroundShader = null
            gaugeBackgroundShader = null
            this.pointPaint.color = Color.WHITE
            this.levelTextPaint.color = Color.WHITE

        } else {

            hasShadow = true
            gaugeColor = application.getColor(theme.color)
            setGradientOnPaint()
            this.pointPaint.color = application.getColor(backgroundTheme.info)
            this.levelTextPaint.color = application.getColor(backgroundTheme.info)

        }
    }

    override fun drawInfo(canvas: Canvas) {
        updateData()
        drawGauge(canvas)
        // The border colour follows the mode: white in ambient, black otherwise.
        drawCurrentValueBorder(canvas, false, if (mAmbient) Color.WHITE else Color.BLACK)
        // Turns the canvas so the point drawn straight below (90°) or above (270°) the centre
        // lands on the start angle. Example: a top gauge from 200° to 340° with
        // marginAngleFromEdge at 0 rotates by -70 first.
        rotation = if (isBottom)
            gaugeStartAngle - (90 + marginAngleFromEdge)
        else
            gaugeStartAngle - (270 - marginAngleFromEdge)
        // restore() below undoes the accumulated rotations so later drawing is not turned.
        canvas.save()
        // Five scale marks, from centerValue - 2 * valueOffset up to centerValue + 2 * valueOffset
        for (i in -2..2) {
            // Rotations add up on the canvas, which is why rotation becomes angleDiff after the
            // first mark. In the 200° to 340° example the marks fall at 200, 235, 270, 305 and
            // 340.
            canvas.rotate(rotation, centerX, centerY)
            canvas.drawPoint(this.pointCx, this.pointCy, pointPaint)
            // A leading space is added only for non-negative values, e.g. " 5°" but "-5°".
            canvas.drawText("${if (this.centerValue + valueOffset * i < 0) "" else " "}${this.centerValue + valueOffset * i}°", this.textCx, this.textCy, levelTextPaint)
            rotation = angleDiff
        }
        canvas.restore()
    }

    private fun updateData() {
        if (lastSyncTime + 60000 < System.currentTimeMillis()) {
            // Without stored weather data the temperature counts as 0.
            val tempVal = PreferenceHelper.getWeatherData(application).main?.temp?.toFloat() ?: 0f

            gaugeCurrentValue = when {
                tempVal < tempMinValue -> {
                    0f
                }
                tempVal > tempMaxValue -> {
                    gaugeMaxVale.toFloat()
                }
                else -> {
                    // The distance from the window's lower limit is taken as a share of the
                    // four-step span. Example: centre 20, step 5, 17° gives 7 / 20 = 35.
                    getPassedPercentage(abs(tempVal - (this.centerValue + valueOffset * -2)), valueOffset * 4)
                }
            }
        }
    }

    /**
     * Returns passed as a percentage of total, clamped to 0..100.
     */
    private fun getPassedPercentage(passed: Float, total: Int): Float {
        var p = 100f * passed / total
        if (p < 0) p = 0f
        return (if (p > 100) 100f else p)
    }

}
