package dssl.client.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import dssl.client.R
import kotlin.math.min

/**
 * The touch area of the PTZ overlay. It draws the zoom circle, whose radius runs from 1 to 10
 * (10 fills the shorter side).
 */
class PtzZoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var circleRadius = 1f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density * 2
        color = ContextCompat.getColor(context, R.color.ptz_zoom_circle)
    }

    fun changeCircleRadius(radius: Float) {
        circleRadius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, circleRadius / RADIUS_MAX * min(width, height) / 2f, paint)
    }

    companion object {
        private const val RADIUS_MAX = 10f
    }
}
