/*
 * Draws the face through five painters, which the engine rebuilds whenever the surface changes and
 * which read the global scaleFactor. onCreate registers the broadcast receivers and the Data Layer
 * listener, and onDestroy removes them. Until the first onSurfaceChanged the painters list is
 * empty and the lateinit painters are unset, so the tick and data callbacks check the list first.
 * While the face is visible and interactive, a handler loop redraws at about 30 frames a second.
 * In ambient mode only the system time tick triggers a redraw.
 */
package ch.belvavio.loop

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.support.wearable.watchface.CanvasWatchFaceService
import android.util.Log
import android.view.SurfaceHolder

import ch.belvavio.core.PreferenceHelper
import ch.belvavio.loop.config.REQ_BACKGROUNDS
import ch.belvavio.loop.config.REQ_BOTTOM_INFO
import ch.belvavio.loop.config.REQ_COLORS
import ch.belvavio.loop.config.REQ_DATE_FORMAT
import ch.belvavio.loop.config.REQ_LOCATION
import ch.belvavio.loop.config.REQ_STEP_GOAL
import ch.belvavio.loop.config.REQ_TEMPERATURE
import ch.belvavio.loop.config.REQ_TIME_FORMAT
import ch.belvavio.loop.config.REQ_TOP_INFO
import ch.belvavio.loop.config.REQ_WEATHER
import ch.belvavio.loop.config.REQ_WEEK_START
import ch.belvavio.loop.config.getBackgroundById
import ch.belvavio.loop.fit.FitManager
import ch.belvavio.loop.notification.NotificationHelper
import ch.belvavio.loop.painter.BottomInfoPainter
import ch.belvavio.loop.painter.TopInfoPainter
import ch.belvavio.loop.painter.component.DatePainter
import ch.belvavio.loop.painter.component.IPainter
import ch.belvavio.loop.painter.component.TimePainter
import ch.belvavio.loop.painter.component.WeatherPainter
import ch.belvavio.loop.utility.BitmapResizer
import ch.belvavio.loop.utility.scaleFactor

import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable

/**
 * The watch face: three time rings, date, weather and two info gauges, each drawn by its painter.
 * Settings screens report a change as an "id" on /info_config and the painter concerned rebuilds.
 */
class MyWatchFace : CanvasWatchFaceService() {

    val TAG: String = javaClass.simpleName

    override fun onCreateEngine(): Engine {
        return Engine()
    }

