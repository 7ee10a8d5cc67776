/*
 * Builds the row lists for a set of selection screens. Each get function returns a new ArrayList
 * of Config rows that opens with a titled TYPE_HEADER row, lists the item rows, and closes with a
 * TYPE_HEADER row whose title is empty. Titles come from string resources. Several functions read
 * stored preferences through PreferenceHelper to do one of three things: set isPremium on items,
 * show the current choice as a subtitle, or pick the temperature unit label. getThemeByID and
 * getBackgroundById turn a stored id back into its row by rebuilding the full colour or background
 * lists and searching them, and getElementsOptions and getColorOptions call them to fill their
 * subtitles. Nothing is cached between calls, so every list reflects the preferences at the moment
 * it is built.
 */
package ch.belvavio.loop.config

import android.content.Context
import ch.belvavio.core.IMPERIAL
import ch.belvavio.core.MATRIC
import ch.belvavio.core.PreferenceHelper
import ch.belvavio.core.TIME_10_SEC
import ch.belvavio.core.TIME_15_SEC
import ch.belvavio.core.TIME_20_SEC
import ch.belvavio.core.TIME_30_SEC
import ch.belvavio.core.TIME_5_SEC
import ch.belvavio.core.TIME_60_SEC
import ch.belvavio.core.TIME_FORMAT_12H
import ch.belvavio.core.TIME_FORMAT_24H
import ch.belvavio.core.data.CenterValue
import ch.belvavio.core.data.ColorThemes
import ch.belvavio.core.data.ConfigIds
import ch.belvavio.loop.R

/**
 * Marks section rows. Only header rows set type explicitly in this file; every item row omits it
 * and takes whatever type Config gives by default.
 */
const val TYPE_HEADER = 12
const val TYPE_ITEM = 23

/**
 * Every header row built here passes NO_ID as its first constructor argument, while item rows
 * leave that argument out.
 */
const val NO_ID = 0
/**
 * The REQ_ codes are all distinct from one another and from NO_ID, but they are not declared in
 * ascending order. For example, REQ_LOCATION is 900 while REQ_WEEK_START, declared after it, is
 * 820, so they can only be told apart by exact value, not by range.
 */
const val REQ_CONFIRM = 800
const val REQ_SCREEN_TIME = 801
const val REQ_TIME_FORMAT = 802
const val REQ_DATE_FORMAT = 803
const val REQ_TOP_INFO = 804
const val REQ_BOTTOM_INFO = 805
const val REQ_TEMPERATURE = 806
const val REQ_TEMPERATURE_CENTER_VALUE = 807
const val REQ_TEMPERATURE_GAP = 808
const val REQ_WEATHER = 811
const val REQ_LOCATION = 900
const val REQ_WEEK_START = 820
const val REQ_ELEMENTS = 956
const val REQ_BACKGROUNDS = 957
const val REQ_COLORS = 1845
const val REQ_ELEMENTS_COLOR = 954
const val REQ_STEP_GOAL = 941

/**
 * Returns four rows: a titled header, the 12-hour item, the 24-hour item and the closing header.
 * Each item's value is the core time-format constant of its row.
 */
fun getTimeFormat(context: Context): ArrayList<Config> {
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.time_format_title), type = TYPE_HEADER))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.time_format_12h), value = TIME_FORMAT_12H))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.time_format_24h), value = TIME_FORMAT_24H))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Returns six item rows between the two headers, ordered from TIME_5_SEC up to TIME_60_SEC. Each
 * row's value is the matching core constant, so a selection can be stored without translating it.
 */
fun getScreenTimes(context: Context): ArrayList<Config> {
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.screen_time_title), type = TYPE_HEADER))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_5_sec), value = TIME_5_SEC))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_10_sec), value = TIME_10_SEC))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_15_sec), value = TIME_15_SEC))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_20_sec), value = TIME_20_SEC))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_30_sec), value = TIME_30_SEC))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.screen_time_60_sec), value = TIME_60_SEC))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Builds a two-item menu whose rows carry a requestCode from ConfigIds instead of a value. The
 * unit row also shows the currently stored unit as its subtitle, and both items carry the stored
 * premium status.
 */
