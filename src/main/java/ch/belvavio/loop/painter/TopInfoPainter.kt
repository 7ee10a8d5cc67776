/*
 * Draws one configurable info gauge, chosen by the top-info preference, centered on the given
 * area. onInfoChanged builds the matching gauge and styles it from the top-gauge color theme and
 * the background theme, both read from preferences. onThemeChanged rereads those themes and
 * rebuilds the gauge. Drawing and ambient updates go to whatever gauge is current, and nothing is
 * drawn while none is set.
 */
package ch.belvavio.loop.painter

import android.app.Application
import android.graphics.Canvas

import ch.belvavio.core.PreferenceHelper
import ch.belvavio.loop.config.Config
import ch.belvavio.loop.config.getBackgroundById
import ch.belvavio.loop.config.getThemeByID
import ch.belvavio.loop.gauge.BatteryGauge
import ch.belvavio.loop.gauge.DaysGauge
import ch.belvavio.loop.gauge.StepsGauge
import ch.belvavio.loop.gauge.SunTimeGauge
import ch.belvavio.loop.gauge.TemperatureGauge
import ch.belvavio.loop.gauge.UvIndexGauge
import ch.belvavio.loop.painter.component.IPainter
import ch.belvavio.loop.painter.component.InfoGauge

/**
 * The center passed to the base class is half the width and height, and the same center is given
 * to every gauge built below.
 */
class TopInfoPainter(private val appContext: Application, private val sfx: Float, private val width: Float, private val height: Float)
    : IPainter(appContext, width / 2, height / 2), IInfoPainter {

    /**
     * These two initializers must stay above the init block, because Kotlin runs initializers and
     * init blocks in declaration order and onInfoChanged reads both themes.
     */
    private var theme: Config = getThemeByID(appContext, PreferenceHelper.getTopGaugeColorThemeId(appContext))
    private var backgroundTheme: Config = getBackgroundById(appContext, PreferenceHelper.getBackgroundThemeId(appContext))

    /**
     * This is null when the preference is 80 or no gauge has been built; every use goes through ?.
     * so nothing is drawn then.
     */
    private var iGauge: InfoGauge? = null

    init {
        onInfoChanged()
    }

    override fun drawAmbient(canvas: Canvas) {
        // In ambient mode the gauge is drawn only when the ambient-mode preference equals 8424;
        // any other value leaves this layer blank.
        if (PreferenceHelper.getAmbientMode(app) == 8424) {
            iGauge?.drawInfo(canvas)
        }
    }

    override fun drawNormal(canvas: Canvas) {
        iGauge?.drawInfo(canvas)
    }

    override fun updateAmbient(isAmbient: Boolean) {
        // Records the flag in the base class, where onDraw uses it to pick drawAmbient or
        // drawNormal, and then passes it on to the gauge.
        super.updateAmbient(isAmbient)
        iGauge?.updateAmbient(isAmbient)
    }

    override fun onInfoChanged() {
        // Each call replaces the gauge with a newly styled one, and a value matched by no branch
        // keeps the previous gauge. gaugeMaxVale is 100 for battery, sun time and temperature, 144
        // for days and 10 for UV index. For steps it is the stored step goal, read only when this
        // runs.
        when (PreferenceHelper.getTopInfo(appContext)) {
            80 ->
                iGauge = null
            81 ->
                iGauge = BatteryGauge(appContext, width / 2, height / 2, sfx, 306f, 414f, false).apply {
                    backgroundColor = app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    gaugeMaxVale = 100
                    gaugeWidth = textScale * 8f
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
            85 ->
                iGauge = StepsGauge(appContext, width / 2, height / 2, sfx, 306f, 414f, false).apply {
                    backgroundColor = app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    gaugeMaxVale = PreferenceHelper.getStepGoal(app)
                    gaugeWidth = textScale * 8f
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
            83 ->
                iGauge = SunTimeGauge(appContext, width / 2, height / 2, sfx, 306f, 414f, false).apply {
                    backgroundColor = app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    gaugeMaxVale = 100
                    gaugeWidth = textScale * 8f
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
            84 ->
                iGauge = TemperatureGauge(appContext, width / 2, height / 2, sfx, 306f, 414f, false).apply {
                    backgroundColor = app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    gaugeMaxVale = 100
                    gaugeWidth = textScale * 8f
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
            82 ->
                iGauge = DaysGauge(appContext, width / 2, height / 2, sfx, 306f, 414f, false).apply {
                    backgroundColor = app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    gaugeMaxVale = 144
                    gaugeWidth = textScale * 8f
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
            86 ->
                iGauge = UvIndexGauge(appContext, width / 2, height / 2, sfx, 306f, 414f, false).apply {
                    backgroundColor = app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    gaugeMaxVale = 10
                    gaugeWidth = textScale * 8f
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
        }
    }

    /**
     * Both themes are reread from preferences. Gauge colors are set only when onInfoChanged builds
     * a gauge, so it is called here to apply them.
     */
    override fun onThemeChanged(themeId: Int) {
        theme = getThemeByID(appContext, PreferenceHelper.getTopGaugeColorThemeId(appContext))
        backgroundTheme = getBackgroundById(appContext, PreferenceHelper.getBackgroundThemeId(appContext))
        onInfoChanged()
    }
}
