/*
 * Inflates a PTZ control layout and turns touches on it into PtzEvent values, all pushed through
 * one PublishSubject that callers read with getEvents. A one-finger drag on the zoom view becomes
 * Turn events whose speed grows with drag distance; the same drag moves the joystick's stick and
 * lights one of eight direction arrows. A two-finger pinch becomes Zoom events and resizes the
 * zoom circle. The zoom, focus and iris buttons send their event on press and Stop on release, and
 * the preset buttons send GoToPreset on click and SavePreset on long click. attachJoystick must be
 * called to give the joystick this view as its listener and the same subject.
 */
package dssl.client.video.v2.videoview.ptz

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import dssl.client.R
import dssl.client.util.Utils
import dssl.client.widgets.PtzZoomView
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

@SuppressLint("ClickableViewAccessibility")
class PtzView(context: Context) : FrameLayout(context), PtzJoystickView.JoystickListener {

    /**
     * Every listener in this class writes to this one subject. A PublishSubject passes on only the
     * events emitted after a subscription, so touches made before anyone subscribes are lost.
     */
    private val eventsPipe = PublishSubject.create<PtzEvent>()
    private val ptzPresetListener = PtzPresetListener()

    /**
     * Preset numbers start at 1: the button at index 0 maps to preset 1 and the button at index 8
     * maps to preset 9.
     */
    private val presetButtons = listOf(
        R.id.ptz_preset_1_button,
        R.id.ptz_preset_2_button,
        R.id.ptz_preset_3_button,
        R.id.ptz_preset_4_button,
        R.id.ptz_preset_5_button,
        R.id.ptz_preset_6_button,
        R.id.ptz_preset_7_button,
        R.id.ptz_preset_8_button,
        R.id.ptz_preset_9_button
    ).mapIndexed { index, buttonId -> PresetButton(buttonId, index + 1) }

    // The layout has to be inflated before the arrow views are looked up
    init {
        View.inflate(context, R.layout.rtsp_video_ptz, this)
    }

    /**
     * The map is keyed by arrow view id, so setArrowVisible can pick an arrow by comparing its
     * keys against the id it is given.
     */
    private val arrowViews = hashMapOf(
        R.id.ptz_arrow_top to PtzArrow(findViewById(R.id.ptz_arrow_top)),
        R.id.ptz_arrow_top_left to PtzArrow(findViewById(R.id.ptz_arrow_top_left)),
        R.id.ptz_arrow_top_right to PtzArrow(findViewById(R.id.ptz_arrow_top_right)),
        R.id.ptz_arrow_left to PtzArrow(findViewById(R.id.ptz_arrow_left)),
        R.id.ptz_arrow_right to PtzArrow(findViewById(R.id.ptz_arrow_right)),
        R.id.ptz_arrow_bottom to PtzArrow(findViewById(R.id.ptz_arrow_bottom)),
        R.id.ptz_arrow_bottom_left to PtzArrow(findViewById(R.id.ptz_arrow_bottom_left)),
        R.id.ptz_arrow_bottom_right to PtzArrow(findViewById(R.id.ptz_arrow_bottom_right))
    )

    init {
        // One PtzPresetListener instance serves all nine buttons and finds the preset from the id
        // of the view that was clicked.
        presetButtons.forEach { presetButton ->
            findViewById<AppCompatButton>(presetButton.buttonId).setOnClickListener(ptzPresetListener)
            findViewById<AppCompatButton>(presetButton.buttonId).setOnLongClickListener(ptzPresetListener)
        }

        // Only touches on the zoom view drive panning and pinching; the joystick's position is
        // pushed to it from this listener.
        findViewById<PtzZoomView>(R.id.ptz_zoom_view).setOnTouchListener(PtzViewOnTouchListener())

        // Each button carries a fixed event, which its listener sends on press, followed by Stop
        // on release.
        findViewById<AppCompatButton>(R.id.ptz_zoom_plus_button).setOnTouchListener(
            PtzParametersOnTouchListener(PtzEvent.Zoom(true))
        )
        findViewById<AppCompatButton>(R.id.ptz_zoom_minus_button).setOnTouchListener(
            PtzParametersOnTouchListener(PtzEvent.Zoom(false))
        )

        findViewById<AppCompatButton>(R.id.ptz_focus_plus_button).setOnTouchListener(
            PtzParametersOnTouchListener(PtzEvent.Focus(true))
        )
        findViewById<AppCompatButton>(R.id.ptz_focus_minus_button).setOnTouchListener(
            PtzParametersOnTouchListener(PtzEvent.Focus(false))
        )

        findViewById<AppCompatButton>(R.id.ptz_iris_plus_button).setOnTouchListener(
            PtzParametersOnTouchListener(PtzEvent.Iris(true))
        )
        findViewById<AppCompatButton>(R.id.ptz_iris_minus_button).setOnTouchListener(
            PtzParametersOnTouchListener(PtzEvent.Iris(false))
        )
    }