fun getWeatherSettings(context: Context): ArrayList<Config> {
    val isPremium = PreferenceHelper.getPremiumStatus(context)
    // The 0 here never reaches a row, because both branches below reassign unitIcon. unitLabel can
    // be declared without a value because each branch assigns it before it is read.
    var unitIcon = 0
    var unitLabel: String
    // Any stored unit other than IMPERIAL is shown as Celsius, including values that are neither
    // IMPERIAL nor MATRIC.
    if (PreferenceHelper.getWeatherUnit(context) != IMPERIAL) {
        unitIcon = R.drawable.ic_celcius
        unitLabel = context.getString(R.string.weather_unit_celsius)
    } else {
        unitIcon = R.drawable.ic_farenheit
        unitLabel = context.getString(R.string.weather_unit_fahrenheit)
    }

    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.weather_title), type = TYPE_HEADER))
        // The icon and subtitle follow the stored unit. A stored IMPERIAL gives ic_farenheit with
        // the Fahrenheit label; every other stored value gives the Celsius pair.
        add(Config(icon = unitIcon, title = context.getString(R.string.weather_unit), subTitle = unitLabel, isPremium = isPremium, requestCode = ConfigIds.WEATHER_UNIT))
        add(Config(icon = R.drawable.ic_gps, title = context.getString(R.string.weather_location), isPremium = isPremium, requestCode = ConfigIds.WEATHER_LOCATION))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Offers the two units as selectable values, Celsius first, so the chosen row's value can be
 * written straight back as the stored weather unit.
 */
fun getWeatherUnits(context: Context): ArrayList<Config> {
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.weather_unit_title), type = TYPE_HEADER))
        // These values are the stored weather unit: MATRIC is Celsius and IMPERIAL is Fahrenheit.
        add(Config(icon = R.drawable.ic_celcius, title = context.getString(R.string.weather_unit_celsius), value = MATRIC))
        add(Config(icon = R.drawable.ic_farenheit, title = context.getString(R.string.weather_unit_fahrenheit), value = IMPERIAL))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Two item rows, both marked with the stored premium status. Their values are listed as 8424 then
 * 8423, in that order.
 */
fun getAmbientModes(context: Context): ArrayList<Config> {
    val isPremium = PreferenceHelper.getPremiumStatus(context)
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.ambient_mode_title), type = TYPE_HEADER))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.ambient_mode_full), value = 8424, isPremium = isPremium))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.ambient_mode_minimal), value = 8423, isPremium = isPremium))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Seven item rows with consecutive values 80 to 86 in display order.
 */
fun getInfoList(context: Context): ArrayList<Config> {
    val isPremium = PreferenceHelper.getPremiumStatus(context)
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.info_title), type = TYPE_HEADER))
        // The first three rows (values 80 to 82) pass no isPremium and keep Config's default. The
        // last four (83 to 86) take the stored premium status.
        add(Config(icon = R.drawable.ic_none, title = context.getString(R.string.info_none), value = 80))
        add(Config(icon = R.drawable.ic_battery, title = context.getString(R.string.info_battery), value = 81))
        add(Config(icon = R.drawable.ic_event, title = context.getString(R.string.info_days), value = 82))
        add(Config(icon = R.drawable.ic_ambient, title = context.getString(R.string.info_day_light), value = 83, isPremium = isPremium))
        add(Config(icon = R.drawable.ic_temperature, title = context.getString(R.string.info_temperature), value = 84, isPremium = isPremium))
        add(Config(icon = R.drawable.ic_steps, title = context.getString(R.string.info_steps), value = 85, isPremium = isPremium))
        add(Config(icon = R.drawable.ic_uv, title = context.getString(R.string.info_uv_index), value = 86, isPremium = isPremium))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Builds a two-item summary screen. Each row shows a stored temperature setting as its subtitle
 * and carries a ConfigIds requestCode to open that setting's own list.
 */
