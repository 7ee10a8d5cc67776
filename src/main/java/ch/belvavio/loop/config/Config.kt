package ch.belvavio.loop.config

import ch.belvavio.loop.R

/**
 * Fields left at -1 mean unset; primaryColor defaults to color, so it is also -1 unless color or
 * primaryColor is passed. Only title has no default.
 */
data class Config (
    val bgColor: Int = R.color.app_color_primary_light,
    val imageId: Int=0,
    val imageTint: Int=R.color.bg,
    val title: String,
    var subtitle: String?=null,
    val enabled: Boolean = true,
    internal val type : Int = 23,
    val value: Int = -1,
    val id: Int = -1,
    var isThemeConfig: Boolean = false,
    val color: Int = -1,

    var hasGradient: Boolean = false,
    var primaryColor: Int = color,
    var secondaryColor: Int = -1,

    var isBackgroundConfig: Boolean = false,
    var gaugeBg: Int = -1,
    var shadowColor: Int = -1,
    var info: Int = -1,
    var dateColor: Int = -1,
    var dialBg: Int = -1,
    var timeBg: Int = -1,
)
