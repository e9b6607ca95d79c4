package dssl.client.camera.setup;

/**
 * STAND-IN for the device side of the hotspot set-up: on a phone the app joins the camera's own
 * Wi-Fi access point and hands it the home network, which needs the camera. This stand-in sends
 * nothing.
 */
public class HotspotTransmitter {

    public void send(String ssid, String password) {
    }
}
