package ch.belvavio.loop.gauge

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

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shows the current position within the week on a gauge arc, with one dot and label per day.
 */
open class DaysGauge(private val application: Application,
				centerX: Float,
				centerY: Float,
				scaleFactor: Float,
				val startAngle : Float,
				val endAngle : Float,
				var isBottomGauge : Boolean = false
) : Gauge(application, centerX, centerY, scaleFactor), InfoGauge {

	private val TAG = javaClass.simpleName

	/**
	 * Theme and week start are read only at construction. Changing either one needs a new
	 * instance.
	 */
	private var theme: Config = getThemeByID(application, if(!isBottomGauge) PreferenceHelper.getTopGaugeColorThemeId(application) else PreferenceHelper.getBottomGaugeColorThemeId(application))
	private var backgroundTheme : Config = getBackgroundById(application, PreferenceHelper.getBackgroundThemeId(application))

	private var mAmbient: Boolean = false

	private var marginAngleFromEdge = 0f // increase this for bigger gap at top and bottom
	private var totalGaugeAngle = 0f
	private var angleDiff = 0f
	private var rotation = 0f

	private val pointCx : Float
	private var pointCy = 0f
	private val textCx : Float
	private var textCy = 0f

	private var rightIconCx = 0f
	private var rightIconCy = 0f

	private val smallScreenFactor : Float

	// Device is bottom gauge?
	private var isBottom = false

	// Day labels in order, starting with the configured first day of the week
	private fun getDays(startDay : Int) = when(startDay) {
		// 871, 872 and 873 are the stored week-start preference values. They must match
		// getCurrentDayValueBasedOnWeekStartDay, otherwise the labels and the filled value fall
		// out of step.
		871 -> arrayListOf("SAT", "SUN", "MON", "TUE", "WED", "THU", "FRI")
		872 -> arrayListOf("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT")
		873 -> arrayListOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")
		else ->  arrayListOf("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN")
	}
	private val DAYS = getDays(PreferenceHelper.getWeekStartDay(application))

	private val robotoLight = Typeface.createFromAsset(application.assets, "roboto_light.ttf")

	private val levelTextPaint : Paint
	private val digitTextPaint : Paint
	private val pointPaint : Paint
	private val digitTextBound = Rect()

	init {
		// Small screen
	 	var smallScreenSizeFactor = 1.0f
		// Unlike BatteryGauge, this does not shrink an icon circle, because none is drawn here.
		if(centerX <= 170) {
			textScale = 1.4f
			smallScreenSizeFactor = 0.8f
		}
		smallScreenFactor = smallScreenSizeFactor

		levelTextPaint = Paint().apply {
			typeface = robotoLight
			textSize = 9f * textScale * smallScreenFactor
			color = application.getColor(backgroundTheme.info)
			isAntiAlias = true
			textAlign = Paint.Align.CENTER
		}

		digitTextPaint = Paint().apply {
			typeface = typeFace
			textSize = 9f * textScale
			color = application.getColor(R.color.second_color)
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

		// Set Gauge Start & End Angle
		gaugeStartAngle = startAngle
		gaugeEndAngle = endAngle

		// Height of a digit
		digitTextPaint.getTextBounds("0", 0, 1, digitTextBound)

		initiate()

		textCx = centerX
		pointCx = centerX
	}

	/**
	 * Computes where the day labels and points are drawn,
	 * depending on whether it is the top or bottom gauge
	 */
	private fun initiate() {
		// Calculate pointCy, textCy etc based on text size
		val textBounds = Rect()
		// Only the first character, "S", is measured. Its height offsets the dots from the labels.
		levelTextPaint.getTextBounds("SAT", 0, 1, textBounds)

		totalGaugeAngle = gaugeEndAngle - gaugeStartAngle// if totalgaugeAngle is less than 0, then we know it was drawn clockwise (for bottom gauge)

		// This only ever switches isBottom on. Here the constructor flag is never read, so a top
		// gauge's layout depends on the sign of the angles alone.
		if(totalGaugeAngle < 0) isBottom = true

		if(isBottom) {
			totalGaugeAngle += marginAngleFromEdge * 2
			textCy = centerY * 2  - scaleFactor * 7f
			pointCy = centerY * 2 - textBounds.height() - scaleFactor * 15f


			// right icon position
			rightIconCx = centerX * 2 - scaleFactor * 48f
			rightIconCy = centerY + scaleFactor * 86f
		} else {
			totalGaugeAngle += -(marginAngleFromEdge * 2)
			textCy = textBounds.height() + scaleFactor * 7f
			pointCy = textBounds.height() + scaleFactor * 15f

			// right icon position
			rightIconCx = centerX * 2 - scaleFactor * 48f
			rightIconCy = centerY - scaleFactor * 86f
		}

		// Seven labels make six gaps. For example, a 120° arc puts labels 20° apart.
		angleDiff = totalGaugeAngle/(DAYS.size - 1)

		setGradientOnPaint()
	}

	override fun updateAmbient(ambient: Boolean) {
		mAmbient = ambient
		if (mAmbient) {
			hasShadow = false // Remove shadow
			gaugeColor = application.getColor(R.color.gauge_bg_light)
			backgroundColor = application.getColor(R.color.gauge_bg)
			gaugeForegroundShader = null // remove gradient
			pointPaint.color = Color.WHITE
			levelTextPaint.color = Color.WHITE
		} else {
			backgroundColor = application.getColor(backgroundTheme.gaugeBg)	// in case it was changed in ambient mode
			pointPaint.color = application.getColor(backgroundTheme.info)
			levelTextPaint.color = application.getColor(backgroundTheme.info)
			hasShadow = true
			gaugeColor = application.getColor(theme.color)
			setGradientOnPaint() // set gradient
		}
	}

	private fun setGradientOnPaint() {

		// if gradient is not allowed, then return
		if(!theme.hasGradient) return

		var tempColour =  intArrayOf(application.getColor(theme.primaryColor), application.getColor(theme.secondaryColor))
		var tempPoints = floatArrayOf(0.15f, 0.3f)

		if(!isBottom) {
			tempColour = tempColour.reversedArray() // Colour reversed
			tempPoints = floatArrayOf(0.7f, 0.85f)
		}

		gaugeForegroundShader = SweepGradient(centerX, centerY, tempColour, tempPoints)
	}

	override fun drawInfo(canvas: Canvas) {
		// according to hour
		drawGauge(canvas, getCurrentValue())
		if(mAmbient) drawCurrentValueBorder(canvas, isBottom = isBottom, borderColor = Color.WHITE)

		// Save canvas so we can operate on it and then restore it again
		canvas.apply {
			// The first rotation turns the label from its unrotated position onto the gauge start.
			// After that, each step adds angleDiff.
			rotation = if(isBottom) gaugeStartAngle - 90 - marginAngleFromEdge
			else gaugeStartAngle - 270 + marginAngleFromEdge

			canvas.save()
			DAYS.forEach { day ->
				rotate(rotation, centerX, centerY)
				drawPoint(pointCx, pointCy, pointPaint)
				drawText("$day", textCx, textCy, levelTextPaint)
				// rotate() adds to the current turn, so this is the per-day step, not an absolute
				// angle.
				rotation = angleDiff
			}
			canvas.restore()
		}
	}

	private fun getCurrentValue() : Float {
		// A US locale keeps DAY_OF_WEEK on the standard Sunday-to-Saturday numbering. The mapping
		// below relies on that.
		val cal : Calendar = Calendar.getInstance(Locale.US).apply {
			timeInMillis = System.currentTimeMillis()
		}

		// get raw day value based on us calendar
		val dayValue = getCurrentDayValueBasedOnWeekStartDay(cal)

		// Gives the hour of day, 0 to 23, in the device time zone.
		val formatter = SimpleDateFormat("HH", Locale.ENGLISH)
		val curHour = formatter.format(cal.time)

		val hourInt =  Integer.parseInt(curHour)
		var hourValue = hourInt

		// On the last day of the week (value 7 or more) no hours are added
		if(dayValue >= 7) hourValue = 0
		// Each day is 24 units. For example, Wednesday at 10:00 with a Monday start is 24*2+10 =
		// 58, and the last day is pinned to 144. An unknown week start gives a day value of 0 and
		// so a negative result.
		return (24 * (dayValue - 1) + hourValue).toFloat()
	}

	/**
	 * Returns the 1-based position of today within the configured week, or 0 if the preference
	 * value is not recognised.
	 */
	private fun getCurrentDayValueBasedOnWeekStartDay(cal : Calendar) = when(PreferenceHelper.getWeekStartDay(application)) {
		871 -> { // SAT, SUN, MON, TUE, WED, THU, FRI
			when(cal.get(Calendar.DAY_OF_WEEK)) {
				Calendar.SUNDAY -> 2
		 		Calendar.MONDAY -> 3
				Calendar.TUESDAY -> 4
				Calendar.WEDNESDAY -> 5
				Calendar.THURSDAY -> 6
				Calendar.FRIDAY -> 7
				Calendar.SATURDAY -> 1
				else -> 0
			}
		}
		872 -> { // SUN, MON, TUE, WED, THU, FRI, SAT
			when(cal.get(Calendar.DAY_OF_WEEK)) {
				Calendar.MONDAY -> 2
				Calendar.TUESDAY -> 3
				Calendar.WEDNESDAY -> 4
				Calendar.THURSDAY -> 5
				Calendar.FRIDAY -> 6
				Calendar.SATURDAY -> 7
				Calendar.SUNDAY -> 1
				else -> 0
			}
		}
		873 -> { // MON, TUE, WED, THU, FRI, SAT, SUN
			when(cal.get(Calendar.DAY_OF_WEEK)) {
				Calendar.MONDAY -> 1
				Calendar.TUESDAY -> 2
				Calendar.WEDNESDAY -> 3
				Calendar.THURSDAY -> 4
				Calendar.FRIDAY -> 5
				Calendar.SATURDAY -> 6
				Calendar.SUNDAY -> 7
				else -> 0
			}
		}
		else -> {
			0 // Unknown week start day
		}
	}
}
