/*
 * Contract for gauges that draw themselves and follow ambient-mode changes.
 */
package ch.belvavio.loop.painter.component

import android.graphics.Canvas

interface InfoGauge {

    fun drawInfo(canvas: Canvas)

    fun updateAmbient(ambient: Boolean)

}
