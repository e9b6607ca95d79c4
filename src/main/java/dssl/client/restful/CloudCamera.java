package dssl.client.restful;

/** A camera of the cloud account, with the connection that serves its paid channels. */
public class CloudCamera extends Server {
    public long deviceId;
    public boolean isShared;
    public boolean isBlocked;
    public boolean isSubscribe;
    /** The connection used for channels with a tariff. */
    public CloudCamera vtrassir;
    public DeviceHealth health;

    public CloudCamera() {
    }

    public CloudCamera(CloudCamera source) {
        id = source.id;
        localId = source.localId;
        name = source.name;
        user = source.user;
        nodeKey = source.nodeKey;
        enable = source.enable;
        deviceId = source.deviceId;
        isShared = source.isShared;
        isBlocked = source.isBlocked;
        isSubscribe = source.isSubscribe;
        vtrassir = source.vtrassir;
        health = source.health;
        setConnectionKey(source.connectionKey());
    }
}
