package ch.belvavio.loop.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image on a filled circle of the circle colour, the circle as wide as the smaller side.
 */
class CircledImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * The circle is black until setCircleColor is called, the Paint default.
     */
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    fun setCircleColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }

    fun setImageTint(color: Int) {
        // Tints only the image; the circle keeps its own colour.
        setColorFilter(color)
    }

    override fun onDraw(canvas: Canvas) {
        // Drawn before super.onDraw so the image lies on top of the circle.
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, circlePaint)
        super.onDraw(canvas)
    }
}
