package dssl.client.camera.setup;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Hands a camera, through the Wi-Fi access point the camera opens, the home network it is to join.
 */
public class HotspotManager {
    private final HotspotTransmitter transmitter = new HotspotTransmitter();

    public Completable sendCredentials(String ssid, String password) {
        return Completable.fromAction(() -> transmitter.send(ssid, password == null ? "" : password))
                .subscribeOn(Schedulers.io());
    }
}
