package dssl.client.screens.setup.hotspot

import androidx.lifecycle.ViewModel

/** What the hotspot set-up's steps learn in turn: the camera model, then the home network. */
class HotspotSharedViewModel : ViewModel() {
    var cameraModelName: String = ""
    var hasSpeaker: Boolean = false
    var hasLedIndicator: Boolean = false
    var ssid: String = ""
    var password: String = ""

    fun selectModel(model: CameraModelController.CameraModel) {
        cameraModelName = model.name
        hasSpeaker = model.hasSpeaker
        hasLedIndicator = model.hasLedIndicator
    }
}
