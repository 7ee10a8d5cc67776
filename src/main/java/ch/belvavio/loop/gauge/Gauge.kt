/*
 * Draws a ring-shaped progress gauge onto an Android Canvas around a fixed center, with every size
 * multiplied by scaleFactor. Most style setters push their value straight into one of the Paint
 * objects. The radius setter updates the two arc rectangles, so drawing only reads paints and
 * bounds. drawGauge stores the value and direction, then paints an optional bitmap, an optional
 * shadow ring, the full background ring and the value arc, in that order. drawCurrentValueBorder
 * reuses the stored value and direction, so it only makes sense after drawGauge.
 */
package ch.belvavio.loop.gauge

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface

import ch.belvavio.loop.R

open class Gauge(
    private val application: Application,
    final override val centerX: Float,
    final override val centerY: Float,
    final override val scaleFactor: Float
) : IGauge {

    /**
     * Last accepted value, kept between draws because drawGauge ignores negative input.
     */
    override var gaugeCurrentValue: Float = 0f

    /**
     * Sweep in degrees, written only by getAngleBasedOnCurrentValue as a side effect of computing
     * it.
     */
    override var gaugeCurrentAngle: Float = 0f

    /**
     * On Android a paint's shader replaces its solid color when drawing, so once a shader is set,
     * backgroundColor no longer shows.
     */
    override var gaugeBackgroundShader: Shader? = null
        set(value) {
            field = value
            backgroundPaint.shader = value
        }

    override var gaugeForegroundShader: Shader? = null
        set(value) {
            field = value
            foreGroundPaint.shader = value
        }

    override var hasShadow: Boolean = false

    // Direction of the last drawGauge call; the current value border follows it.
    private var drawnClockwise: Boolean = true

    /**
     * The setter subtracts 90 so callers can use 0 for the top of the circle, while Canvas.drawArc
     * puts 0 at three o'clock; setting 0 stores -90. The initializer bypasses the setter, so the
     * defaults -90 and 270 already mean a full turn starting at the top.
     */
    final override var gaugeStartAngle: Float = -90f
        set(value) {
            field = value - 90
        }

    final override var gaugeEndAngle: Float = 270f
        set(value) {
            field = value - 90
        }

    override var gaugeMaxVale: Int = 100

    /**
     * The setter rebuilds both arc rectangles in place, with the shadow square moved down by 5 *
     * scaleFactor. For example, radius 20 at scale 1 around (50, 50) gives gaugeBound top 30 and
     * bottom 70, and shadowBound top 35 and bottom 75.
     */
    final override var radius: Float = 20f * scaleFactor
        set(value) {
            field = value
            gaugeBound.set(centerX - value, centerY - value, centerX + value, centerY + value)
            shadowBound.set(
                centerX - value, centerY - value + 5f * scaleFactor,
                centerX + value, centerY + value + 5f * scaleFactor
            )
        }

    override var backgroundColor: Int = Color.GRAY
        set(value) {
            field = value
            backgroundPaint.color = value
        }

    override var gaugeColor: Int = Color.WHITE
        set(value) {
            field = value
            foreGroundPaint.color = value
        }

    override var gaugeWidth: Float = 4f * scaleFactor
        set(value) {
            field = value
            foreGroundPaint.strokeWidth = value
            backgroundPaint.strokeWidth = value
            // The shadow stroke stays 10 * scaleFactor wider than the ring, so its blur spreads
            // past both edges.
            shadowPaint.strokeWidth = value + 10f * scaleFactor
        }

    override var typeFace: Typeface = Typeface.DEFAULT
        set(value) {
            field = value
            textPaint.typeface = value
        }

    final override var textScale: Float = 2.1f * scaleFactor

    override var txtSize: Float = 14f * textScale
        set(value) {
            // The setter multiplies by textScale before storing, so the getter returns pixels: at
            // scaleFactor 1, setting 10 stores 10 * 2.1 = 21.
            field = value * textScale
            textPaint.textSize = value * textScale
        }

    override var textColor: Int = Color.WHITE
        set(value) {
            field = value
            textPaint.color = value
        }

    override var shadowColor: Int = application.getColor(R.color.shadow)
        set(value) {
            // The setter takes a color resource id and stores the resolved color int, so the value
            // written and the value read back are different kinds of number.
            field = application.getColor(value)
            shadowPaint.color = application.getColor(value)
        }

    private val foreGroundPaint = Paint().apply {
        color = gaugeColor
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = gaugeWidth
        isAntiAlias = true
    }

    private var shadowPaint = Paint().apply {
        color = shadowColor
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = gaugeWidth + 10f * scaleFactor
        isAntiAlias = true
        maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL)
    }


    private val backgroundPaint: Paint = Paint().apply {
        color = backgroundColor
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = gaugeWidth
        isAntiAlias = true
        isFilterBitmap = true
    }

    /**
     * Built from the initial radius; any later radius change is applied through the radius setter.
     */
    private val gaugeBound: RectF =
        RectF(centerX - radius, centerY - radius, centerX + radius, radius + centerY)

    private val shadowBound = RectF(
        centerX - radius, centerY - radius + 5f * scaleFactor,
        centerX + radius, centerY + radius + 5f * scaleFactor
    )

    val textPaint = Paint().apply {
        typeface = typeFace
        textSize = txtSize
        color = textColor
        isAntiAlias = true
        textAlign = Paint.Align.CENTER

    }


    override fun drawGauge(
        canvas: Canvas,
        currentValue: Float,
        clockwise: Boolean,
        bg: Bitmap?
    ) {
        // Negative values, including the interface default of -1, keep the previous value, so the
        // gauge can be redrawn without passing a new value.
        if (currentValue >= 0)
            gaugeCurrentValue = currentValue
        // Saved for drawCurrentValueBorder, which takes no direction of its own.
        drawnClockwise = clockwise

        bg?.let {
            // The square reaches the outer edge of the stroke plus a 2 * scaleFactor margin:
            // radius 20, width 4 and scale 1 give a half side of 20 + 2 + 2 = 24.
            val bitmapRadius = radius + gaugeWidth / 2f + 2f * scaleFactor
            canvas.drawBitmap(
                it, null, RectF(
                    centerX - bitmapRadius,
                    centerY - bitmapRadius,
                    centerX + bitmapRadius,
                    centerY + bitmapRadius
                ), backgroundPaint
            )
        }

        // Draw order sets the layering: the shadow sits under the background ring, and the
        // background sits under the value arc.
        if (hasShadow)
            drawBackgroundArcShadow(canvas, clockwise)
        drawBackgroundArc(canvas, clockwise)
        // A value above gaugeMaxVale still draws the background, but no value arc.
        if (gaugeCurrentValue in 0f..gaugeMaxVale.toFloat())
            drawForegroundArc(canvas, clockwise)
    }

    /**
     * A negated sweep makes Canvas.drawArc run counterclockwise from gaugeStartAngle.
     */
    private fun drawForegroundArc(canvas: Canvas, direction: Boolean) {
        drawArc(
            canvas, foreGroundPaint,
            if (direction) getAngleBasedOnCurrentValue()
            else (getAngleBasedOnCurrentValue()) * -1
        )
    }

    private fun drawBackgroundArc(canvas: Canvas, direction: Boolean) {
        drawArc(
            canvas, backgroundPaint,
            if (direction) gaugeEndAngle - gaugeStartAngle
            else (gaugeEndAngle - gaugeStartAngle) * -1
        )
    }

    private fun drawBackgroundArcShadow(canvas: Canvas, direction: Boolean) {
        drawArc(
            canvas, shadowPaint,
            if (direction) gaugeEndAngle - gaugeStartAngle
            else (gaugeEndAngle - gaugeStartAngle) * -1, true
        )
    }

    override fun drawCurrentValueBorder(canvas: Canvas, isBottom: Boolean, borderColor: Int?) {
        // A fresh Paint on each call keeps the border style out of the shared paints.
        val colorPaint = Paint().apply {
            color = borderColor ?: Color.BLACK
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            strokeWidth = gaugeWidth
            isAntiAlias = true
            maskFilter =
                BlurMaskFilter(if (color == Color.BLACK) 8F else 1f, BlurMaskFilter.Blur.OUTER)
        }

        // Uses the direction stored by the last drawGauge, so the border traces the same arc the
        // foreground drew.
        val sweep = if (drawnClockwise) getAngleBasedOnCurrentValue() else getAngleBasedOnCurrentValue() * -1

        // Narrow the foreground stroke so the border glow shows around it
        foreGroundPaint.strokeWidth = gaugeWidth - (if (colorPaint.color == Color.BLACK) 1f else 1.5f ) * scaleFactor

        // The first pass uses an OUTER blur, which paints only the halo outside the stroke: radius
        // 8 for black, 1 for other colors.
        drawArc(
            canvas, colorPaint,
            sweep, false
        )

        // The second pass uses a SOLID blur, which keeps the stroke body opaque and adds a softer
        // rim.
        colorPaint.maskFilter = BlurMaskFilter((if (colorPaint.color == Color.BLACK) 4F else 1f) , BlurMaskFilter.Blur.SOLID)

        drawArc(
            canvas, colorPaint,
            sweep, false
        )

        // The narrowed foreground is drawn last so it covers the middle of the border strokes and
        // leaves only their edges visible.
        drawArc(
            canvas, foreGroundPaint,
            sweep, false
        )
        // Restores the full width, otherwise every later drawGauge would draw a thinner value arc.
        foreGroundPaint.strokeWidth = gaugeWidth
    }

    private fun getAngleBasedOnCurrentValue(): Float {
        // The sweep scales linearly with the value: with start -90, end 270 and value 50 of max
        // 100, (270 + 90) * 50 / 100 = 180 degrees. A max of 0 makes this float division infinite
        // or NaN.
        gaugeCurrentAngle = (gaugeEndAngle - gaugeStartAngle) * gaugeCurrentValue / gaugeMaxVale
        return gaugeCurrentAngle
    }

    /**
     * Draw arc based on given [angleSize] and provided [paint] object
     */
    private fun drawArc(canvas: Canvas, paint: Paint, angleSize: Float, isShadow: Boolean = false) {
        // With useCenter false the arc is drawn open, without lines to the center; shadow arcs use
        // the lowered shadowBound.
        canvas.drawArc(
            if (isShadow) shadowBound else gaugeBound, gaugeStartAngle,
            angleSize, false, paint
        )
    }

    /**
     * Draws [text] centered on the gauge center, shifted by the given offsets.
     */
    override fun drawText(
        canvas: Canvas,
        text: String,
        horizontalOffset: Float,
        verticalOffset: Float,
        isDigit: Boolean
    ) {
        // Horizontal centering comes from textPaint's CENTER alignment. The baseline drops by half
        // the measured height, using integer division, so the glyphs sit around centerY.
        val bound = Rect()
        // Measure to get the bound
        textPaint.getTextBounds(text, 0, text.length, bound)

        canvas.drawText(
            text, //text to draw
            centerX + horizontalOffset,  //circle center x
            centerY + bound.height() / 2 + verticalOffset,// circle center y + its half height
            textPaint
        )
    }

    private fun drawEachDigit(
        text: String,
        canvas: Canvas,
        xOffset: Float,
        yOffset: Float,
        bound: Rect
    ) {
        val yr = radius - 25 * scaleFactor
        val boundRect = RectF(centerX - yr, centerY - yr, centerX + yr, centerY + yr)
        val boundRectHalfWidth = boundRect.width() / 2f

        canvas.drawText(
            text[0].toString(),  //text to draw
            boundRect.left + 2f * scaleFactor + getTextOffset(text[0]) + xOffset,   //circle center x
            centerY + bound.height() / 2 + yOffset,// circle center y + its half height
            textPaint
        )

        canvas.drawText(
            text[1].toString(),  //text to draw
            boundRect.left + boundRectHalfWidth + getTextOffset(text[1]),   //circle center x
            centerY + bound.height() / 2 + yOffset,// circle center y + its half height
            textPaint
        )

        val d1 = RectF(
            boundRect.left, boundRect.top, boundRect.left + boundRectHalfWidth,
            boundRect.bottom
        )

        val d2 = RectF(
            boundRect.left + boundRectHalfWidth, boundRect.top, boundRect.right,
            boundRect.bottom
        )

        val p = Paint().apply {
            color = Color.RED
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }

        canvas.drawRect(d1, p)
        p.apply {
            color = Color.RED
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }

        canvas.drawRect(d2, p)

        p.apply {
            color = Color.RED
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }
        canvas.drawLine(centerX, 0f, centerX, centerY * 2, p);

    }

    private fun getTextOffset(char: Char) = when (char) {
        '1' -> 1f * scaleFactor
        'I' -> 8f * scaleFactor
        '0' -> 2f * scaleFactor
        else -> 1f * scaleFactor
    }
}
