/*
 * Draws the watch face's bottom info gauge, centered at half the given width and height. A stored
 * info code picks the gauge type, and the stored bottom gauge theme and background theme give its
 * colors. onInfoChanged rebuilds the gauge from these, and onThemeChanged reloads both themes
 * before rebuilding. Normal drawing always paints the current gauge, ambient drawing only when the
 * stored ambient mode is 8424, and a null gauge draws nothing.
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

class BottomInfoPainter(private val appContext: Application,
                        private val sfx: Float,
                        private val width: Float,
                        private val height: Float) : IPainter(appContext, width / 2, height / 2),IInfoPainter {

    /**
     * Both themes are declared above the init block because Kotlin runs initializers in
     * declaration order, and onInfoChanged reads them.
     */
    private var theme: Config =  getThemeByID(appContext, PreferenceHelper.getBottomGaugeColorThemeId(appContext))
    private var backgroundTheme: Config =  getBackgroundById(appContext, PreferenceHelper.getBackgroundThemeId(appContext))
    /**
     * Stays null when code 80 is stored, or when the code at construction matches no branch.
     */
    private var iGauge: InfoGauge? = null

    init {
        onInfoChanged()
    }

    override fun drawAmbient(canvas: Canvas) {
        if(PreferenceHelper.getAmbientMode(app) == 8424){
            iGauge?.drawInfo(canvas)
        }
    }

    override fun drawNormal(canvas: Canvas) {
        iGauge?.drawInfo(canvas)
    }

    /**
     * Passes the ambient flag to the base painter and then to the current gauge, if there is one.
     */
    override fun updateAmbient(isAmbient: Boolean) {
        super.updateAmbient(isAmbient)
        iGauge?.updateAmbient(isAmbient)
    }

    /**
     * Codes 81 to 86 each replace the gauge with a new instance: 81 battery, 82 days, 83 sun time,
     * 84 temperature, 85 steps, 86 UV index. There is no else branch, so an unknown code leaves
     * the previous gauge in place.
     */
    override fun onInfoChanged() {
        when (PreferenceHelper.getBottomInfo(appContext)) {
            80 -> iGauge = null
            85 -> {
                iGauge = StepsGauge(appContext, width / 2, height / 2, sfx,
                        234f, 126f, true).apply {
                    backgroundColor =  app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    // The other gauges have fixed maxima, but the steps maximum is the stored step
                    // goal. It is read only when the gauge is built, so a changed goal shows after
                    // the next rebuild.
                    gaugeMaxVale = PreferenceHelper.getStepGoal(app)
                    gaugeWidth = textScale * 8f
                    // The radius is inset 48 scaled units from the center; for example, centerX
                    // 200 with scaleFactor 1.5 gives 200 − 72 = 128.
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
            }
            84 -> {
                iGauge = TemperatureGauge(appContext, width / 2, height / 2, sfx,
                        234f, 126f, true).apply {
                    backgroundColor =  app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    gaugeMaxVale = 100
                    gaugeWidth = textScale * 8f
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
            }
            81 -> {
                iGauge = BatteryGauge(appContext, width / 2, height / 2, sfx,
                        234f, 126f, true).apply {
                    backgroundColor =  app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    gaugeMaxVale = 100
                    gaugeWidth = textScale * 8f
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
            }
            86 -> {
                iGauge = UvIndexGauge(appContext, width / 2, height / 2, sfx,
                        234f, 126f, true).apply {
                    backgroundColor =  app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    gaugeMaxVale = 10
                    gaugeWidth = textScale * 8f
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
            }
            82 -> {
                iGauge = DaysGauge(appContext, width / 2, height / 2, sfx,
                        234f, 126f, true).apply {
                    backgroundColor =  app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    gaugeMaxVale = 144
                    gaugeWidth = textScale * 8f
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
            }
            83 -> {
                iGauge = SunTimeGauge(appContext, width / 2, height / 2, sfx,
                        234f, 126f, true).apply {
                    backgroundColor =  app.getColor(backgroundTheme.gaugeBg)
                    gaugeColor = app.getColor(theme.color)
                    gaugeMaxVale = 100
                    gaugeWidth = textScale * 8f
                    radius = centerX - 48 * scaleFactor
                    hasShadow = true
                    shadowColor = backgroundTheme.shadowColor
                }
            }
        }
    }

    /**
     * The themeId argument is ignored; both themes are read again from preferences, and the gauge
     * is rebuilt so the new colors apply.
     */
    override fun onThemeChanged(themeId: Int) {
        theme = getThemeByID(appContext, PreferenceHelper.getBottomGaugeColorThemeId(appContext))
        backgroundTheme =  getBackgroundById(appContext, PreferenceHelper.getBackgroundThemeId(appContext))
        onInfoChanged()
    }
}
