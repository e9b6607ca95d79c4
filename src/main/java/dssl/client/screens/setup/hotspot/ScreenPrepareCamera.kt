/*
 * Shows the camera-preparation step of hotspot setup. It reads speaker, LED and model data from
 * HotspotSharedViewModel to choose the body text and the camera image. A coroutine enables the
 * continue button after a fixed wait, and tapping the button navigates to the Wi-Fi selection
 * screen.
 */
package dssl.client.screens.setup.hotspot

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.lifecycle.lifecycleScope
import dssl.client.R
import dssl.client.extensions.parentFragmentViewModels
import dssl.client.screens.NestedScreen
import dssl.client.screens.Screen
import dssl.client.screens.setup.hotspot.wifi.ScreenWifiSelection
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScreenPrepareCamera : NestedScreen() {

    init {
        sectionId = R.layout.screen_prepare_camera_setup
        addFlag(Screen.ScreenFlag.NO_BOTTOM_BAR)
    }

    private val sharedModel by parentFragmentViewModels<HotspotSharedViewModel>()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The continue button only becomes usable after a short delay
        viewLifecycleOwner.lifecycleScope.launch {
            // The job runs in the view lifecycle scope, so it is cancelled if the view is
            // destroyed during the wait, and requireView is not reached after that.
            delay(SET_BUTTON_ENABLED_DELAY)
            val button = requireView().findViewById<Button>(R.id.screen_prepare_camera_button)
            button.isEnabled = true
        }
        requireView().findViewById<TextView>(R.id.screen_prepare_camera_body).apply {
            // The speaker check comes first, so a camera with both a speaker and an LED gets the
            // plain body text. The LED text is used only when there is no speaker.
            setText(if (sharedModel.hasSpeaker) {
                R.string.prepare_camera_body
            } else if (sharedModel.hasLedIndicator) {
                R.string.prepare_camera_body_with_led_indicator
            } else {
                R.string.prepare_camera_body_without_speaker
            })
        }

        requireView().findViewById<Button>(R.id.screen_prepare_camera_button).setOnClickListener {
            navigation.navigateTo(ScreenWifiSelection.newInstance())
        }

        requireView().findViewById<ImageView>(R.id.screen_prepare_camera_img).apply {
            setImageResource(getCameraFrameDrawableForModel(sharedModel.cameraModelName))
        }
    }

    override fun getScreenTitle(): String {
        return getString(R.string.title_adding_camera)
    }

    /**
     * Matches the exact model string. Any other value, including a different letter case, falls
     * back to the generic preparation image.
     */
    @DrawableRes
    private fun getCameraFrameDrawableForModel(model: String) = when (model) {
        "TR-W2B5" -> R.drawable.camera_frame_trw2b5
        "TR-W2D5" -> R.drawable.camera_frame_trw2d5
        "TR-W2S1" -> R.drawable.camera_frame_trw2s1
        else -> R.drawable.camera_setup_prepare_img
    }


    companion object {
        @JvmStatic
        fun newInstance() =
            ScreenPrepareCamera()

        /**
         * The wait is in milliseconds, as delay expects, so it lasts three seconds.
         */
        private const val SET_BUTTON_ENABLED_DELAY = 3000L
    }
}
