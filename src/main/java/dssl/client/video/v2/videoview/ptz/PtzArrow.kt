package dssl.client.video.v2.videoview.ptz

import android.view.View

/** One of the direction arrows of the PTZ overlay, shown while the camera turns that way. */
class PtzArrow(private val view: View) {
    fun setVisibility(visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}
