/*
 * Draws a UV-index dial as an arc on the top or bottom half of a circular canvas, built on the
 * Gauge base class. The constructor loads the colour themes from PreferenceHelper, sizes the
 * paints and calls initiate(), which places the ticks, labels and side circles and builds the
 * sweep gradient for the chosen half. updateAmbient switches the shared paints and base-class
 * shaders between a plain white-and-grey look and the themed gradient. drawInfo reads the UV index
 * from preferences on every call, fills the arc, draws eleven numbered ticks, and outside ambient
 * mode adds a label circle on the left and a value circle on the right.
 */
package ch.belvavio.loop.gauge

import android.app.Application
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.Typeface

import ch.belvavio.core.PreferenceHelper
import ch.belvavio.loop.R
import ch.belvavio.loop.config.Config
import ch.belvavio.loop.config.getBackgroundById
import ch.belvavio.loop.config.getThemeByID
import ch.belvavio.loop.painter.component.InfoGauge

class UvIndexGauge(private val application: Application, centerX: Float, centerY: Float, scaleFactor: Float, startAngle: Float, endAngle: Float, var isBottomGauge: Boolean) : Gauge(application, centerX, centerY, scaleFactor), InfoGauge {

    private val TAG = javaClass.simpleName

    /**
     * The theme is chosen once from isBottomGauge at construction, so later changes to
     * isBottomGauge do not reload it.
     */
    private var theme: Config = getThemeByID(application, if (!isBottomGauge) PreferenceHelper.getTopGaugeColorThemeId(application) else PreferenceHelper.getBottomGaugeColorThemeId(application))
    private var backgroundTheme: Config = getBackgroundById(application, PreferenceHelper.getBackgroundThemeId(application))

    private var mAmbient = false
    private val robotoLight = Typeface.createFromAsset(application.assets, "roboto_light.ttf")
    private var weatherRect: RectF = RectF()

    private val smallScreenFactor: Float

    private val levelTextPaint: Paint
    private val uvIndexTextPaint: Paint
    private val pointPaint: Paint
    private val iconPaint: Paint
    private var shadowPaint: Paint
    private val uvIndexTextBound: Rect

    private var rotation = 0f
    private var angleDiff = 0f
    private val marginAngleFromEdge = 0f

    private var totalGaugeAngle = 0f

    private val textCx: Float
    private var textCy = 0f
    private val pointCx: Float
    private var pointCy = 0f

    private var leftIconCx = 0f
    private var leftIconCy = 0f
    private var rightIconCx = 0f
    private var rightIconCy = 0f
    private var circleRadius: Float
    val startAngle: Float
    val endAngle: Float

    init {
        circleRadius = scaleFactor * 21.5f
        // This block must run before the paints are built, because their text sizes read
        // textScale. When centerX is at most 170, level text gets both the 1.4 textScale and the
        // 0.8 factor: 10.5 * 1.4 * 0.8 = 11.76.
        smallScreenFactor = if (centerX <= 170) {
            textScale = 1.4f
            circleRadius = scaleFactor * 18.5f
            0.8f
        } else {
            1.0f
        }

        levelTextPaint = Paint().apply {
            typeface = robotoLight
            textSize = 10.5f * textScale * smallScreenFactor
            color = application.getColor(backgroundTheme.info)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }

        uvIndexTextPaint = Paint().apply {
            typeface = robotoLight
            textSize = 9.2f * textScale
            color = application.getColor(theme.color)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }

        pointPaint = Paint().apply {
            typeface = typeFace
            textSize = 12f * textScale
            color = application.getColor(backgroundTheme.info)
            isAntiAlias = true
            strokeWidth = 5f * scaleFactor
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }

        iconPaint = Paint().apply {
            typeface = typeFace
            textSize = 12f * textScale
            color = application.getColor(backgroundTheme.gaugeBg)
            isAntiAlias = true
            strokeWidth = 5f
            isFilterBitmap = true
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.FILL
        }

        shadowPaint = Paint().apply {
            color = application.getColor(backgroundTheme.shadowColor)
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
            maskFilter = BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL)
        }

        uvIndexTextBound = Rect()