fun getTemperatureSettings(context: Context): ArrayList<Config> {
    // Here only MATRIC counts as Celsius and everything else as Fahrenheit, the reverse default of
    // getWeatherSettings; a stored value other than IMPERIAL or MATRIC is labelled differently on
    // the two screens.
    val unitLabel = if (PreferenceHelper.getWeatherUnit(context) == MATRIC) {
        context.getString(R.string.celsius)
    } else {
        context.getString(R.string.fahrenheit)
    }
    // Both subtitles use the stored number, a space and the unit string. For example, a stored
    // center value of 20 with MATRIC stored becomes "20 " followed by the Celsius string. The gap
    // subtitle is formatted the same way.
    val midDegree = "${PreferenceHelper.getTemperatureCenterValue(context)} $unitLabel"
    val gapValue = "${PreferenceHelper.getTemperatureGapValue(context)} $unitLabel"

    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.temperature_title), type = TYPE_HEADER))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.temperature_center_value), subTitle = midDegree, requestCode = ConfigIds.TEMPERATURE_CENTER))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.temperature_gap), subTitle = gapValue, requestCode = ConfigIds.TEMPERATURE_GAP))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Reads the stored unit once and uses it both for the label on every title and for deciding how
 * many rows to offer.
 */
fun getTemperatureCenterValues(context: Context): ArrayList<Config> {
    val unit = PreferenceHelper.getWeatherUnit(context)
    val unitLabel = if (unit == MATRIC) {
        context.getString(R.string.celsius)
    } else {
        context.getString(R.string.fahrenheit)
    }
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.center_value_title), type = TYPE_HEADER))
        // Each title joins a resource string, a space and the unit label. The row's value is the
        // CenterValue constant paired with that title, so the label changes with the unit but the
        // value does not.
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_m50)} $unitLabel", value = CenterValue.v_50))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_m40)} $unitLabel", value = CenterValue.v_40))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_m30)} $unitLabel", value = CenterValue.v_30))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_m20)} $unitLabel", value = CenterValue.v_20))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_m15)} $unitLabel", value = CenterValue.v_15))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_m10)} $unitLabel", value = CenterValue.v_10))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_0)} $unitLabel", value = CenterValue.v0))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_10)} $unitLabel", value = CenterValue.v10))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_15)} $unitLabel", value = CenterValue.v15))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_20)} $unitLabel", value = CenterValue.v20))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_30)} $unitLabel", value = CenterValue.v30))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_40)} $unitLabel", value = CenterValue.v40))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_50)} $unitLabel", value = CenterValue.v50))
        // Higher center values only make sense for Fahrenheit
        if (unit != MATRIC) {
            // With MATRIC stored the list has 13 items (15 rows with both headers); with any other
            // unit it has 21 items (23 rows). A stored center value that appears only in this
            // extra block has no matching row once the unit is MATRIC.
            add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_60)} $unitLabel", value = CenterValue.v60))
            add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_70)} $unitLabel", value = CenterValue.v70))
            add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_80)} $unitLabel", value = CenterValue.v80))
            add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_90)} $unitLabel", value = CenterValue.v90))
            add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_100)} $unitLabel", value = CenterValue.v100))
            add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_110)} $unitLabel", value = CenterValue.v110))
            add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_120)} $unitLabel", value = CenterValue.v120))
            add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.center_value_130)} $unitLabel", value = CenterValue.v130))
        }
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Nine gap rows with values from 10 to 50 in steps of 5. The same rows are offered for either
 * unit, and only the label appended to each title changes.
 */
fun getTemperatureGaps(context: Context): ArrayList<Config> {
    val unitLabel = if (PreferenceHelper.getWeatherUnit(context) == MATRIC) {
        context.getString(R.string.celsius)
    } else {
        context.getString(R.string.fahrenheit)
    }
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.gap_title), type = TYPE_HEADER))
        // Unlike the center values, gap values are plain integers rather than named constants.
        // They are also the same numbers that getTemperatureSettings shows from the stored gap.
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.gap_10)} $unitLabel", value = 10))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.gap_15)} $unitLabel", value = 15))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.gap_20)} $unitLabel", value = 20))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.gap_25)} $unitLabel", value = 25))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.gap_30)} $unitLabel", value = 30))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.gap_35)} $unitLabel", value = 35))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.gap_40)} $unitLabel", value = 40))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.gap_45)} $unitLabel", value = 45))
        add(Config(icon = R.drawable.ic_temperature, title = "${context.getString(R.string.gap_50)} $unitLabel", value = 50))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Three item rows with values 871, 872 and 873, in the order Saturday, Sunday, Monday.
 */
