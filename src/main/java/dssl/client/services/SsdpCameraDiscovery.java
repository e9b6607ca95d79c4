package dssl.client.services;

import javax.inject.Inject;
import javax.inject.Singleton;

import io.reactivex.Observable;

/**
 * Finds the cameras on the local network that are ready to be added to the cloud.
 */
@Singleton
public class SsdpCameraDiscovery {
    public static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:CloudCamera:1";

    /** A camera found: its address, its model and its serial number (the USN's uuid). */
    public static class Camera {
        public final String address;
        public final String model;
        public final String serial;

        Camera(String address, String model, String serial) {
            this.address = address;
            this.model = model;
            this.serial = serial;
        }
    }

    private final SsdpDiscovery discovery;

    @Inject
    public SsdpCameraDiscovery(SsdpDiscovery discovery) {
        this.discovery = discovery;
    }

    public Observable<Camera> discover() {
        return discovery.search(SEARCH_TARGET)
                .map(answer -> {
                    String usn = answer.header("usn");
                    String serial = usn.startsWith("uuid:") ? usn.substring(5).split("::")[0] : usn;
                    return new Camera(answer.address, answer.header("server"), serial);
                })
                .distinct(camera -> camera.serial);
    }
}
