/*
 * Stores display settings and cached data in the app's default SharedPreferences, one key per
 * value. Each value has a save method that writes through an editor and commits with apply(), and
 * a get method that reads the same key with a fixed default. Weather, UV index and the custom
 * place are kept as JSON strings and rebuilt with Gson, while layout, color and label choices are
 * kept as resource ids. One getter, getEnsureFlag, also writes.
 */
package ch.belvavio.core

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import ch.belvavio.core.model.PlacePrediction
import com.google.gson.Gson
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather
import com.kwabenaberko.openweathermaplib.models.uvIndex.UvIndex

/**
 * Holds no state of its own; every call looks the preferences up again from the given context.
 */
object PreferenceHelper {
    /**
     * These strings are the stored key names; changing one makes its getter return the default and
     * leaves the old entry in the file.
     */
    private const val KEY_TIME_FORMAT = "time_format"
    private const val KEY_BACKGROUND_THEME_ID = "background_theme_id"
    private const val KEY_DATE_FORMAT = "date_format"
    private const val KEY_SCREEN_TIME = "screen_time"
    private const val KEY_ENSURE_FLAG = "ensure_flag"

    private const val KEY_TEMPERATURE_CENTER_VALUE = "temperature_center_value"
    private const val KEY_TEMPERATURE_GAP = "temperature_gap_value"
    private const val KEY_HOURLY_WEATHER_UPDATED = "hourly_weather_update"

    private const val KEY_WEATHER_UNIT = "weather_unit"
    private const val KEY_WEATHER_DATA = "weather_data"
    private const val KEY_UV_INDEX_DATA = "key_uv_index"
    private const val KEY_LAT = "latitude"
    private const val KEY_LON = "longitude"

    // For setting data block
    private const val KEY_TOP_DATA = "top_data"
    private const val KEY_BOTTOM_DATA = "bottom_data"


    // For custom place selection
    private const val KEY_CUSTOM_PLACE_STATUS = "custom_place_status"
    private const val KEY_CUSTOM_PLACE = "custom_place"
    private const val KEY_IS_PREMIUM = "is_premium"

    // step feature
    private const val KEY_STEP_GOAL = "step_goal"
    private const val KEY_STEP_TAKEN = "step_taken"
    private const val KEY_LAST_FIT_UPDATE_TIME = "fit_update_time"

    // Settings
    private const val KEY_WEEK_START_DAY = "week_start_day"
    private const val KEY_AMBIENT_MODE = "ambient_mode"

    // Color setting key
    private const val KEY_ALL_COLOR = "all_color"
    private const val KEY_HOUR_COLOR = "hour_color"
    private const val KEY_MINUTE_COLOR = "minute_color"
    private const val KEY_SECOND_COLOR = "second_color"
    private const val KEY_TOP_GAUGE_COLOR = "top_gauge_color"
    private const val KEY_BOTTOM_GAUGE_COLOR = "bottom_gauge_color"

    /**
     * Typed nullable, so callers chain with ?. and every getter adds ?: with the same default it
     * passes to the read, giving that default whether the handle or the key is missing.
     */
    private fun getPreference(appContext: Context): SharedPreferences? {
        return PreferenceManager.getDefaultSharedPreferences(appContext)
    }

