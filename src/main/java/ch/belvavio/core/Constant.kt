/*
 * Top-level integer constants for second counts, 12- or 24-hour clock formats and unit codes.
 */
package ch.belvavio.core

const val TIME_15_SEC = 15
const val TIME_10_SEC = 10
const val TIME_5_SEC = 5
const val TIME_30_SEC = 30
const val TIME_60_SEC = 60
const val TIME_20_SEC = 20

const val TIME_FORMAT_12H = 12
const val TIME_FORMAT_24H = 24
const val IMPERIAL = 70
const val MATRIC = 71