fun getWeekStartSettings(context: Context): ArrayList<Config> {
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.week_start_day_title), type = TYPE_HEADER))
        add(Config(icon = R.drawable.ic_event, title = context.getString(R.string.week_start_day_saturday), value = 871))
        add(Config(icon = R.drawable.ic_event, title = context.getString(R.string.week_start_day_sunday), value = 872))
        add(Config(icon = R.drawable.ic_event, title = context.getString(R.string.week_start_day_monday), value = 873))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * The background row's subtitle names the currently stored background.
 */
fun getColorOptions(context: Context): ArrayList<Config> {
    // getBackgroundById falls back to a black row when the stored id matches nothing, so currentBg
    // always has a title to show.
    val currentBg = getBackgroundById(context, PreferenceHelper.getBackgroundThemeId(context))
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.colors), type = TYPE_HEADER))
        // The two item values 7541 and 7542 are distinct within this list. They are also distinct
        // from the 7543 and 7544 used by getColorSubmenus.
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.backgrounds), subTitle = currentBg.title, value = 7541))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.elements), value = 7542))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Two item rows, solid then gradient, with values 7543 and 7544 between the usual headers.
 */
fun getColorSubmenus(context: Context): ArrayList<Config> {
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.colors), type = TYPE_HEADER))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.solid_color), value = 7543))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.gradient_color), value = 7544))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Shows one row per colourable element, each with the name of its current colour theme as
 * subtitle.
 */
fun getElementsOptions(context: Context): ArrayList<Config> {
    val isPremium = PreferenceHelper.getPremiumStatus(context)
    // Each of these six lookups rebuilds both the solid and the gradient lists, so one call to
    // this function builds twelve colour lists before its own. Each lookup also reads the premium
    // status again.
    val currentAllColors = getThemeByID(context, PreferenceHelper.getAllColorThemeId(context))
    val currentHourColors = getThemeByID(context, PreferenceHelper.getHourColorThemeId(context))
    val currentMinuteColors = getThemeByID(context, PreferenceHelper.getMinuteColorThemeId(context))
    val currentSecondColors = getThemeByID(context, PreferenceHelper.getSecondColorThemeId(context))
    val currentTopGaugeColors = getThemeByID(context, PreferenceHelper.getTopGaugeColorThemeId(context))
    val currentBottomGaugeColors = getThemeByID(context, PreferenceHelper.getBottomGaugeColorThemeId(context))
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.elements), type = TYPE_HEADER))
        // The row for all elements passes no isPremium and keeps Config's default. The other five
        // rows carry the stored premium status. Item values are 6541, 6542 and 6544 to 6547.
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.all), subTitle = currentAllColors.title, value = 6541))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.hour), subTitle = currentHourColors.title, value = 6542, isPremium = isPremium))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.minute), subTitle = currentMinuteColors.title, value = 6544, isPremium = isPremium))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.second), subTitle = currentSecondColors.title, value = 6545, isPremium = isPremium))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.top_gauge), subTitle = currentTopGaugeColors.title, value = 6546, isPremium = isPremium))
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.bottom_gauge), subTitle = currentBottomGaugeColors.title, value = 6547, isPremium = isPremium))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Builds the background list that getBackgroundById also searches.
 */