    /**
     * apply() changes the in-memory map at once and writes the file in the background, so a getter
     * called right after already sees the value; the same holds for every save method here.
     */
    fun saveTimeFormat(appContext: Context, timeFormat: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_TIME_FORMAT, timeFormat)
        preferenceEditor?.apply()
    }

    fun getTimeFormat(appContext: Context): Int {
        // Saved values are expected to be TIME_FORMAT_12H or TIME_FORMAT_24H.
        return getPreference(appContext)?.getInt(KEY_TIME_FORMAT, TIME_FORMAT_24H) ?: TIME_FORMAT_24H
    }
    fun saveDateFormat(appContext: Context, dateFormat: String) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putString(KEY_DATE_FORMAT, dateFormat)
        preferenceEditor?.apply()
    }

    /**
     * The default is a date pattern of day, month and two-digit year separated by dots; any saved
     * string is returned as is, unchecked.
     */
    fun getDateFormat(appContext: Context): String {
        return getPreference(appContext)?.getString(KEY_DATE_FORMAT, "dd.MM.yy") ?: "dd.MM.yy"
    }


    fun saveScreenTime(appContext: Context, screenTime: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_SCREEN_TIME, screenTime)
        preferenceEditor?.apply()
    }

    /**
     * The default is TIME_5_SEC, i.e. 5; saved values are plain second counts and are not checked
     * against the TIME_ constants.
     */
    fun getScreenTime(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_SCREEN_TIME, TIME_5_SEC) ?: TIME_5_SEC
    }

    /**
     * Reads the flag (true when never set), stores its negation and reports the value read, so it
     * toggles on every call: a fresh install returns "1", then "0", then "1" and so on. Even a
     * call made only to inspect the flag flips the stored value.
     */
    fun getEnsureFlag(appContext: Context): String {
        val status = getPreference(appContext)?.getBoolean(KEY_ENSURE_FLAG, true)
        // status ?: true only matters when the preference handle is null; then nothing is written
        // and the method returns "0" because status is null.
        getPreference(appContext)?.edit()?.putBoolean(KEY_ENSURE_FLAG, !(status ?: true))?.apply()
        return if (status == true) "1" else "0"
    }

    fun saveLatitude(appContext: Context, lat: Float) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putFloat(KEY_LAT, lat)
        preferenceEditor?.apply()
    }

    /**
     * Fallback coordinates are returned until saveLatitude runs; latitude and longitude are
     * separate keys, so saving only one pairs it with the other's fallback.
     */
    fun getLatitude(appContext: Context): Float {
        return getPreference(appContext)?.getFloat(KEY_LAT, 38.685516f) ?: 38.685516f
    }

    fun saveLongitude(appContext: Context, lon: Float) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putFloat(KEY_LON, lon)
        preferenceEditor?.apply()
    }

    fun getLongitude(appContext: Context): Float {
        return getPreference(appContext)?.getFloat(KEY_LON, -101.073326f) ?: -101.073326f
    }

    fun saveWeatherUnit(appContext: Context, unit: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_WEATHER_UNIT, unit)
        preferenceEditor?.apply()
    }

    /**
     * The default is MATRIC (71); IMPERIAL (70) is the other unit constant, and any other saved
     * Int is returned unchanged.
     */
    fun getWeatherUnit(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_WEATHER_UNIT, MATRIC) ?: MATRIC
    }

    /**
     * The string is stored without parsing; getWeatherData later parses it as CurrentWeather JSON.
     */
    fun saveWeather(appContext: Context, weather: String) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putString(KEY_WEATHER_DATA, weather)
        preferenceEditor?.apply()
    }

    /**
     * With nothing saved, the default is the JSON of a new CurrentWeather, so parsing it yields an
     * empty object rather than null; a saved string that is not valid JSON makes Gson throw
     * JsonSyntaxException here.
     */
    fun getWeatherData(appContext: Context): CurrentWeather {
        return Gson().fromJson(getPreference(appContext)?.getString(KEY_WEATHER_DATA, Gson().toJson(CurrentWeather())), CurrentWeather::class.java)
    }

    fun saveUvIndexResponse(appContext: Context, response: String) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putString(KEY_UV_INDEX_DATA, response)
        preferenceEditor?.apply()
    }

    /**
     * Same pattern for the UV index: an unsaved key yields an empty UvIndex built from its own
     * serialized default.
     */
    fun getUvIndex(appContext: Context): UvIndex {
        return Gson().fromJson(getPreference(appContext)?.getString(KEY_UV_INDEX_DATA, Gson().toJson(UvIndex())), UvIndex::class.java)
    }

    /**
     * Stores a view id for the data shown in the top block; getTopInfo defaults to
     * R.id.iv_heartRate and getBottomInfo to R.id.iv_steps.
     */
    fun saveTopInfo(appContext: Context, info: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_TOP_DATA, info)
        preferenceEditor?.apply()
    }

    fun getTopInfo(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_TOP_DATA, R.id.iv_heartRate) ?: R.id.iv_heartRate
    }

    fun saveBottomInfo(appContext: Context, info: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_BOTTOM_DATA, info)
        preferenceEditor?.apply()
    }

    fun getBottomInfo(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_BOTTOM_DATA, R.id.iv_steps) ?: R.id.iv_steps
    }

    /**
     * Center and gap are separate keys that both default to 15 and are saved and read
     * independently.
     */
    fun saveTemperatureCenterValue(appContext: Context, value: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_TEMPERATURE_CENTER_VALUE, value)
        preferenceEditor?.apply()
    }

    fun getTemperatureCenterValue(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_TEMPERATURE_CENTER_VALUE, 15) ?: 15
    }

    fun saveTemperatureGapValue(appContext: Context, value: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_TEMPERATURE_GAP, value)
        preferenceEditor?.apply()
    }

    fun getTemperatureGapValue(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_TEMPERATURE_GAP, 15) ?: 15
    }

    fun saveLastHourlyUpdatedTime(appContext: Context, value: Long) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putLong(KEY_HOURLY_WEATHER_UPDATED, value)
        preferenceEditor?.apply()
    }

    /**
     * Returns 0L until saveLastHourlyUpdatedTime has run; the unit is whatever the caller saved.
     */
    fun getLastHourlyUpdatedTime(appContext: Context): Long {
        return getPreference(appContext)?.getLong(KEY_HOURLY_WEATHER_UPDATED, 0L) ?: 0L
    }

    /**
     * Serialized to JSON with Gson; this does not touch the status flag, so saveCustomPlaceStatus
     * must be called separately to change what getCustomPlaceStatus returns.
     */
    fun saveCustomPlace(appContext: Context, placePrediction: PlacePrediction) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putString(KEY_CUSTOM_PLACE, Gson().toJson(placePrediction))
        preferenceEditor?.apply()
    }

    /**
     * Without a saved place, returns a PlacePrediction parsed from the JSON of a default one, so
     * callers get an object, not null, even when the status flag is false.
     */
    fun  getCustomPlace(appContext: Context): PlacePrediction {
        return Gson().fromJson(getPreference(appContext)?.getString(KEY_CUSTOM_PLACE, Gson().toJson(PlacePrediction())), PlacePrediction::class.java)
    }

    fun saveCustomPlaceStatus(appContext: Context, status: Boolean) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putBoolean(KEY_CUSTOM_PLACE_STATUS, status)
        preferenceEditor?.apply()
    }

    fun getCustomPlaceStatus(appContext: Context): Boolean {
        return getPreference(appContext)?.getBoolean(KEY_CUSTOM_PLACE_STATUS, false) ?: false
    }

    fun saveWeekStartDay(appContext: Context, value: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_WEEK_START_DAY, value)
        preferenceEditor?.apply()
    }

    fun getWeekStartDay(appContext: Context): Int {
        // The week start is stored as its setting value (871 Saturday to 873 Monday); 872 is Sunday.
        return getPreference(appContext)?.getInt(KEY_WEEK_START_DAY, 872) ?: 872
    }

    fun savePremiumStatus(appContext: Context, isPremium: Boolean) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putBoolean(KEY_IS_PREMIUM, isPremium)
        preferenceEditor?.apply()
    }

    /**
     * Defaults to false until savePremiumStatus(true) is called.
     */
    fun getPremiumStatus(appContext: Context): Boolean {
        return getPreference(appContext)?.getBoolean(KEY_IS_PREMIUM, false) ?: false
    }

    fun saveAmbientMode(appContext: Context, value: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_AMBIENT_MODE, value)
        preferenceEditor?.apply()
    }

    /**
     * The mode is kept as a string resource id, not as text, and defaults to R.string.on.
     */
    fun getAmbientMode(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_AMBIENT_MODE, R.string.on) ?: R.string.on
    }

    fun saveBackgroundThemeId(appContext: Context, theme: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_BACKGROUND_THEME_ID, theme)
        preferenceEditor?.apply()
    }

    /**
     * Stores the id of the chosen theme view and defaults to R.id.theme_1.
     */
    fun getBackgroundThemeId(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_BACKGROUND_THEME_ID, R.id.theme_1) ?: R.id.theme_1
    }

    /**
     * Each of the six color keys below stores a view id, and each getter defaults to R.id.color_1;
     * the save methods end in ColorId while the getters end in ColorThemeId. saveAllColorId writes
     * only KEY_ALL_COLOR and leaves the hour, minute, second and gauge keys unchanged.
     */
    fun saveAllColorId(appContext: Context, theme: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_ALL_COLOR, theme)
        preferenceEditor?.apply()
    }

    fun getAllColorThemeId(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_ALL_COLOR, R.id.color_1) ?: R.id.color_1
    }

    fun saveHourColorId(appContext: Context, theme: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_HOUR_COLOR, theme)
        preferenceEditor?.apply()
    }

    fun getHourColorThemeId(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_HOUR_COLOR, R.id.color_1) ?: R.id.color_1
    }

    fun saveMinuteColorId(appContext: Context, theme: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_MINUTE_COLOR, theme)
        preferenceEditor?.apply()
    }

    fun getMinuteColorThemeId(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_MINUTE_COLOR, R.id.color_1) ?: R.id.color_1
    }

    fun saveSecondColorId(appContext: Context, theme: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_SECOND_COLOR, theme)
        preferenceEditor?.apply()
    }

    fun getSecondColorThemeId(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_SECOND_COLOR, R.id.color_1) ?: R.id.color_1
    }

    fun saveTopGaugeColorId(appContext: Context, theme: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_TOP_GAUGE_COLOR, theme)
        preferenceEditor?.apply()
    }

    fun getTopGaugeColorThemeId(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_TOP_GAUGE_COLOR, R.id.color_1) ?: R.id.color_1
    }

    fun saveBottomGaugeColorId(appContext: Context, theme: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_BOTTOM_GAUGE_COLOR, theme)
        preferenceEditor?.apply()
    }

    fun getBottomGaugeColorThemeId(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_BOTTOM_GAUGE_COLOR, R.id.color_1) ?: R.id.color_1
    }

    fun saveStepGoal(appContext: Context, stepGoal: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_STEP_GOAL, stepGoal)
        preferenceEditor?.apply()
    }

    /**
     * The step goal defaults to 10,000 until a goal is saved.
     */
    fun getStepGoal(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_STEP_GOAL, 10_000) ?: 10_000
    }

    /**
     * Overwrites the stored count rather than adding to it; getSteps returns 0 when nothing is
     * saved.
     */
    fun saveSteps(appContext: Context, steps: Int) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putInt(KEY_STEP_TAKEN, steps)
        preferenceEditor?.apply()
    }

    fun getSteps(appContext: Context): Int {
        return getPreference(appContext)?.getInt(KEY_STEP_TAKEN, 0) ?: 0
    }

    /**
     * Stored as a Long; getLastFitUpdateTime returns 0L until the first save.
     */
    fun saveFitUpdateTime(appContext: Context,timeInMiliSec: Long) {
        val preferenceEditor: SharedPreferences.Editor? = getPreference(appContext)?.edit()
        preferenceEditor?.putLong(KEY_LAST_FIT_UPDATE_TIME, timeInMiliSec)
        preferenceEditor?.apply()
    }

    fun getLastFitUpdateTime(appContext: Context): Long {
        return getPreference(appContext)?.getLong(KEY_LAST_FIT_UPDATE_TIME, 0L) ?: 0L
    }
}