    /**
     * Until this runs, the joystick neither reports drags through onDrag/onRelease nor publishes
     * into the shared subject.
     */
    fun attachJoystick() {
        with(findViewById<PtzJoystickView>(R.id.ptz_joystick)) {
            setListener(this@PtzView)
            setEventsPipe(eventsPipe)
        }
    }

    /**
     * observeOn moves delivery to subscribers onto computation threads; onNext is still called on
     * the thread that runs the touch callbacks.
     */
    fun getEvents(): Observable<PtzEvent> {
        return eventsPipe.observeOn(Schedulers.computation())
    }

    override fun onDrag(speedX: Float, speedY: Float) {
        updateArrowViews(speedX, speedY)
    }

    override fun onRelease() {
        hideArrows()
    }

    /**
     * Shows the arrow whose key matches and hides the other seven; an id that isn't in the map
     * hides all eight.
     */
    private fun setArrowVisible(viewId: Int) {
        arrowViews.forEach {
            if (it.key == viewId) {
                it.value.setVisibility(true)
            } else {
                it.value.setVisibility(false)
            }
        }
    }

    private fun hideArrows() {
        for (entry in arrowViews.entries) {
            entry.value.setVisibility(false)
        }
    }

    /**
     * True while both axes are inside the dead zone, which means no direction has been chosen yet.
     */
    private fun isMovementStartedSpeed(x: Float, y: Float): Boolean {
        return isSpeedCloseToZero(x) && isSpeedCloseToZero(y)
    }

    private fun updateArrowViews(touchX: Float, touchY: Float) {
        // The checks run in order. A near-zero axis is tested before any sign check, so (0.3, 2)
        // lights top rather than top right. A point such as (0.2, 0.1) returns early and leaves
        // the current arrow as it is.
        when {
            isMovementStartedSpeed(touchX, touchY) -> return
            isSpeedCloseToZero(touchX) && touchY > 0f -> setArrowVisible(R.id.ptz_arrow_top)
            // The diagonal arrows need both components past the dead zone.
            touchX < 0f && touchY > 0f -> setArrowVisible(R.id.ptz_arrow_top_left)
            touchX > 0f && touchY > 0f -> setArrowVisible(R.id.ptz_arrow_top_right)
            touchX < 0f && isSpeedCloseToZero(touchY) -> setArrowVisible(R.id.ptz_arrow_left)
            touchX > 0f && isSpeedCloseToZero(touchY) -> setArrowVisible(R.id.ptz_arrow_right)
            isSpeedCloseToZero(touchX) && touchY < 0f -> setArrowVisible(R.id.ptz_arrow_bottom)
            touchX < 0f && touchY < 0f -> setArrowVisible(R.id.ptz_arrow_bottom_left)
            touchX > 0f && touchY < 0f -> setArrowVisible(R.id.ptz_arrow_bottom_right)
        }
    }
    /**
     * The dead zone is the open interval (-0.5, 0.5), so a value of exactly 0.5 counts as
     * movement.
     */
    private fun isSpeedCloseToZero(speed: Float): Boolean {
        return speed > -0.5f && speed < 0.5f
    }

