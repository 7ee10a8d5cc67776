/*
 * Draws a clock as three circular gauges for hour, minute and second, placed side by side across
 * the horizontal centre. Colour and background themes are read from PreferenceHelper at
 * construction, and they are read again in onThemeChanged, which rebuilds all three gauges through
 * initGauge. Each onDraw first refreshes the hour, minute and seconds fields from the system clock
 * through initTime, and the draw methods then render from those fields. updateAmbient switches the
 * gauges between a flat ambient look and the themed look. onTimeFormatChange moves the hour
 * gauge's maximum between 12 and 24.
 */
package ch.belvavio.loop.painter.component

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.SweepGradient
import android.graphics.Typeface
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.TIME_FORMAT_24H
import ch.belvavio.loop.R
import ch.belvavio.loop.config.Config
import ch.belvavio.loop.config.getBackgroundById
import ch.belvavio.loop.config.getThemeByID
import ch.belvavio.loop.gauge.Gauge
import ch.belvavio.loop.gauge.TimeElementGauge
import ch.belvavio.loop.utility.BitmapResizer
import ch.belvavio.loop.utility.scaleFactor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * sfx scales gauge spacing and the background bitmap, while width and height set the layout; half
 * of each dimension is passed to IPainter.
 */
class TimePainter(
        private val appContext: Application,
        private val sfx: Float,
        private val width: Float,
        private val height: Float)
    : IPainter(
        appContext,
        width / 2,
        height / 2) {

    private val TAG = this.javaClass.simpleName
    /**
     * Each theme is looked up once from its stored preference id, and onThemeChanged re-reads all
     * five, so a new theme appears only after that call.
     */
    private var colorTheme: Config = getThemeByID(appContext, PreferenceHelper.getAllColorThemeId(appContext))
    private var hourTheme: Config = getThemeByID(appContext, PreferenceHelper.getHourColorThemeId(appContext))
    private var minuteTheme: Config = getThemeByID(appContext, PreferenceHelper.getMinuteColorThemeId(appContext))
    private var secondTheme: Config = getThemeByID(appContext, PreferenceHelper.getSecondColorThemeId(appContext))
    private var backgroundTheme: Config = getBackgroundById(appContext, PreferenceHelper.getBackgroundThemeId(appContext))

    private val bitmapResizer = BitmapResizer(app.resources, sfx)
    /**
     * This bitmap is passed into every gauge in normal mode and is reloaded whenever the
     * background theme changes.
     */
    private var elementBg: Bitmap = bitmapResizer.getScaledBitmapFromRes(backgroundTheme.timeBg, sfx)

    /**
     * These are lateinit because initGauge creates them from the init block; reading one before
     * init finishes would throw UninitializedPropertyAccessException.
     */
    private lateinit var hourGauge: TimeElementGauge
    private lateinit var minuteGauge: TimeElementGauge
    private lateinit var secondGauge: TimeElementGauge

    /**
     * initTime sets these on every onDraw. hour and minute are whole numbers parsed from the
     * formatted string, while seconds keeps a fractional part.
     */
    private var hour: Float
    private var minute: Float
    private var seconds: Float

    private var timeString: String
    private var timeFormat: Int

    /**
     * initGauge computes this value for the gauge radii and positions, and drawAmPm reuses it to
     * place the am/pm label.
     */
    private var diameterOfElement = 0f

    // Fonts
    private val robotoLight = Typeface.createFromAsset(
            appContext.assets, "roboto_light.ttf"
    )

    // Painters
    private val amPmPaint = Paint().apply {
        typeface = robotoLight
        textSize = textScale * 9
        color = appContext.getColor(backgroundTheme.info)
        isAntiAlias = true
        textAlign = Paint.Align.LEFT
    }

    private val iconPaint = Paint().apply {
        textSize = textScale * 12
        color = appContext.getColor(backgroundTheme.gaugeBg)
        isAntiAlias = true
        strokeWidth = 5f
        isFilterBitmap = true
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.FILL
    }

    private var shadowPaint = Paint().apply {
        color = app.getColor(backgroundTheme.shadowColor)
        style = Paint.Style.FILL
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        isAntiAlias = true
        maskFilter = BlurMaskFilter(10.0f, BlurMaskFilter.Blur.NORMAL)
    }

    init {
        hour = 0f
        minute = 0f
        seconds = 0f

        timeString = "00:00:00"

        // The time format must be read before initGauge runs, because the hour gauge's maximum
        // depends on it.
        timeFormat = PreferenceHelper.getTimeFormat(app)

        initGauge()
    }

    /**
     * Initialize gauges
     */
    private fun initGauge() {
        // For example, with width 360 and sfx 1: centerX is 180, so diameter = (360 - 30) / 3 - 36
        // = 74. The hour gauge is then centred at 180 - (74 + 36) = 70 and the second gauge at
        // 290, so neighbouring centres are 110 apart.
        val gaugeSpace = 18 * sfx
        val spaceBetweenGauges = 15 * sfx

        val centerX = width / 2
        val centerY = height / 2

        diameterOfElement = ((centerX * 2) - (spaceBetweenGauges * 2)) / 3 - (gaugeSpace * 2)

        hourGauge = TimeElementGauge(app, centerX - (diameterOfElement + gaugeSpace * 2), centerY, sfx)
        // When the half-width is 170 or less, each gauge uses textScale 1.4. This also widens the
        // arc, since gaugeWidth = 5 * textScale gives 7.
        if (width / 2 <= 170) {
            hourGauge.textScale = 1.4f
        }
        hourGauge.backgroundColor = app.getColor(backgroundTheme.gaugeBg)
        hourGauge.gaugeColor = app.getColor(hourTheme.color)
        // The maximum follows the hour range of the format, 0–23 in 24h mode or 1–12 in 12h mode.
        hourGauge.gaugeMaxVale = if (timeFormat == TIME_FORMAT_24H) {
            24
        } else {
            12
        }
        hourGauge.gaugeWidth = 5 * hourGauge.textScale
        hourGauge.radius =  diameterOfElement / 2
        hourGauge.textColor = app.getColor(backgroundTheme.info)
        // The numeric id chooses which per-unit theme supplies the gradient, as described in
        // setGradientOnPaint.
        setGradientOnPaint(hourGauge, 6542)

        minuteGauge = TimeElementGauge(app, centerX, centerY, scaleFactor)
        if (width / 2 <= 170) {
            minuteGauge.textScale = 1.4f
        }
        minuteGauge.backgroundColor = app.getColor(backgroundTheme.gaugeBg)
        minuteGauge.gaugeColor = app.getColor(minuteTheme.color)
        minuteGauge.gaugeMaxVale = 60
        minuteGauge.gaugeWidth = 5 * minuteGauge.textScale
        minuteGauge.radius =  diameterOfElement / 2
        minuteGauge.textColor = app.getColor(backgroundTheme.info)
        setGradientOnPaint(minuteGauge, 6544)

        secondGauge = TimeElementGauge(app, centerX + (diameterOfElement + gaugeSpace * 2), centerY, sfx)
        if (width / 2 <= 170) {
            secondGauge.textScale = 1.4f
        }
        secondGauge.backgroundColor = app.getColor(backgroundTheme.gaugeBg)
        secondGauge.gaugeColor = app.getColor(secondTheme.color)
        secondGauge.gaugeMaxVale = 60
        secondGauge.gaugeWidth = 5 * secondGauge.textScale
        secondGauge.radius =  diameterOfElement / 2
        secondGauge.textColor = app.getColor(backgroundTheme.info)
        setGradientOnPaint(secondGauge, 6545)

    }

    /**
     * In ambient mode every gauge gets the light background, a transparent arc and no shader. The
     * second gauge's text is 25 in 24h mode and 18 otherwise, because in ambient it shows the
     * am/pm marker, which is empty in 24h mode. Leaving ambient mode restores the themed colours
     * and reapplies the gradients. If a theme has no gradient, the shader cleared in ambient mode
     * stays null.
     */
    override fun updateAmbient(isAmbient: Boolean) {
        super.updateAmbient(isAmbient)


        if (isAmbient) {
            hourGauge.backgroundColor = app.getColor(R.color.gauge_bg_light)
            hourGauge.gaugeColor = app.getColor(android.R.color.transparent)
            hourGauge.gaugeForegroundShader = null

            minuteGauge.backgroundColor = app.getColor(R.color.gauge_bg_light)
            minuteGauge.gaugeColor = app.getColor(android.R.color.transparent)
            minuteGauge.gaugeForegroundShader = null

            secondGauge.backgroundColor = app.getColor(R.color.gauge_bg_light)
            secondGauge.txtSize = if (timeFormat == TIME_FORMAT_24H) {
                25f
            } else {
                18f
            }
            secondGauge.gaugeColor = app.getColor(android.R.color.transparent)
            secondGauge.gaugeForegroundShader = null
        } else {
            hourGauge.backgroundColor = app.getColor(backgroundTheme.gaugeBg)
            hourGauge.gaugeColor = app.getColor(hourTheme.color)
            setGradientOnPaint(hourGauge, 6542)

            minuteGauge.backgroundColor = app.getColor(backgroundTheme.gaugeBg)
            minuteGauge.gaugeColor = app.getColor(minuteTheme.color)
            setGradientOnPaint(minuteGauge, 6544)

            secondGauge.txtSize = 25f
            secondGauge.backgroundColor = app.getColor(backgroundTheme.gaugeBg)
            secondGauge.gaugeColor = app.getColor(secondTheme.color)
            setGradientOnPaint(secondGauge, 6545)
        }
    }

    /**
     * Type 6542 is the hour gauge, 6544 the minute gauge, 6545 the second gauge;
     * any other type uses the common color theme.
     */
    private fun setGradientOnPaint(gauge: Gauge, type: Int) {
        val hasGradient: Boolean = when (type) {
            6545 -> secondTheme.hasGradient
            6542 -> hourTheme.hasGradient
            6544 -> minuteTheme.hasGradient
            else -> colorTheme.hasGradient
        }

        // When the chosen theme has no gradient, the gauge's current shader is left unchanged.
        if (!hasGradient) return

        val colors: IntArray = when (type) {
            6542 -> intArrayOf(
                    app.getColor(hourTheme.secondaryColor),
                    app.getColor(hourTheme.primaryColor),
                    app.getColor(hourTheme.secondaryColor)
            )
            6544 -> intArrayOf(
                    app.getColor(minuteTheme.secondaryColor),
                    app.getColor(minuteTheme.primaryColor),
                    app.getColor(minuteTheme.secondaryColor)
            )
            6545 -> intArrayOf(
                    app.getColor(secondTheme.secondaryColor),
                    app.getColor(secondTheme.primaryColor),
                    app.getColor(secondTheme.secondaryColor)
            )
            else -> intArrayOf(
                    app.getColor(colorTheme.secondaryColor),
                    app.getColor(colorTheme.primaryColor),
                    app.getColor(colorTheme.secondaryColor)
            )

        }

        // The secondary colour sits at the start, the primary at 0.975 and the secondary again at
        // 0.985. The sweep therefore blends slowly toward the primary colour over almost the full
        // turn and then snaps back; from 0.985 to 1.0 the last colour holds.
        val position = floatArrayOf(0.0f, 0.975f, 0.985f)

        val gradient = SweepGradient(gauge.centerX, gauge.centerY, colors, position)

        val rotationMatrix = Matrix()
        // A SweepGradient starts at the positive x-axis, the three o'clock position. Rotating it
        // by -90° about the gauge centre moves the start of the sweep to twelve o'clock.
        rotationMatrix.preRotate(-90f, gauge.centerX, gauge.centerY)

        gradient.setLocalMatrix(rotationMatrix)
        gauge.gaugeForegroundShader = gradient
    }

    override fun onDraw(canvas: Canvas) {
        // The time is refreshed before drawing so that each frame reflects the current instant.
        initTime()
        super.onDraw(canvas)
    }

    override fun drawAmbient(canvas: Canvas) {
        hourGauge.drawGauge(canvas, hour, true)
        // The %02d format pads values to two digits, so 7 becomes "07".
        hourGauge.drawTime(canvas, String.format(Locale.ENGLISH, "%02d", hour.toInt()))

        minuteGauge.drawGauge(canvas, minute, true)
        minuteGauge.drawTime(canvas, String.format(Locale.ENGLISH, "%02d", minute.toInt()))

        // In ambient mode the second gauge shows the am/pm marker instead of seconds digits; in
        // 24h format it shows an empty string.
        val am = if (timeFormat == TIME_FORMAT_24H) {
            ""
        } else {
            if (mCalendar[Calendar.AM_PM] == Calendar.AM) {
                "am"
            } else {
                "pm"
            }
        }
        secondGauge.drawGauge(canvas, seconds, true)
        secondGauge.drawTime(canvas, am, false)
    }

    override fun drawNormal(canvas: Canvas) {
        // In normal mode elementBg is passed to each gauge, all three values are printed, and the
        // am/pm label is drawn separately afterwards.
        hourGauge.drawGauge(canvas, hour, true, elementBg)
        hourGauge.drawTime(canvas, String.format(Locale.ENGLISH, "%02d", hour.toInt()))

        minuteGauge.drawGauge(canvas, minute, true, elementBg)
        minuteGauge.drawTime(canvas, String.format(Locale.ENGLISH, "%02d", minute.toInt()))

        secondGauge.drawGauge(canvas, seconds, true, elementBg)
        secondGauge.drawTime(canvas, String.format(Locale.ENGLISH, "%02d", seconds.toInt()))

        drawAmPm(canvas)
    }

    private fun drawAmPm(canvas: Canvas) {
        val am = if (mCalendar[Calendar.AM_PM] == Calendar.AM) {
            "am"
        } else {
            "pm"
        }

        // The label is drawn only in 12h format. It sits half a diameter right of and below (cx,
        // cy), raised by 3 * scaleFactor.
        if (timeFormat != TIME_FORMAT_24H) {
            canvas.drawText(am,
                    cx + diameterOfElement / 2,
                    cy + diameterOfElement / 2 - (3 * scaleFactor),
                    amPmPaint)
        }
    }

    /**
     * For example, at 14:05:09.250 in 12h format outside ambient mode, the formatted string is
     * "02:05:09". That gives hour 2 and minute 5, and seconds becomes 9 + 250 / 1000f = 9.25.
     */
    private fun initTime() {
        val timeInMillis = System.currentTimeMillis()
        mCalendar.timeInMillis = timeInMillis

        var format = if (timeFormat == TIME_FORMAT_24H) {
            "HH:mm"
        } else {
            "hh:mm"
        }

        // The ":ss" part is added only outside ambient mode. seconds comes from the calendar
        // fields, not from the string, so it is set in both modes.
        if (!mAmbient)
            format += ":ss"

        val simpleDateFormat = SimpleDateFormat(format, Locale.ENGLISH)

        timeString = simpleDateFormat.format(mCalendar.time)
        // Both formats contain at least one colon, so indices 0 and 1 always exist after the
        // split.
        val time = timeString.split(":")
        hour = time[0].toFloat()
        minute = time[1].toFloat()
        seconds = (mCalendar[Calendar.SECOND] + mCalendar[Calendar.MILLISECOND] / 1000f)
    }

    /**
     * All themes are re-read from preferences, and initGauge then creates fresh gauges. Any
     * ambient-specific settings on the old gauges, such as txtSize, are therefore discarded.
     */
    override fun onThemeChanged(themeId: Int) {
        colorTheme = getThemeByID(appContext, PreferenceHelper.getAllColorThemeId(appContext))
        backgroundTheme = getBackgroundById(app, PreferenceHelper.getBackgroundThemeId(app))
        elementBg = bitmapResizer.getScaledBitmapFromRes(backgroundTheme.timeBg, sfx)

        iconPaint.color = appContext.getColor(backgroundTheme.gaugeBg)
        shadowPaint.color = appContext.getColor(backgroundTheme.shadowColor)
        amPmPaint.color = appContext.getColor(backgroundTheme.info)

        hourTheme = getThemeByID(appContext, PreferenceHelper.getHourColorThemeId(appContext))
        minuteTheme = getThemeByID(appContext, PreferenceHelper.getMinuteColorThemeId(appContext))
        secondTheme = getThemeByID(appContext, PreferenceHelper.getSecondColorThemeId(appContext))

        initGauge()
    }

    /**
     * Only the hour gauge's maximum changes here. The stored timeFormat also changes the labels
     * and the time format used on the next draw, and the ambient text size on the next
     * updateAmbient.
     */
    fun onTimeFormatChange(tf: Int) {
        timeFormat = tf

        hourGauge.gaugeMaxVale = if (tf == TIME_FORMAT_24H)
            24
        else
            12
    }
}
