package dssl.client.camera.setup;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the device side of AirLink: on a phone the Wi-Fi credentials are broadcast to a
 * camera that is not yet on the network, which needs the camera's radio protocol and hardware.
 * This stand-in sends nothing; it records what it was asked to send, so that the app's flow runs
 * and can be checked.
 */
public class AirlinkTransmitter {
    /** One request to send credentials. */
    public static class Transmission {
        public final String ssid;
        public final String password;
        public final byte auth;

        Transmission(String ssid, String password, byte auth) {
            this.ssid = ssid;
            this.password = password;
            this.auth = auth;
        }
    }

    private static final List<Transmission> transmissions = new ArrayList<>();

    public synchronized void start(String ssid, String password, byte auth) {
        synchronized (transmissions) {
            transmissions.add(new Transmission(ssid, password, auth));
        }
    }

    public synchronized void stop() {
    }

    /** What was asked to be sent since the process started, oldest first. */
    public static List<Transmission> getTransmissions() {
        synchronized (transmissions) {
            return new ArrayList<>(transmissions);
        }
    }
}
