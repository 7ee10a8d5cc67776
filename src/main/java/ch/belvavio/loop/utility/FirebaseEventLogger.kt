/*
 * Sends settings choices to Firebase Analytics. Each public method has a fixed event name and
 * passes its argument as a single "value" string parameter. Instances can only be obtained through
 * the companion's holder, because the constructor is private.
 */
package ch.belvavio.loop.utility

import android.os.Bundle
import ch.belvavio.core.SingletonHolder
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs each settings change as one analytics event carrying the new value.
 */
class FirebaseEventLogger private constructor(private val firebaseAnalytics: FirebaseAnalytics) {

    companion object {
        private const val EVENT_AMBIENT_MODE = "ambient_mode"
        private const val EVENT_TIME_FORMAT = "time_format"
        private const val EVENT_DATE_FORMAT = "date_format"
        private const val EVENT_SCREEN_TIME = "screen_time"
        private const val EVENT_COLOR = "color"
        /**
         * Every event uses this same parameter key, so values are told apart only by the event
         * name.
         */
        private const val PARAM_VALUE = "value"

        // SingletonHolder is final, so the companion holds one instead of extending it.
        private val holder = SingletonHolder<FirebaseEventLogger, FirebaseAnalytics>(::FirebaseEventLogger)

        fun getInstance(firebaseAnalytics: FirebaseAnalytics): FirebaseEventLogger {
            return holder.getInstance(firebaseAnalytics)
        }
    }

    fun logAmbientMode(mode: String) {
        logEvent(EVENT_AMBIENT_MODE, mode)
    }

    fun logTimeFormat(format: String) {
        logEvent(EVENT_TIME_FORMAT, format)
    }

    fun logDateFormat(format: String) {
        logEvent(EVENT_DATE_FORMAT, format)
    }

    fun logScreenTime(screenTime: String) {
        logEvent(EVENT_SCREEN_TIME, screenTime)
    }

    fun logColor(color: String) {
        logEvent(EVENT_COLOR, color)
    }

    /**
     * Each event gets a new Bundle, and the value is logged exactly as the caller passed it.
     */
    private fun logEvent(name: String, value: String) {
        val bundle = Bundle()
        bundle.putString(PARAM_VALUE, value)
        firebaseAnalytics.logEvent(name, bundle)
    }
}
