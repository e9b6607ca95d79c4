/*
 * Builds server objects and hands each the injected connection: plain servers from createServer,
 * and registrators from either a legacy settings entry or a stored record. Both registrator
 * builders pick the cloud or the local kind from the input, fill the same fields, renew the
 * connection key and then set the connection, so the two paths give alike objects for alike data.
 */
package dssl.client.restful;

import org.json.JSONObject;

import javax.inject.Inject;

import dagger.Lazy;
import dssl.client.network.Tube;

import dssl.client.db.entity.ServerEntity;
import dssl.client.events.SubscriptionWindow;
import dssl.client.network.Connection;
import dssl.client.util.Utils;

/**
 * Makes the app's connections: registrators from the legacy settings file or the database, and
 * plain servers for cloud nodes.
 */
public class DeviceFactory {
    private final Connection connection;
    private final SubscriptionWindow subscriptionWindow;
    private final Lazy<Tube> tube;

    @Inject
    public DeviceFactory(Connection connection, SubscriptionWindow subscriptionWindow, Lazy<Tube> tube) {
        this.connection = connection;
        this.subscriptionWindow = subscriptionWindow;
        this.tube = tube;
    }

    public Server createServer() {
        Server server = new Server();
        // The same injected connection goes to every object made here.
        server.setConnection(connection);
        return server;
    }

    /**
     * From a server entry of the legacy settings file: local_id (a new one when missing), id,
     * name, address, sdk_port, video_port, user, password, enable, show_network_channels,
     * use_cloud_login, and cloud (true for a server of the cloud account).
     */
    public Registrator createRegistrator(JSONObject json) {
        // A "cloud" value that is missing or false gives a LocalTrassir.
        Registrator registrator = json.optBoolean("cloud", false) ? new CloudTrassir() : new LocalTrassir();
        registrator.localId = json.optInt("local_id", -1);
        // -1 stands for a missing local_id; a fresh id is then generated.
        if (registrator.localId == -1) registrator.localId = Utils.generateLocalId();
        registrator.id = json.optString("id", "");
        registrator.name = json.optString("name", "");
        registrator.address = json.optString("address", "");
        // Missing ports fall back to 8080 for the SDK and 555 for video.
        registrator.setSdkPort(json.optInt("sdk_port", 8080));
        registrator.setVideoPort(json.optInt("video_port", 555));
        registrator.user = json.optString("user", "");
        registrator.password = json.optString("password", "");
        registrator.enable = json.optBoolean("enable", true);
        registrator.showNetworkChannels = json.optBoolean("show_network_channels", true);
        // When the key is missing, the kind's own default stays: true for a CloudTrassir, whose
        // constructor sets it.
        registrator.useCloudLogin = json.optBoolean("use_cloud_login", registrator.useCloudLogin);
        registrator.renewConnectionKey();
        registrator.setConnection(connection);
        return registrator;
    }

    public Registrator createRegistrator(ServerEntity entity) {
        // Any type other than TYPE_CLOUD, null included, gives a LocalTrassir.
        Registrator registrator = ServerEntity.TYPE_CLOUD.equals(entity.type) ? new CloudTrassir() : new LocalTrassir();
        // The record's own id serves as the local id, so no new one is generated on this path.
        registrator.localId = entity.id;
        registrator.id = entity.guid;
        // Null text fields become empty strings, matching the JSON path's defaults.
        registrator.name = entity.name == null ? "" : entity.name;
        registrator.address = entity.address == null ? "" : entity.address;
        registrator.setSdkPort(entity.sdkPort);
        registrator.setVideoPort(entity.videoPort);
        registrator.user = entity.user == null ? "" : entity.user;
        registrator.password = entity.password == null ? "" : entity.password;
        registrator.enable = entity.enable;
        registrator.showNetworkChannels = entity.showNetworkChannels;
        // Taken from the record as it is, overriding the true that a CloudTrassir sets.
        registrator.useCloudLogin = entity.useCloudLogin;
        registrator.renewConnectionKey();
        registrator.setConnection(connection);
        return registrator;
    }
}