    /**
     * distance holds the last pinch spread, lastZoomRadius the last circle radius, and inOutZoom
     * the pinch sign set on the first move. isZoomed blocks pan moves after a second finger lands,
     * until the next ACTION_DOWN.
     */
    private inner class PtzViewOnTouchListener : View.OnTouchListener {

        private var distance = 0f
        private var lastZoomRadius = 0f
        private var inOutZoom = 0
        private var isZoomed = false

        private var dragStartedX = 0f
        private var dragStartedY = 0f

        /**
         * apply runs the block and then returns its receiver, so this always returns true and the
         * zoom view keeps receiving the whole gesture.
         */
        override fun onTouch(v: View, event: MotionEvent) = true.apply {
            when {
                event.pointerCount == 1 -> processSingleTouch(event)
                else -> processMultiTouch(event)
            }
            v.performClick()
        }

        private fun processSingleTouch(event: MotionEvent) {
            val ptrX = event.x
            val ptrY = event.y

            // Works out to 10 * offset / min(width, height). For example, a 200 px drag on a
            // 400x800 view gives 5. Nothing clamps the result, so a drag longer than half the
            // shorter side gives more than 10.
            fun speedFrom(eventCoordinate: Float, dragStartedCoordinate: Float): Float {
                val speedMax = 10f
                return 2.0f * (eventCoordinate - dragStartedCoordinate) / min(width, height) * 0.5f * speedMax
            }

            when (event.action) {
                // lastZoomRadius is reset to 0 here. The final offset goes to the joystick's
                // dismissStick, then the arrows are hidden and Stop is sent.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                    lastZoomRadius = 0f

                    val speedX = speedFrom(ptrX, dragStartedX)
                    // Screen y grows downward, so the sign is flipped to make an upward drag a
                    // positive speed, which lights the top arrows.
                    val speedY = -speedFrom(ptrY, dragStartedY)

                    findViewById<PtzJoystickView>(R.id.ptz_joystick)
                        .dismissStick(speedX, speedY)
                    hideArrows()

                    eventsPipe.onNext(PtzEvent.Stop)
                }
                MotionEvent.ACTION_DOWN -> {

                    // Speeds are measured from the point where the finger landed, not from the
                    // center of the view.
                    dragStartedX = ptrX
                    dragStartedY = ptrY
                    isZoomed = false

                    // This Stop is sent before any Turn of the new gesture.
                    eventsPipe.onNext(PtzEvent.Stop)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Once a pinch has happened in this gesture, one-finger moves are ignored
                    // until the next ACTION_DOWN clears isZoomed.
                    if (!isZoomed) {
                        val speedX = speedFrom(ptrX, dragStartedX)
                        val speedY = -speedFrom(ptrY, dragStartedY)
                        updateArrowViews(speedX, speedY)
                        findViewById<PtzJoystickView>(R.id.ptz_joystick)
                            .updateViewPosition(speedX, speedY)

                        // A Turn is sent on every move, including moves that are still inside the
                        // dead zone.
                        eventsPipe.onNext(PtzEvent.Turn(speedX, speedY))

                    }
                }
            }
        }

