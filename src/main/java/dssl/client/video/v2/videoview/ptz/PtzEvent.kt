package dssl.client.video.v2.videoview.ptz

/**
 * What the PTZ controls ask of the camera: speeds run to about ±10, a positive y turns upward.
 */
sealed class PtzEvent {
    data class Turn(val speedX: Float, val speedY: Float) : PtzEvent()
    data class Zoom(val isIncreasing: Boolean) : PtzEvent()
    data class Focus(val isIncreasing: Boolean) : PtzEvent()
    data class Iris(val isIncreasing: Boolean) : PtzEvent()
    data class GoToPreset(val preset: Int) : PtzEvent()
    data class SavePreset(val preset: Int) : PtzEvent()
    object Stop : PtzEvent() {
        override fun toString() = "Stop"
    }
}
