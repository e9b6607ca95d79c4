package dssl.client.camera.setup;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the device side of the hotspot set-up: on a phone the app joins the camera's own
 * Wi-Fi access point and hands it the home network, which needs the camera. This stand-in sends
 * nothing; it records the network it was asked to hand over.
 */
public class HotspotTransmitter {
    private static final List<String[]> sent = new ArrayList<>();

    public void send(String ssid, String password) {
        synchronized (sent) {
            sent.add(new String[]{ssid, password});
        }
    }

    /** The networks handed over since the process started, each {ssid, password}, oldest first. */
    public static List<String[]> getSent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}
