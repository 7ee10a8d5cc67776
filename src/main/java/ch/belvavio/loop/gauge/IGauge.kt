/*
 * Declares what a ring gauge exposes: a fixed center and scale, arc angles, a value range,
 * styling, and three calls that draw onto a Canvas.
 */
package ch.belvavio.loop.gauge

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Shader
import android.graphics.Typeface

interface IGauge {

     val centerX: Float
     val centerY: Float
     val scaleFactor: Float

     val gaugeStartAngle: Float

     val gaugeEndAngle: Float

     var gaugeMaxVale: Int
     var gaugeCurrentValue: Float
     val gaugeCurrentAngle: Float

     val radius: Float

     var typeFace: Typeface

     var txtSize: Float

     val textScale: Float

     var shadowColor: Int
     val textColor: Int

     val gaugeBackgroundShader: Shader?

     val backgroundColor: Int

     val gaugeForegroundShader: Shader?

     val gaugeColor: Int

     val gaugeWidth: Float

     val hasShadow: Boolean

     /**
      * The defaults let callers redraw with the stored value, clockwise and without a bitmap;
      * Gauge treats any negative currentValue as keeping the current one.
      */
     fun drawGauge(canvas: Canvas,currentValue: Float = -1f,clockwise:Boolean = true,bg: Bitmap? = null)

     /**
      * borderColor defaults to black, which Gauge draws with a wider glow and a thinner foreground
      * inset.
      */
     fun drawCurrentValueBorder(canvas: Canvas,isBottom:Boolean ,borderColor: Int? = Color.BLACK)

     fun drawText(canvas: Canvas,text: String, horizontalOffset: Float = 0f,verticalOffset: Float = 0f,isDigit: Boolean = true)
}