    inner class Engine : CanvasWatchFaceService.Engine(), DataClient.OnDataChangedListener {
        private lateinit var timePainter: TimePainter
        private lateinit var datePainter: DatePainter
        private lateinit var weatherPainter: WeatherPainter
        private lateinit var topInfoPainter: TopInfoPainter
        private lateinit var bottomInfoPainter: BottomInfoPainter
        /**
         * The list order is also the drawing order, so bottomInfoPainter is drawn over everything
         * before it.
         */
        private var painters: List<IPainter> = emptyList()

        /**
         * When this is null, onDraw fills the screen with black.
         */
        private var dialBg: Bitmap? = null
        private lateinit var fitManager: FitManager

        private val batteryReceiver = WearBatteryReceiver(this@MyWatchFace)
        private val timeZoneReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Every painter reloads its time zone before the next frame.
                painters.forEach { it.updateTimeZone() }
                invalidate()
            }
        }

        private val handler = Handler(Looper.getMainLooper())
        // Redraws while visible and interactive, so the second ring sweeps.
        private val redraw = object : Runnable {
            override fun run() {
                invalidate()
                // The loop reschedules itself only while visible and interactive, so it stops by
                // itself once either of those ends.
                if (isVisible && !isInAmbientMode) handler.postDelayed(this, INTERACTIVE_UPDATE_RATE_MS)
            }
        }

        /**
         * Created on first use. Reference counting is off, so each acquire on becoming visible
         * does not stack with earlier ones, and the timeout given to acquire releases the lock.
         */
        private val screenWakeLock: PowerManager.WakeLock by lazy {
            @Suppress("DEPRECATION")
            (getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "loop:screen")
                .apply { setReferenceCounted(false) }
        }

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current battery state arrives
            // right after registering.
            registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            registerReceiver(timeZoneReceiver, IntentFilter(Intent.ACTION_TIMEZONE_CHANGED))
            Wearable.getDataClient(applicationContext).addListener(this)
                .addOnCompleteListener(DataClientRegisterListener(this@MyWatchFace))
            NotificationHelper(applicationContext).createChannels()
            fitManager = FitManager(application)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            // The painters' offsets are drawn for a 400 pixel face.
            scaleFactor = width / 400f
            val w = width.toFloat()
            val h = height.toFloat()
            // For example, a 360 pixel wide surface gives a scaleFactor of 0.9. The global is set
            // before any painter is built.
            timePainter = TimePainter(application, scaleFactor, w, h)
            datePainter = DatePainter(application, scaleFactor, w, h)
            weatherPainter = WeatherPainter(application, scaleFactor, w, h)
            topInfoPainter = TopInfoPainter(application, scaleFactor, w, h)
            bottomInfoPainter = BottomInfoPainter(application, scaleFactor, w, h)
            painters = listOf(timePainter, datePainter, weatherPainter, topInfoPainter, bottomInfoPainter)
            // New painters take on the current ambient state.
            painters.forEach { it.updateAmbient(isInAmbientMode) }
            loadDialBackground()
            invalidate()
        }

        private fun loadDialBackground() {
            val dialRes = getBackgroundById(application, PreferenceHelper.getBackgroundThemeId(application)).dialBg
            // A theme id of -1 becomes null, so the face draws plain black instead of a picture.
            dialBg = if (dialRes == -1) null else BitmapResizer(resources, scaleFactor).getScaledBitmapFromRes(dialRes, scaleFactor)
        }

        override fun onDraw(canvas: Canvas, bounds: Rect) {
            val background = dialBg
            // Ambient mode is always drawn on black, even when a dial picture is loaded.
            if (isInAmbientMode || background == null) {
                canvas.drawColor(Color.BLACK)
            } else {
                // The picture is stretched to fill the whole bounds.
                canvas.drawBitmap(background, null, bounds, null)
            }
            painters.forEach { it.onDraw(canvas) }
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)
            painters.forEach { it.updateAmbient(inAmbientMode) }
            // This starts or stops the redraw loop to match the new mode.
            updateTimer()
            invalidate()
        }

        override fun onTimeTick() {
            super.onTimeTick()
            // A tick can arrive before the surface exists, and at that point the painters are not
            // yet set.
            if (painters.isEmpty()) return
            weatherPainter.onTimeTick()
            // Fitness data is requested only when either gauge is set to 85.
            if (PreferenceHelper.getTopInfo(application) == 85 || PreferenceHelper.getBottomInfo(application) == 85) {
                fitManager.requestDataUpdate()
            }
            invalidate()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                // The screen time setting is in seconds: a value of 5 keeps the screen on for 5000
                // ms.
                screenWakeLock.acquire(PreferenceHelper.getScreenTime(application) * 1000L)
            }
            updateTimer()
        }

        private fun updateTimer() {
            // Removing any pending run first means a second call cannot start two loops at once.
            handler.removeCallbacks(redraw)
            if (isVisible && !isInAmbientMode) handler.post(redraw)
        }

        override fun onDataChanged(dataEvents: DataEventBuffer) {
            for (event in dataEvents) {
                // Deletions and items on any other path are skipped.
                if (event.type != DataEvent.TYPE_CHANGED || event.dataItem.uri.path != "/info_config") continue
                val id = DataMapItem.fromDataItem(event.dataItem).dataMap.getInt("id")
                Log.i(TAG, "config changed: $id")
                // Any id that arrives before the painters exist is only logged.
                if (painters.isEmpty()) continue
                when (id) {
                    REQ_TIME_FORMAT -> timePainter.onTimeFormatChange(PreferenceHelper.getTimeFormat(application))
                    REQ_DATE_FORMAT -> datePainter.onDateFormatChanged()
                    REQ_TOP_INFO -> topInfoPainter.onInfoChanged()
                    REQ_BOTTOM_INFO -> bottomInfoPainter.onInfoChanged()
                    // Each of these ids refreshes both gauges, and only the weather id also
                    // refetches the weather.
                    REQ_TEMPERATURE, REQ_WEATHER, REQ_WEEK_START, REQ_STEP_GOAL -> {
                        if (id == REQ_WEATHER) weatherPainter.updateWeather()
                        topInfoPainter.onInfoChanged()
                        bottomInfoPainter.onInfoChanged()
                    }
                    REQ_BACKGROUNDS, REQ_COLORS -> {
                        // Every painter re-themes, and the dial is reloaded because the theme may
                        // name a different picture.
                        painters.forEach { it.onThemeChanged(id) }
                        loadDialBackground()
                    }
                    REQ_LOCATION -> weatherPainter.onLocationPermissionUpdated()
                }
            }
            // A single redraw covers the whole event buffer.
            invalidate()
        }

        override fun onDestroy() {
            handler.removeCallbacks(redraw)
            unregisterReceiver(batteryReceiver)
            unregisterReceiver(timeZoneReceiver)
            Wearable.getDataClient(applicationContext).removeListener(this)
                .addOnCompleteListener(DataClientUnregisterListener(this@MyWatchFace))
            super.onDestroy()
        }
    }

    companion object {
        /**
         * Integer division gives 33 ms, a little over 30 frames a second.
         */
        private const val INTERACTIVE_UPDATE_RATE_MS = 1000L / 30
    }
}
