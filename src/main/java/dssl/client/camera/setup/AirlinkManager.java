package dssl.client.camera.setup;

import androidx.annotation.Nullable;

/**
 * Hands the phone's Wi-Fi network (name, password and security type) to a nearby camera that is
 * not yet on a network, for as long as it is started.
 */
public class AirlinkManager {
    @Nullable
    private AirlinkTransmitter transmitter;
    private boolean running;

    public void initAirlink() {
        if (transmitter == null) {
            transmitter = new AirlinkTransmitter();
        }
    }

    public void startAirlink(String ssid, String password, byte auth) {
        initAirlink();
        if (running) {
            transmitter.stop();
        }
        transmitter.start(ssid, password == null ? "" : password, auth);
        running = true;
    }

    /** Stopping twice, or before a start, does nothing. */
    public void stopAirlink() {
        if (!running || transmitter == null) return;
        transmitter.stop();
        running = false;
    }
}
