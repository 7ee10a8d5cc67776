/*
 * Draws a step-count arc gauge with the current steps and the goal written along the arc, plus a
 * tinted step icon in a shadowed circle. The constructor loads themes from PreferenceHelper and
 * builds the paints. It then calls initiate(), which works out the text and icon positions, the
 * oval for the text arc and the optional sweep gradient. Each drawInfo call reads the goal and the
 * steps again, draws the base gauge, then the level text, then either an ambient border or the
 * icon. updateAmbient swaps colors and shaders, and the mAmbient flag it sets decides what
 * drawInfo draws last.
 */
package ch.belvavio.loop.gauge

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.SweepGradient
import android.graphics.Typeface

import ch.belvavio.core.PreferenceHelper
import ch.belvavio.loop.R
import ch.belvavio.loop.config.getBackgroundById
import ch.belvavio.loop.config.getThemeByID
import ch.belvavio.loop.painter.component.InfoGauge
import ch.belvavio.loop.utility.BitmapResizer

class StepsGauge(val application: Application,
                 centerX: Float,
                 centerY: Float,
                 scaleFactor: Float,
                 val startAngle: Float,
                 val endAngle: Float,
                 var isBottomGauge: Boolean): Gauge(application, centerX, centerY, scaleFactor), InfoGauge {
    private val TAG = javaClass.simpleName
    /**
     * The top or bottom color theme is picked once, from isBottomGauge at construction, so
     * changing isBottomGauge later does not reload it.
     */
    private var theme =  getThemeByID(application, if (!isBottomGauge) PreferenceHelper.getTopGaugeColorThemeId(application) else PreferenceHelper.getBottomGaugeColorThemeId(application))
    private var backgroundTheme = getBackgroundById(application, PreferenceHelper.getBackgroundThemeId(application))

    private val bitmapResizer = BitmapResizer(application.resources, scaleFactor)
    private var coloredIcon: Bitmap?
    private var stepIcon: Bitmap?
    private val robotoLight: Typeface
    private var stepIconRect = RectF()
    private var circleRadius = 21.5f * scaleFactor
    private val smallScreenFactor: Float
    private val levelTextPaint: Paint
    private val stepsTextPaint: Paint
    private val pointPaint: Paint
    private val iconPaint: Paint
    private var shadowPaint: Paint
    private val stepsTextBound = Rect()
    /**
     * Stays 0 in this class, so the margin terms in initiate add nothing unless something else
     * sets it.
     */
    private var marginAngleFromEdge = 0f
    private var textCy = 0f
    private var pointCy = 0f
    private val pointCx: Float
    private val textCx: Float
    private var totalGaugeAngle = 0f
    private var rotation = 0f
    private var angleDiff = 0f
    private var leftIconCx = 0f
    private var leftIconCy = 0f
    private var rightIconCx = 0f
    private var rightIconCy = 0f
    private lateinit var levelBound: RectF
    private var mAmbient = false
    private lateinit var levelPath: Path

    init {
        stepIcon = bitmapResizer.getBitmapFromVectorDrawable(application, R.drawable.ic_steps, scaleFactor)
        // The tint comes from theme.color, and the result is null when the vector drawable yields
        // no bitmap.
        coloredIcon = getColoredBitmap(stepIcon, theme.color)

        robotoLight = Typeface.createFromAsset(application.assets, "roboto_light.ttf")
        // Small-face layout: with centerX at most 170 (a 340 px face), textScale becomes 1.4 and
        // smallScreenFactor 0.8, so the level text is 10.5 × 1.4 × 0.8 = 11.76 px.
        if (centerX <= 170) {
            textScale = 1.4f
            circleRadius = 18.5f * scaleFactor
            smallScreenFactor = .8f
        } else {
            smallScreenFactor = 1f
        }

        levelTextPaint = Paint().apply {
            textSize = 10.5f * textScale * smallScreenFactor
            color = application.getColor(backgroundTheme.info)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            typeface = robotoLight
        }

        stepsTextPaint = Paint().apply {
            textSize = 9.2f * textScale
            color = application.getColor(theme.color)
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            typeface = robotoLight
        }

        pointPaint = Paint().apply {
            typeface = typeFace
            textSize = 12f * textScale
            color = application.getColor(backgroundTheme.info)
            isAntiAlias = true
            strokeWidth = 5.0f * scaleFactor
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
        }

        iconPaint = Paint().apply {
            typeface = typeFace
            textSize = 12f * textScale * smallScreenFactor
            color = application.getColor(backgroundTheme.gaugeBg)
            isAntiAlias = true
            strokeWidth = 5.0f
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
            // The blur radius is a fixed 10 px and does not scale with scaleFactor.
            maskFilter = BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL)
        }

        // These must be set before initiate(), which reads them to compute the arc span.
        this.gaugeStartAngle = startAngle
        this.gaugeEndAngle = endAngle
        stepsTextPaint.getTextBounds("0", 0, 1, stepsTextBound)
        initiate()
        // These are vals, so they are assigned here in init after initiate() has run.
        this.textCx = centerX
        this.pointCx = centerX
    }

    fun initiate() {
        val textBounds = Rect()
        levelTextPaint.getTextBounds("0", 0, 1, textBounds)
        // Example: start 200° and end 340° give 140°, so angleDiff is 35°.
        totalGaugeAngle = gaugeEndAngle - gaugeStartAngle

        if (isBottomGauge) {
            totalGaugeAngle += 2 * marginAngleFromEdge
            // The bottom gauge measures from the bottom edge (2 × centerY), and the top gauge
            // measures from y = 0, with text height added so glyphs stay on the face.
            textCy = 2 * centerY - 7 * scaleFactor
            pointCy = 2 * centerY - textBounds.height() - 15 * scaleFactor
            leftIconCx = 46 * scaleFactor
            leftIconCy = centerY + 86 * scaleFactor
            rightIconCx = 2 * centerX - 46 * scaleFactor
            rightIconCy = centerY + 86 * scaleFactor
        } else {
            totalGaugeAngle += -(2 * marginAngleFromEdge)
            textCy = textBounds.height() + 7 * scaleFactor
            pointCy = 15 * scaleFactor + textBounds.height()
            leftIconCx = 46 * scaleFactor
            leftIconCy = centerY - 86 * scaleFactor
            rightIconCx = 2 * centerX - 46 * scaleFactor
            rightIconCy = centerY - 86 * scaleFactor
        }
        angleDiff = totalGaugeAngle / 4

        // The icon box is a fixed 24 px square around the left icon center and is not multiplied
        // by scaleFactor.
        stepIconRect = RectF(
            leftIconCx - 12f,
            leftIconCy - 12f,
            leftIconCx + 12f,
            leftIconCy + 12f
        )
        val originalGap = 9 * scaleFactor
        var levelGap = originalGap

        val levelTextBounds = Rect()
        levelTextPaint.getTextBounds("0", 0, 1, levelTextBounds)
        // Only the top gauge's text oval is pulled in by one digit height. For example, a scale of
        // 1 and an 8 px digit give an inset of 9 + 8 = 17 px.
        if(!isBottomGauge){
            levelGap += levelTextBounds.height()
        }


        // This is the oval that drawLevel's text path follows, inset by levelGap on every side of
        // the 2·centerX by 2·centerY face.
        levelBound = RectF(levelGap, levelGap, 2 * centerX - levelGap, 2 * centerY - levelGap)


        setGradientOnPaint()
    }

    /**
     * When the theme has no gradient, this returns without touching gaugeForegroundShader, so any
     * earlier shader stays set.
     */
    private fun setGradientOnPaint(){
        if(!theme.hasGradient)
            return
        var colors = intArrayOf(
            application.getColor(theme.primaryColor),
            application.getColor(theme.secondaryColor)
        )
        // SweepGradient stops are fractions of a full turn, clockwise from 3 o'clock. So 0.15–0.3
        // spans 54°–108°, near the bottom, and the top gauge's 0.7–0.85 spans 252°–306°. Outside
        // the stops, the end colors are held.
        var pos = floatArrayOf(.15f, .3f)
        if (!isBottomGauge) {
            colors = colors.reversedArray()
            pos = floatArrayOf( 0.7f, .85f)
        }
        // gradient is a SweepGradient that goes from one color to another
        gaugeForegroundShader = SweepGradient(
            centerX,
            centerY,
            colors, pos
        )
    }

    /**
     * Ambient mode turns the shadow off, uses fixed gauge colors and white text, and drops both
     * shaders. Leaving ambient restores the theme colors and rebuilds the gradient.
     */
    override fun updateAmbient(ambient: Boolean) {
        this.mAmbient = ambient
        if (ambient) {
            hasShadow = false
            gaugeColor = application.getColor(R.color.gauge_bg_light)
            backgroundColor = application.getColor(R.color.gauge_bg)
            pointPaint.color = Color.WHITE
            levelTextPaint.color = Color.WHITE
            gaugeBackgroundShader = null
            gaugeForegroundShader = null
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
        val maxRange = PreferenceHelper.getStepGoal(application).toFloat()
        val value = PreferenceHelper.getSteps(application).toFloat()

        // A floor of 0.05 % of the goal keeps a sliver of arc visible. With a goal of 10000 and 0
        // steps the value becomes 5. Steps at or above the goal are capped, so 12000 steps become
        // 10000.
        val adjustedValue = if(value<maxRange && value < maxRange*0.05f/100f) maxRange*0.05f/100f else value
        val adjustedRange = if(value>=maxRange) maxRange else adjustedValue

        drawGauge(canvas, adjustedRange)
        drawLevel(canvas)

        // In ambient mode only a white border is drawn after the text, and the icon and its shadow
        // are skipped.
        if (mAmbient) {
            drawCurrentValueBorder(canvas, false, Color.WHITE)
            return
        }
        // The shadow circle is drawn first, shifted 2 × scaleFactor right and down, so the icon
        // circle covers all but its lower-right rim.
        canvas.drawCircle(
            leftIconCx + 2 * scaleFactor,
            leftIconCy + 2 * scaleFactor,
            circleRadius,
            shadowPaint
        )
        canvas.drawCircle(leftIconCx, leftIconCy, circleRadius, iconPaint)
        if (coloredIcon != null)
            // The bitmap is scaled into stepIconRect regardless of its own size.
            canvas.drawBitmap(coloredIcon!!, null, stepIconRect, levelTextPaint)
    }

    /**
     * Draws the level text on the canvas.
     *
     * This method retrieves the step goal and the current step count from the preferences helper.
     * It then creates a Path object and adds an arc to it inside the level bounds, spanning
     * from the gauge start angle over the gauge's angle range.
     *
     * The current step count is drawn left aligned and the step goal right aligned along that path.
     *
     * @param canvas The Canvas object on which the text will be drawn.
     */
    private fun drawLevel(canvas: Canvas?) {


        // Reads the preferences again on every draw, so the text tracks the latest stored values.
        val maxNumbers = PreferenceHelper.getStepGoal(application)
        val currentSteps = PreferenceHelper.getSteps(application)


        levelPath = Path()
        // The sweep comes from the constructor's endAngle − startAngle, not from totalGaugeAngle,
        // but it starts at gaugeStartAngle.
        levelPath.addArc(levelBound, gaugeStartAngle, endAngle - startAngle)
        // With drawTextOnPath, LEFT places the steps at the start of the arc and RIGHT places the
        // goal at its end. The paint keeps RIGHT afterwards, and LEFT is set again here on each
        // call.
        levelTextPaint.textAlign = Paint.Align.LEFT
        canvas?.drawTextOnPath(currentSteps.toString(), levelPath, 0f, 0f, levelTextPaint)
        levelTextPaint.textAlign = Paint.Align.RIGHT
        canvas?.drawTextOnPath(maxNumbers.toString(), levelPath, 0f, 0f, levelTextPaint)

    }

    /**
     * SRC_IN keeps the source alpha and replaces every visible pixel with the color. The color
     * argument is a resource id, resolved through getColor.
     */
    private fun getColoredBitmap(bitmap: Bitmap?, color: Int): Bitmap? {
        if (bitmap == null)
            return null

        // The output is a new blank ARGB_8888 bitmap the same size as the input, and the input is
        // left unchanged.
        val result: Bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true

            colorFilter = PorterDuffColorFilter(application.getColor(color), PorterDuff.Mode.SRC_IN)
        }

        val canvas = Canvas(result)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)

        return result
    }

}
