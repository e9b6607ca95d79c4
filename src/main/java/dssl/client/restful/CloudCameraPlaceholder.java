package dssl.client.restful;

/** A cloud camera known from the last session, shown until the cloud reports the real one. */
public class CloudCameraPlaceholder extends CloudCamera {
    public CloudCameraPlaceholder() {
    }

    public CloudCameraPlaceholder(CloudCamera camera) {
        super(camera);
    }
}
