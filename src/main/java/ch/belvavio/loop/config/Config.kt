/*
 * Holds one configuration entry: what it shows, its view type and id, and optional color, gradient
 * and background values.
 */
package ch.belvavio.loop.config

import ch.belvavio.loop.R

/**
 * Some parameters default to an earlier one: subtitle, type, id and primaryColor copy subTitle,
 * viewType, requestCode and color, so Config(title = "A", color = 5) gets primaryColor 5.
 */
data class Config (
    val bgColor: Int = R.color.app_color_primary_light,
    val icon: Int=0,
    val imageTint: Int=R.color.bg,
    val title: String,
    val subTitle: String?=null,
    var subtitle: String?=subTitle,
    val isPremium: Boolean = true,
    val viewType: Int = TYPE_ITEM,
    internal val type : Int = viewType,
    val value: Int = -1,
    val requestCode: Int = -1,
    val id: Int = requestCode,
    var colorConfig: Boolean = false,
    val color: Int = -1,

    var gradient: Boolean = false,
    var primaryColor: Int = color,
    var secondColor: Int = -1,

    var backgroundConfig: Boolean = false,
    var gaugeBg: Int = -1,
    var shadowColor: Int = -1,
    var info: Int = -1,
    var dateColor: Int = -1,
    var dialBg: Int = -1,
    var timeBg: Int = -1,
) {
    /**
     * These getters return the matching fields; for example, enabled follows isPremium.
     */
    val imageId get() = icon
    val enabled get() = isPremium
    val isThemeConfig get() = colorConfig
    val hasGradient get() = gradient
    val secondaryColor get() = secondColor
}
