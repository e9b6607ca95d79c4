package dssl.client.restful;

/**
 * Where channel thumbnails come from: the recorders directly, or through the cloud (remote).
 */
public class ThumbnailApi {
    private final boolean remote;

    public ThumbnailApi(boolean remote) {
        this.remote = remote;
    }

    public boolean isRemote() {
        return remote;
    }
}