        textCx = centerX
        pointCx = centerX
        this.startAngle = startAngle
        this.endAngle = endAngle
        gaugeStartAngle = startAngle
        gaugeEndAngle = endAngle
        // The height of "0" is measured once and reused in drawInfo to centre text vertically: the
        // baseline goes at the circle centre plus half this height.
        uvIndexTextPaint.getTextBounds("0", 0, 1, uvIndexTextBound)
        initiate()
    }

    /**
     * This method reads isBottomGauge, so it must be called again after that flag changes to move
     * positions and rebuild the gradient. Bottom-gauge items sit near the bottom edge (2 * centerY
     * minus an offset), and top-gauge items sit near the top edge.
     */
    fun initiate() {
        val rect = Rect()
        levelTextPaint.getTextBounds("0", 0, 1, rect)
        totalGaugeAngle = gaugeEndAngle - gaugeStartAngle
        if (isBottomGauge) {
            totalGaugeAngle += 2 * marginAngleFromEdge
            textCy = 2 * centerY - 7.0f * scaleFactor
            pointCy = 2 * centerY - rect.height() - (15 * scaleFactor)
            leftIconCx = 46.0f * scaleFactor
            leftIconCy = centerY + 86.0f * scaleFactor
            rightIconCx = 2 * centerX - 46.0f * scaleFactor
            rightIconCy = centerY + 86.0f * scaleFactor
        } else {
            totalGaugeAngle += -(2 * marginAngleFromEdge)
            textCy = 7.0f * scaleFactor + rect.height()
            pointCy = rect.height() + 15f * scaleFactor
            leftIconCx = 46.0f * scaleFactor
            leftIconCy = centerY - 86.0f * scaleFactor
            rightIconCx = 2 * centerX - 46.0f * scaleFactor
            rightIconCy = centerY - 86.0f * scaleFactor
        }

        // Eleven ticks span ten intervals. For example, a 120° arc gives 12° between ticks.
        angleDiff = totalGaugeAngle / 10

        weatherRect.set(
                leftIconCx - 12,
                leftIconCy - 12,
                leftIconCx + 12,
                leftIconCy + 12
        )
        setGradientOnPaint()
    }

    /**
     * SweepGradient positions are fractions of a full turn, measured clockwise from the positive
     * x-axis. Bottom positions 0.1–0.4 cover about 36°–144°, the lower half. Top positions
     * 0.62–0.9 cover about 223°–324°, and the colour order is reversed for that half. The same
     * shader serves as both foreground and background.
     */
    private fun setGradientOnPaint() {
        var uvColors = intArrayOf(
                application.getColor(R.color.uv_index_4),
                application.getColor(R.color.uv_index_3),
                application.getColor(R.color.uv_index_2),
                application.getColor(R.color.uv_index_1)
        )
        var uvPositions = floatArrayOf(0.1f, 0.2f, 0.3f, 0.4f)

        if (!isBottomGauge) {
            uvColors = uvColors.reversedArray()
            uvPositions = floatArrayOf(0.62f, 0.70f, 0.78f, 0.9f)
        }

        val sweepGradient = SweepGradient(centerX, centerY, uvColors, uvPositions)
        gaugeBackgroundShader = sweepGradient
        gaugeForegroundShader = sweepGradient
    }

    /**
     * The non-ambient branch must call setGradientOnPaint, because ambient mode sets both shaders
     * to null and nothing else restores them.
     */
    override fun updateAmbient(ambient: Boolean) {
        mAmbient = ambient

        if (mAmbient) {
            hasShadow = false
            gaugeColor = application.getColor(R.color.gauge_bg_light)
            backgroundColor = application.getColor(R.color.gauge_bg)

            pointPaint.color = Color.WHITE
            levelTextPaint.color = Color.WHITE

            gaugeForegroundShader = null
            gaugeBackgroundShader = null
        } else {
            hasShadow = true
            gaugeColor = application.getColor(theme.color)
            backgroundColor = application.getColor(backgroundTheme.gaugeBg)

            pointPaint.color = application.getColor(backgroundTheme.info)
            levelTextPaint.color = application.getColor(backgroundTheme.info)
            setGradientOnPaint()
        }
    }

    override fun drawInfo(canvas: Canvas) {

        // The stored index is shifted down by one, then clamped to 1..10. For example, a UV index
        // of 5 gives 4, 0 gives 1, and 13 gives 10.
        var uvValue = PreferenceHelper.getUvIndex(application).value.toFloat() - 1
        if (uvValue > 10) {
            uvValue = 10f
        }
        if (uvValue < 1) {
            uvValue = 1f
        }
        gaugeCurrentValue = uvValue
        drawGauge(canvas, uvValue)
        drawCurrentValueBorder(canvas, isBottomGauge, if (mAmbient) Color.WHITE else Color.BLACK)

        // The first rotation turns the canvas from its default orientation to the start of the
        // arc. The bottom and top offsets differ by 180° because their tick positions sit below
        // and above the centre.
        rotation = if (isBottomGauge) {
            gaugeStartAngle - 90 - this.marginAngleFromEdge
        } else {
            gaugeStartAngle - 270 + this.marginAngleFromEdge
        }

        // each rotate is cumulative, so every step turns the canvas by one more angleDiff
        canvas.save()
        // Tick i is labelled i. After the first tick, rotation is overwritten with angleDiff, so
        // it is recomputed at the start of every drawInfo call.
        for (i in 1..11) {
            canvas.rotate(rotation, centerX, centerY)
            canvas.drawPoint(pointCx, pointCy, pointPaint)
            canvas.drawText("$i", textCx, textCy, levelTextPaint)
            rotation = angleDiff
        }
        // restore undoes all eleven rotations, so the circles below are drawn in unrotated
        // coordinates.
        canvas.restore()

        // draw the label and value circles

        if (!mAmbient) {

            // Each shadow circle is offset by 2 * scaleFactor down and right of its icon and
            // blurred by shadowPaint's mask filter.
            canvas.drawCircle(
                    leftIconCx + 2 * scaleFactor,
                    leftIconCy + 2 * scaleFactor,
                    circleRadius,
                    shadowPaint
            )
            canvas.drawCircle(leftIconCx, leftIconCy, scaleFactor * 21.5f, iconPaint)
            canvas.drawText(
                    application.getString(R.string.watchface_text_uv_index).toUpperCase(),
                    leftIconCx,
                    leftIconCy + uvIndexTextBound.height() / 2, uvIndexTextPaint)

            canvas.drawCircle(
                    rightIconCx + 2 * scaleFactor,
                    rightIconCy + 2 * scaleFactor,
                    circleRadius,
                    shadowPaint
            )
            canvas.drawCircle(rightIconCx, rightIconCy, scaleFactor * 21.5f, iconPaint)

            // The right circle shows the raw stored index rather than the shifted value used for
            // the arc. For example, 5 is shown as "5.0". The decimal separator follows the default
            // locale.
            val uvIndexString = String.format("%.1f", PreferenceHelper.getUvIndex(application).value.toDouble())
            canvas.drawText(uvIndexString, rightIconCx, rightIconCy + uvIndexTextBound.height() / 2, uvIndexTextPaint)
        }
    }
}