fun getBackgroundOptions(context: Context): ArrayList<Config> {
    val isPremium = PreferenceHelper.getPremiumStatus(context)
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.backgrounds), type = TYPE_HEADER))
        // The colour and drawable resources are assigned as properties inside apply after
        // construction, not passed to the constructor. Each background row therefore sets
        // backgroundConfig together with its gauge, shadow, info and date colours and its dial and
        // time drawables in the same block.
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.black), value = 954, isPremium = true).apply {
            backgroundConfig = true
            gaugeBg = R.color.bg_black_gauge_bg
            shadowColor = R.color.bg_black_shadow
            info = R.color.bg_black_info
            dateColor = R.color.bg_black_date
            dialBg = R.drawable.black_background
            timeBg = R.drawable.black_time
        })
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.dark_grey), value = 955, isPremium = isPremium).apply {
            backgroundConfig = true
            gaugeBg = R.color.bg_dark_grey_gauge_bg
            shadowColor = R.color.bg_dark_grey_shadow
            info = R.color.bg_dark_grey_info
            dateColor = R.color.bg_dark_grey_date
            dialBg = R.drawable.dgrey_background
            timeBg = R.drawable.dgrey_time
        })
        add(Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.flat_black), value = 960, isPremium = isPremium).apply {
            backgroundConfig = true
            gaugeBg = R.color.bg_flat_black_gauge_bg
            shadowColor = R.color.bg_flat_black_shadow
            info = R.color.bg_flat_black_info
            dateColor = R.color.bg_flat_black_date
            dialBg = R.drawable.flat_black_background
            timeBg = R.drawable.flat_black_time
        })
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Fourteen colour rows, each with colorConfig set and a single colour resource, with the value
 * taken from ColorThemes.
 */
fun getSolidColors(context: Context): ArrayList<Config> {
    val isPremium = PreferenceHelper.getPremiumStatus(context)
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.colors), type = TYPE_HEADER))
        add(Config(title = context.getString(R.string.milano_red), value = ColorThemes.milanoRed, isPremium = isPremium, colorConfig = true, color = R.color.milano_red))
        add(Config(title = context.getString(R.string.lava_orange), value = ColorThemes.lavaOrange, isPremium = isPremium, colorConfig = true, color = R.color.lava_orange))
        // Five rows omit isPremium and take Config's default: belvavio yellow, belvavio green,
        // belvavio blue, white and universal grey. The other nine carry the stored premium status.
        add(Config(title = context.getString(R.string.belvavio_yellow), value = ColorThemes.belvavioYellow, colorConfig = true, color = R.color.belvavio_yellow))
        add(Config(title = context.getString(R.string.dark_olive_green), value = ColorThemes.darkOliveGreen, isPremium = isPremium, colorConfig = true, color = R.color.dark_olive_green))
        add(Config(title = context.getString(R.string.belvavio_green), value = ColorThemes.belvavioGreen, colorConfig = true, color = R.color.belvavio_green))
        add(Config(title = context.getString(R.string.spring_green), value = ColorThemes.springGreen, isPremium = isPremium, colorConfig = true, color = R.color.spring_green))
        add(Config(title = context.getString(R.string.beach_blue), value = ColorThemes.beachBlue, isPremium = isPremium, colorConfig = true, color = R.color.beach_blue))
        add(Config(title = context.getString(R.string.belvavio_blue), value = ColorThemes.belvavioBlue, colorConfig = true, color = R.color.belvavio_blue))
        add(Config(title = context.getString(R.string.dark_blue), value = ColorThemes.darkBlue, isPremium = isPremium, colorConfig = true, color = R.color.dark_blue))
        add(Config(title = context.getString(R.string.ultra_violet), value = ColorThemes.ultraViolet, isPremium = isPremium, colorConfig = true, color = R.color.ultra_violet))
        add(Config(title = context.getString(R.string.magenta), value = ColorThemes.magenta, isPremium = isPremium, colorConfig = true, color = R.color.magenta))
        add(Config(title = context.getString(R.string.thistle), value = ColorThemes.thistle, isPremium = isPremium, colorConfig = true, color = R.color.thistle))
        add(Config(title = context.getString(R.string.white), value = ColorThemes.white, colorConfig = true, color = R.color.white))
        add(Config(title = context.getString(R.string.universal_grey), value = ColorThemes.universalGrey, colorConfig = true, color = R.color.universal_grey))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Twelve gradient rows, each with colorConfig and gradient set, two colour resources in color and
 * secondColor, and the stored premium status. getThemeByID searches this list after the solid one.
 */
