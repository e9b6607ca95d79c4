/*
 * Draws a round pad with a knob and turns touches on it into PTZ turn speeds. A drag places the
 * knob and reports the speeds twice, to the listener and as a Turn event on the events pipe;
 * either one may be unset. Releasing or cancelling reports onRelease and a Stop event and animates
 * the knob back to the centre. The knob position is kept in speed units (stickX, stickY) and
 * converted to pixels only when drawing. updateViewPosition and dismissStick let other code move
 * the knob without sending events.
 */
package dssl.client.video.v2.videoview.ptz

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import dssl.client.R
import io.reactivex.subjects.Subject
import kotlin.math.min
import kotlin.math.sqrt

/**
 * A round pad with a knob: dragging the knob turns the camera at a speed of up to 10 at the pad's
 * edge (a positive y is upward), releasing it stops the camera.
 */
class PtzJoystickView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Callback form of the same drag and release that also go to the events pipe; a drag reaches
     * both if both are set.
     */
    interface JoystickListener {
        fun onDrag(speedX: Float, speedY: Float)
        fun onRelease()
    }

    private var listener: JoystickListener? = null
    /**
     * Receives one Turn event for every down or move event, so a drag produces a stream of them,
     * then one Stop.
     */
    private var eventsPipe: Subject<PtzEvent>? = null
    /**
     * Knob offset in speed units, from -10 to 10 on each axis, with positive y upward; onDraw
     * converts it to pixels.
     */
    private var stickX = 0f
    private var stickY = 0f
    /**
     * Kept so that a new placement or a new dismiss can cancel a glide that is still running,
     * which would otherwise keep moving the knob.
     */
    private var dismissAnimation: ValueAnimator? = null

    private val padPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.ptz_joystick_pad)
    }
    private val stickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.ptz_joystick_stick)
    }

    /**
     * Half the shorter side, so the pad stays a circle in a non-square view; it is zero before
     * layout.
     */
    private val padRadius get() = min(width, height) / 2f

    fun setListener(listener: JoystickListener) {
        this.listener = listener
    }

    fun setEventsPipe(eventsPipe: Subject<PtzEvent>) {
        this.eventsPipe = eventsPipe
    }

    /** Shows the knob where a drag at these speeds puts it, without sending anything. */
    fun updateViewPosition(speedX: Float, speedY: Float) {
        // Without this cancel, a running glide's next frame would move the knob away from the
        // position set here.
        dismissAnimation?.cancel()
        placeStick(speedX, speedY)
    }

    /** Lets the knob glide back to the centre from where these speeds put it. */
    fun dismissStick(speedX: Float, speedY: Float) {
        dismissAnimation?.cancel()
        dismissAnimation = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = DISMISS_DURATION
            // The animated factor falls from 1 to 0 over 200 ms, so the knob moves in a straight
            // line from the given speeds to the centre.
            addUpdateListener { placeStick(speedX * it.animatedValue as Float, speedY * it.animatedValue as Float) }
            start()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val radius = padRadius
        // A view with no size has no pad, and returning false leaves the gesture to other views.
        if (radius <= 0f) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                var dx = event.x - width / 2f
                // Screen y grows downward, so it is subtracted the other way to make a touch above
                // the centre positive.
                var dy = height / 2f - event.y
                val length = sqrt(dx * dx + dy * dy)
                // A touch outside the pad is pulled onto its edge along the same direction. For
                // example, on a 200×200 view, a touch at (180, 20) gives dx = dy = 80 and a length
                // of about 113, which is scaled to about 70.7 each.
                if (length > radius) {
                    dx = dx * radius / length
                    dy = dy * radius / length
                }
                // The edge of the pad maps to 10, so the 70.7-pixel offsets above give speeds of
                // about 7.07 on each axis.
                val speedX = dx / radius * SPEED_MAX
                val speedY = dy / radius * SPEED_MAX
                updateViewPosition(speedX, speedY)
                listener?.onDrag(speedX, speedY)
                eventsPipe?.onNext(PtzEvent.Turn(speedX, speedY))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The glide starts from the knob's current position rather than from the last
                // touch, which may lie outside the pad.
                dismissStick(stickX, stickY)
                listener?.onRelease()
                eventsPipe?.onNext(PtzEvent.Stop)
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view, including the
        // release that sends Stop.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val radius = padRadius
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawCircle(cx, cy, radius, padPaint)
        // The knob's radius is a third of the pad's, and its y offset is subtracted because upward
        // speeds are positive.
        canvas.drawCircle(cx + stickX / SPEED_MAX * radius, cy - stickY / SPEED_MAX * radius, radius / 3f, stickPaint)
    }

    private fun placeStick(speedX: Float, speedY: Float) {
        val length = sqrt(speedX * speedX + speedY * speedY)
        // Clamps only the length of the vector, so a diagonal of (10, 10) becomes about (7.07,
        // 7.07) and keeps its direction; touch input is already clamped, so this matters for
        // external callers.
        val scale = if (length > SPEED_MAX) SPEED_MAX / length else 1f
        stickX = speedX * scale
        stickY = speedY * scale
        invalidate()
    }

    companion object {
        private const val SPEED_MAX = 10f
        private const val DISMISS_DURATION = 200L
    }
}