        /**
         * The center is the average of all pointer positions, and Utils.variance measures the
         * spread of the pointers around it.
         */
        private fun processMultiTouch(event: MotionEvent) {
            val action = event.action
            val pointerCount = event.pointerCount
            var centerX = 0f
            var centerY = 0f
            for (i in 0 until pointerCount) {
                centerX += event.getX(i)
                centerY += event.getY(i)
            }
            centerX /= pointerCount.toFloat()
            centerY /= pointerCount.toFloat()

            val width = width.toFloat()
            val height = height.toFloat()
            // The view's diagonal; for example, a 300x400 view gives 500.
            val diagonal = sqrt(width.toDouble().pow(2.0).toFloat() + height.toDouble().pow(2.0).toFloat())
            val babaichQuadraticMaxVal = 0.5f

            // ACTION_MASK removes the pointer-index bits that POINTER_DOWN and POINTER_UP carry,
            // so these cases can match.
            when (action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_POINTER_DOWN -> {
                    // Sets the baseline spread and sends Stop before any Zoom events of the pinch.
                    distance = Utils.variance(event, pointerCount, centerX, centerY)
                    inOutZoom = 0
                    isZoomed = true
                    eventsPipe.onNext(PtzEvent.Stop)
                }
                MotionEvent.ACTION_MOVE -> {
                    val newDistance = Utils.variance(event, pointerCount, centerX, centerY)
                    // The sign is set only once per pinch, on the first move after the second
                    // finger lands.
                    if (inOutZoom == 0) {
                        inOutZoom = if (newDistance - distance > 0) 1 else -1
                    }
                    val speedMax = 10f
                    // The radius is spread / (diagonal * 0.5) * 10. For example, a spread of 125
                    // with a 500 diagonal gives 125 / 250 * 10 = 5.
                    val currentZoomRadius = abs(inOutZoom * newDistance / (diagonal * babaichQuadraticMaxVal) * speedMax)
                    // Each Zoom's direction comes from comparing this radius with the previous
                    // one. lastZoomRadius is reset only on single-touch release, so the first move
                    // of a pinch compares against 0 and, for any non-zero radius, reports an
                    // increase.
                    val isIncreasing = lastZoomRadius < currentZoomRadius
                    // The circle is never drawn with a radius below 1.
                    findViewById<PtzZoomView>(R.id.ptz_zoom_view).changeCircleRadius(max(currentZoomRadius, 1f))
                    eventsPipe.onNext(PtzEvent.Zoom(isIncreasing))
                    lastZoomRadius = currentZoomRadius
                    distance = newDistance
                }
                // The center and spread are recomputed without the lifted pointer, which
                // actionIndex identifies, so the next move is compared against the fingers still
                // down.
                MotionEvent.ACTION_POINTER_UP -> {
                    var newCenterX = 0f
                    var newCenterY = 0f
                    val pointerCountAfterUp = pointerCount - 1
                    for (i in 0 until pointerCount) {
                        if (i == event.actionIndex) continue
                        newCenterX += event.getX(i)
                        newCenterY += event.getY(i)
                    }
                    newCenterX /= pointerCountAfterUp.toFloat()
                    newCenterY /= pointerCountAfterUp.toFloat()
                    distance = Utils.variance(event, pointerCountAfterUp, newCenterX, newCenterY)
                    eventsPipe.onNext(PtzEvent.Stop)
                }
            }
        }
    }

    /**
     * Sends its event once on press and Stop on release or cancel. Returning false lets the
     * button's own touch handling still run.
     */
    inner class PtzParametersOnTouchListener(val ptzEvent: PtzEvent) : View.OnTouchListener {

        /**
         * Holds the last animation this listener started, so it can be cancelled when the finger
         * lifts.
         */
        var zoomAnimation: ValueAnimator? = null

        override fun onTouch(view: View, event: MotionEvent): Boolean {

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (ptzEvent is PtzEvent.Zoom) {
                        startPtzZoomAnimation(ptzEvent.isIncreasing)
                    }
                    eventsPipe.onNext(ptzEvent)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (ptzEvent is PtzEvent.Zoom) {
                        zoomAnimation?.cancel()
                    }
                    eventsPipe.onNext(PtzEvent.Stop)
                }
            }
            view.performClick()
            return false
        }

        /**
         * Animates the zoom circle's radius from 1 to 7 when zooming in, or from 7 to 1 when
         * zooming out, over ZOOM_ANIMATION_DURATION. setFloatValues replaces the values given to
         * ofFloat.
         */
        private fun startPtzZoomAnimation(isIncreasing: Boolean) {
            with(ValueAnimator.ofFloat(1f, 7f)) {
                duration = ZOOM_ANIMATION_DURATION
                if (isIncreasing) {
                    setFloatValues(1f, 7f)
                } else {
                    setFloatValues(7f, 1f)
                }
                addUpdateListener { animator ->
                    findViewById<PtzZoomView>(R.id.ptz_zoom_view).changeCircleRadius(animator.animatedValue as Float)
                }
                start()

                zoomAnimation = this
            }
        }

    }

    /**
     * first throws NoSuchElementException if the view's id doesn't belong to one of the preset
     * buttons.
     */
    private inner class PtzPresetListener : View.OnClickListener, View.OnLongClickListener {
        override fun onClick(v: View) {
            with(presetButtons.first { it.buttonId == v.id }) {
                eventsPipe.onNext(PtzEvent.GoToPreset(preset))
            }
        }

        override fun onLongClick(v: View): Boolean {
            with(presetButtons.first { it.buttonId == v.id }) {
                eventsPipe.onNext(PtzEvent.SavePreset(preset))
                // Returning true consumes the long press, so onClick doesn't also send GoToPreset.
                return true
            }
        }
    }

    /**
     * Pairs a layout button id with its preset number, which starts at 1.
     */
    data class PresetButton(val buttonId: Int, val preset: Int)

    companion object {
        /**
         * In milliseconds, the unit that ValueAnimator uses for duration.
         */
        const val ZOOM_ANIMATION_DURATION = 1000L
    }
}