fun getGradientColors(context: Context): ArrayList<Config> {
    val isPremium = PreferenceHelper.getPremiumStatus(context)
    return arrayListOf<Config>().apply {
        add(Config(NO_ID, title = context.getString(R.string.colors), type = TYPE_HEADER))
        add(Config(title = context.getString(R.string.gradient_milano_red), value = ColorThemes.gradientMilanoRed, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.milano_red, secondColor =  R.color.gradient_milano_red))
        add(Config(title = context.getString(R.string.gradient_lava_orange), value = ColorThemes.gradientLavaOrange, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.lava_orange, secondColor = R.color.gradient_lava_orange))
        add(Config(title = context.getString(R.string.gradient_belvavio_yellow), value = ColorThemes.gradientBelvavioYellow, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.belvavio_yellow, secondColor = R.color.gradient_belvavio_yellow))
        add(Config(title = context.getString(R.string.gradient_dark_olive_green), value = ColorThemes.gradientDarkOliveGreen, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.gradient_dark_olive_green, secondColor = R.color.dark_olive_green))
        add(Config(title = context.getString(R.string.gradient_belvavio_green), value = ColorThemes.gradientBelvavioGreen, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.belvavio_green, secondColor = R.color.gradient_belvavio_green))
        add(Config(title = context.getString(R.string.gradient_spring_green), value = ColorThemes.gradientSpringGreen, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.spring_green, secondColor = R.color.gradient_spring_green))
        add(Config(title = context.getString(R.string.gradient_beach_blue), value = ColorThemes.gradientBeachBlue, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.beach_blue, secondColor = R.color.gradient_beach_blue))
        add(Config(title = context.getString(R.string.gradient_belvavio_blue), value = ColorThemes.gradientBelvavioBlue, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.belvavio_blue, secondColor = R.color.gradient_belvavio_blue))
        add(Config(title = context.getString(R.string.gradient_dark_blue), value = ColorThemes.gradientDarkBlue, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.dark_blue, secondColor = R.color.gradient_dark_blue))
        add(Config(title = context.getString(R.string.gradient_ultra_violet), value = ColorThemes.gradientUltraViolet, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.gradient_ultra_violet, secondColor = R.color.ultra_violet))
        add(Config(title = context.getString(R.string.gradient_magenta), value = ColorThemes.gradientMagenta, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.magenta, secondColor = R.color.gradient_magenta))
        add(Config(title = context.getString(R.string.gradient_thistle), value = ColorThemes.gradientThistle, isPremium = isPremium, colorConfig = true, gradient = true, color = R.color.thistle, secondColor = R.color.gradient_thistle))
        add(Config(NO_ID, title = "", type = TYPE_HEADER))
    }
}

/**
 * Resolves a stored theme id to its row by building both colour lists and matching on value.
 * getElementsOptions uses the result only for its title.
 */
fun getThemeByID(context: Context, themeId: Int): Config {
    // Fallback returned when no row matches. Its title is the white string, while its value and
    // colour are universal grey.
    val defaultTheme = Config(title = context.getString(R.string.white), value = ColorThemes.universalGrey, color = R.color.universal_grey)
    // The combined list holds the solid rows before the gradient rows and also includes the header
    // rows from both lists.
    val all = arrayListOf<Config>().apply {
        addAll(getSolidColors(context))
        addAll(getGradientColors(context))
    }
    all.let { allConfigs ->
        val filtered = allConfigs.filter { themeId == it.value }
        // Because let is inline, this return is non-local and exits getThemeByID directly, which
        // is why the function needs no return after the block.
        return if (filtered.isNotEmpty()) filtered[0] else defaultTheme
    }
}

/**
 * Resolves a stored background id by rebuilding getBackgroundOptions and matching on value.
 */
fun getBackgroundById(context: Context, bgId: Int): Config {
    // The fallback copies the black row's value 954, title, backgroundConfig flag and four colour
    // resources. getColorOptions therefore shows the black title when the stored id is unknown.
    val defaultBg = Config(icon = R.drawable.ic_access_time, title = context.getString(R.string.black), value = 954).apply {
        backgroundConfig = true
        gaugeBg = R.color.bg_black_gauge_bg
        shadowColor = R.color.bg_black_shadow
        info = R.color.bg_black_info
        dateColor = R.color.bg_black_date
    }
    getBackgroundOptions(context).let { bgs ->
        val filtered = bgs.filter { bgId == it.value }
        return if (filtered.isNotEmpty()) filtered[0] else defaultBg
    }
}
