/*
 * Draws a battery-level arc gauge on a watch-face canvas, with tick marks labelled in steps of 25,
 * a tinted battery icon in a circle on the left and the numeric percentage in a circle on the
 * right. Construction reads theme ids through PreferenceHelper and builds the paints. It then runs
 * initiate, which derives text, tick and icon positions and the tick spacing from the sign of the
 * sweep, and sets the gradient last because the gradient depends on top or bottom placement.
 * updateAmbient switches between a white, shadowless, gradient-free look and the themed colours.
 * On each frame, drawInfo draws the arc through the base class, then the rotated ticks inside a
 * canvas save/restore, then the icons, but only outside ambient mode.
 */
package ch.belvavio.loop.gauge

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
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
import ch.belvavio.loop.utility.BitmapResizer
import ch.belvavio.loop.utility.getBatteryPercentange

class BatteryGauge(private val application: Application,
                   centerX: Float,
                   centerY: Float,
                   scaleFactor: Float,
                   val startAngle : Float,
                   val endAngle : Float,
                   var isBottomGauge : Boolean = false
) : Gauge(application, centerX, centerY, scaleFactor), InfoGauge {


    private val TAG = javaClass.simpleName

    /**
     * The colour theme comes from the top- or bottom-gauge preference, depending on the
     * constructor flag.
     */
    private var theme : Config = getThemeByID(application, if(!isBottomGauge) PreferenceHelper.getTopGaugeColorThemeId(application) else PreferenceHelper.getBottomGaugeColorThemeId(application))
    private var backgroundTheme : Config = getBackgroundById(application, PreferenceHelper.getBackgroundThemeId(application))

    private var mAmbient: Boolean = false

    private var marginAngleFromEdge = 0f // increase this for bigger gap at top and bottom
    private var totalGaugeAngle = 0f
    private var angleDiff = 0f
    private var rotation = 0f

    /**
     * Step between tick labels, so the ticks read 0, 25, 50 and so on.
     */
    private val valueOffset = 25

    private val pointCx : Float
    private var pointCy = 0f
    private val textCx : Float
    private var textCy = 0f

    private var leftIconCy = 0f
    private var leftIconCx = 0f
    private var rightIconCx = 0f
    private var rightIconCy = 0f
    private var bitmapResizer : BitmapResizer = BitmapResizer(application.resources, scaleFactor)
    private var batteryIcon : Bitmap? =  bitmapResizer.getBitmapFromVectorDrawable(application, R.drawable.ic_battery, scaleFactor)
    /**
     * Depends on declaration order, because theme and batteryIcon must already be initialised
     * here. theme.color is passed as a resource id and is resolved inside getColoredBitmap.
     */
    private var coloredBatteryIcon = getColoredBitmap(batteryIcon, theme.color)

    private val smallScreenFactor : Float

    // Device is bottom gauge?
    private var isBottom = isBottomGauge

    private val robotoLight = Typeface.createFromAsset(application.assets, "roboto_light.ttf")

    private val levelTextPaint : Paint
    private val batteryTextPaint : Paint
    private val pointPaint : Paint
    private val iconPaint: Paint
    private var shadowPaint: Paint
    private var batteryIconRect : RectF
    private var circleRadius : Float

    private val batteryTextBound = Rect()

    init {
        circleRadius = 21.5f * scaleFactor

        // Small screen
        var smallScreenSizeFactor = 1.0f
        // On faces whose half-width is at most 170 px, text and circles are enlarged or shrunk.
        // For example, with scaleFactor 1 the circle radius drops from 21.5 to 18.5, and level
        // text becomes 10.5 * 1.4 * 0.8 = 11.76.
        if(centerX <= 170) {
            textScale = 1.4f
            smallScreenSizeFactor = 0.8f
            circleRadius = 18.5f * scaleFactor
        }

        smallScreenFactor = smallScreenSizeFactor

        levelTextPaint = Paint().apply {
            typeface = robotoLight
            textSize = 10.5f * textScale * smallScreenFactor
            color = application.getColor(backgroundTheme.info)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }

        batteryTextPaint = Paint().apply {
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
            strokeWidth = scaleFactor * 5f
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

        // Shadow
        shadowPaint = Paint().apply {
            color = application.getColor(backgroundTheme.shadowColor)
            style = Paint.Style.FILL
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
            maskFilter = BlurMaskFilter(10f, BlurMaskFilter.Blur.NORMAL)
        }

        batteryIconRect = RectF()

        // Set Gauge Start & End Angle
        gaugeStartAngle = startAngle
        // The angles must be set before initiate, which derives the sweep and tick spacing from
        // them.
        gaugeEndAngle = endAngle

        // Height of a digit, used to center the battery percentage
        batteryTextPaint.getTextBounds("0", 0, 1, batteryTextBound)

        // Runs after the paints exist, because it measures levelTextPaint. textCx and pointCx are
        // not used by it, so they can be assigned afterwards.
        initiate()

        textCx = centerX
        pointCx = centerX
    }

    /**
     * Computes where the numbers, points and icons are drawn,
     * depending on whether it is the top or bottom gauge
     */
    fun initiate() {
        // Calculate pointCy, textCy etc based on text size
        val textBounds = Rect()
        levelTextPaint.getTextBounds("0", 0, 1, textBounds)

        totalGaugeAngle = gaugeEndAngle - gaugeStartAngle// if totalgaugeAngle is less than 0, then we know it was drawn clockwise (for bottom gauge)

        // A negative sweep forces bottom placement, even when the constructor flag was false.
        if(totalGaugeAngle < 0) isBottom = true

        if(isBottom) {
            totalGaugeAngle += marginAngleFromEdge * 2
            // Bottom layout puts the labels just above the lower edge of the face, with ticks
            // further in. For example, with centerY 227, scaleFactor 1 and digit height 8, textCy
            // is 447 and pointCy is 431.
            textCy = centerY * 2  - scaleFactor * 7f
            pointCy = centerY * 2 - textBounds.height() - 15 * scaleFactor

            // left icon position
            leftIconCx = scaleFactor * 46f
            leftIconCy = centerY + scaleFactor * 86f

            // right icon position
            rightIconCx = centerX * 2 - scaleFactor * 46f
            rightIconCy = centerY + scaleFactor * 86f
        } else {
            totalGaugeAngle += -(marginAngleFromEdge * 2)
            // Top layout mirrors this near the upper edge, so the tick (height + 15) sits below
            // the label (height + 7).
            textCy = textBounds.height() + scaleFactor * 7f
            pointCy = textBounds.height() + scaleFactor * 15f

            // left icon position
            leftIconCx = scaleFactor * 46f
            leftIconCy = centerY - scaleFactor * 86f

            // right icon position
            rightIconCx = centerX * 2 - scaleFactor * 46f
            rightIconCy = centerY - scaleFactor * 86f
        }

        // Splits the sweep into four equal steps, which matches five labels from 0 to 100 at the
        // 25 step.
        angleDiff = totalGaugeAngle/4

        // Create rect for battery icon
        val iconHalfSize = scaleFactor * 12f

        // A square of 24 * scaleFactor centred on the left icon position. The bitmap is scaled
        // into it when drawn.
        batteryIconRect = RectF(leftIconCx - iconHalfSize, leftIconCy - iconHalfSize, leftIconCx + iconHalfSize, leftIconCy + iconHalfSize)

        setGradientOnPaint()
    }

    private fun setGradientOnPaint() {

        // if gradient is not allowed, then return
        if(!theme.hasGradient) return

        // Bottom gauges blend primary into secondary between 0.15 and 0.3 of the sweep, that is
        // 54° to 108° clockwise from 3 o'clock, the lower half. Top gauges reverse the colours at
        // 0.7 to 0.85, that is 252° to 306°, the upper half.
        var tempColour =  intArrayOf(application.getColor(theme.primaryColor), application.getColor(theme.secondaryColor))
        var tempPoints = floatArrayOf(0.15f, 0.3f)

        if(!isBottom) {
            tempColour = tempColour.reversedArray() // Colour reversed
            tempPoints = floatArrayOf(0.7f, 0.85f)
        }

        gaugeForegroundShader = SweepGradient(centerX, centerY, tempColour, tempPoints)
    }

    override fun updateAmbient(ambient: Boolean) {
        mAmbient = ambient
        // Ambient mode drops the shadow and gradient and paints ticks and labels white. Leaving it
        // restores the themed colours and rebuilds the gradient.
        if (mAmbient) {
            hasShadow = false // Remove shadow
            gaugeColor = application.getColor(R.color.gauge_bg_light)
            backgroundColor = application.getColor(R.color.gauge_bg)
            pointPaint.color = Color.WHITE
            levelTextPaint.color = Color.WHITE
            gaugeForegroundShader = null	// remove gradient
        } else {
            hasShadow = true
            gaugeColor = application.getColor(theme.color)
            backgroundColor = application.getColor(backgroundTheme.gaugeBg)	// in case it was changed in ambient mode
            pointPaint.color = application.getColor(backgroundTheme.info)
            levelTextPaint.color = application.getColor(backgroundTheme.info)
            setGradientOnPaint() // set gradient
        }
    }

    override fun drawInfo(canvas: Canvas) {
        // Readings below 1, such as 0, are drawn as 1.
        drawGauge(canvas, if(getBatteryPercentange() >= 1) getBatteryPercentange().toFloat() else 1f)
        if(mAmbient) drawCurrentValueBorder(canvas, isBottom = isBottom, borderColor = Color.WHITE)
        // Save canvas so we can operate on it and then restore it again
        canvas.apply {
            // Ticks are drawn straight above the centre on top gauges (canvas angle 270°) and
            // below it on bottom gauges (90°). Subtracting that angle from the start angle moves
            // the first tick onto gaugeStartAngle, since 270 + (start − 270) = start.
            if(isBottom) rotation = gaugeStartAngle - 90 - marginAngleFromEdge
            else rotation = gaugeStartAngle - 270 + marginAngleFromEdge
            // The loop draws offsetNo + 1 ticks. For example, a quotient of 4 gives labels 0, 25,
            // 50, 75 and 100.
            val offsetNo = Math.ceil((gaugeMaxVale/valueOffset).toDouble()).toInt()
            // canvas.rotate accumulates, so save and restore keep the tick rotations from
            // affecting the icons drawn after them.
            canvas.save()
            for (index in 0..offsetNo) {
                rotate(rotation, centerX, centerY)
                drawPoint(pointCx, pointCy, pointPaint)
                drawText((index * valueOffset).toString(), textCx, textCy, levelTextPaint)
                // After the first tick, each rotation is relative to the previous one, so every
                // tick advances by one step.
                rotation = angleDiff
            }
            canvas.restore()


            // Draw battery icon and battery percentage
            if(!mAmbient) {
                // Each shadow circle is offset 2 * scaleFactor right and down and drawn first, so
                // the face circle covers all of it except the offset edge.
                val cPaddingRightLeft = scaleFactor * 2
                canvas.drawCircle(leftIconCx + cPaddingRightLeft, leftIconCy + cPaddingRightLeft, circleRadius, shadowPaint)
                canvas.drawCircle(leftIconCx, leftIconCy, circleRadius, iconPaint)

                // Skipped when the vector icon could not be loaded.
                coloredBatteryIcon?.let { canvas.drawBitmap(it, null, batteryIconRect, levelTextPaint) }

                val sPaddingRightLeft = scaleFactor * 2
                canvas.drawCircle(rightIconCx + sPaddingRightLeft, rightIconCy + sPaddingRightLeft, circleRadius, shadowPaint)
                canvas.drawCircle(rightIconCx, rightIconCy, circleRadius, iconPaint)

                // textAlign CENTER handles the horizontal centring. Adding half a digit's height
                // to the baseline centres the digits vertically in the circle.
                canvas.drawText(
                        "" + getBatteryPercentange(),
                        rightIconCx,
                        rightIconCy + batteryTextBound.height() / 2,
                        batteryTextPaint)
            }
        }
    }

    /**
     * Change color of the bitmap
     */
    private fun getColoredBitmap(bitmap: Bitmap?, color : Int) : Bitmap? {
        // Returns null for a null input. Otherwise it copies the bitmap through SRC_IN, which
        // keeps the icon's alpha and replaces every visible pixel with the colour resolved from
        // the resource id.
        return bitmap?.let {
            val resultBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val mPaint = Paint().apply {
                isAntiAlias = true
                isFilterBitmap = true
                colorFilter = PorterDuffColorFilter(application.getColor(color), PorterDuff.Mode.SRC_IN)
            }

            val mCanvas = Canvas(resultBitmap)
            mCanvas.drawBitmap(bitmap, 0f, 0f, mPaint)

            return resultBitmap
        }
    }


}
