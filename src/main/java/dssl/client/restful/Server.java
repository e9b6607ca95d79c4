package dssl.client.restful;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

import dssl.client.events.Subscription;
import dssl.client.network.Connection;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.request.HttpsRequest;
import dssl.client.network.request.Request;
import dssl.client.network.request.RequestGroup;
import dssl.client.events.SubscriptionWindow;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.Subject;

/**
 * One connection of the app: an added server (registrator), a cloud camera, a cloud node or the
 * cloud itself. It holds the address and credentials, the session id and the availability state;
 * the requests that change that state are made by the subclasses and the request layer.
 */
public class Server {

    public enum AvailabilityState {
        NOT_AVAILABLE, CONNECTING, AVAILABLE, WAIT_RECONNECTING_TIMEOUT, WAIT_CLOUD_DEVICES,
        REQUESTING_LOGIN, INACTIVE_CLOUD, DISABLED_CLOUD, INACTIVE_CLOUD_CAMERA
    }

    public enum LaunchType {
        COLD("cold"), HOT("hot"), PEONEER("pioneer");

        public final String metricName;

        LaunchType(String metricName) {
            this.metricName = metricName;
        }
    }

    /** Live channels of one server keyed by ChannelId.getChannelId(). */
    public static class Channels extends HashMap<String, Channel> {
        /** CHANNEL entries replace the ones held; CHANNEL_LOST entries only fill keys not held. */
        public void putAllByResourseType(Channels channels, CloudResponseParser.ChannelResourceType type) {
            for (Map.Entry<String, Channel> entry : channels.entrySet()) {
                if (type == CloudResponseParser.ChannelResourceType.CHANNEL) put(entry.getKey(), entry.getValue());
                else putIfAbsent(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Lost channels keyed by ChannelId.getId(). */
    public static class LostChannels extends HashMap<String, LostChannel> {
    }

    public String id = "";
    public int localId = -1;
    public String name = "";
    public String address = "";
    public String user = "";
    public String password = "";
    public String nodeKey;
    /** null while there is no error. */
    public String last_error;
    public boolean enable = true;
    public boolean isOnline = false;
    public boolean videoport_connected = false;
    public boolean showNetworkChannels = true;
    public AvailabilityState availability = AvailabilityState.NOT_AVAILABLE;
    public int attemptConnectionCount = 0;
    public Object lastConnectionLog;
    public final ReentrantLock renew_session_guard = new ReentrantLock();
    public final Subject<Boolean> enableUpdates = BehaviorSubject.create();
    /** Completed by the subclass once its connection attempt is done. */
    protected final CompletableSubject availableSubject = CompletableSubject.create();

    private String connectionKey;
    private String sid = "";
    private int sdkPort = 8080;
    private LaunchType launchType = LaunchType.HOT;

    /** The live channels kept for a server id; Settings, which keeps them, sets this. */
    public static Function<String, Channels> channelsById = id -> null;

    /** Visits the server's channels (as Settings holds them). */
    public void enumerateChannels(Settings.Visitor visitor) {
        Channels channels = channelsById.apply(id);
        if (channels == null) return;
        for (Channel channel : channels.values()) visitor.look(channel);
    }

    /** One of this server's channels by its guid, or null. */
    public Channel getChannel(String channel) {
        Channels channels = channelsById.apply(id);
        return channels == null ? null : channels.get(channel);
    }

    public String connectionKey() {
        return connectionKey != null ? connectionKey : id;
    }

    public void setConnectionKey(String connectionKey) {
        this.connectionKey = connectionKey;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getSdkPort() {
        return sdkPort;
    }

    public void setSdkPort(int sdkPort) {
        this.sdkPort = sdkPort;
    }

    public String getCurrentSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid == null ? "" : sid;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public AvailabilityState getCurrentAvailability() {
        return availability;
    }

    public void setAvailabilty(AvailabilityState availability) {
        this.availability = availability;
        isOnline = availability == AvailabilityState.AVAILABLE;
    }

    public boolean isActiveConnectingNow() {
        return availability == AvailabilityState.CONNECTING
                || availability == AvailabilityState.REQUESTING_LOGIN
                || availability == AvailabilityState.WAIT_CLOUD_DEVICES;
    }

    public boolean isDisabledConnection() {
        return !enable || availability == AvailabilityState.DISABLED_CLOUD;
    }

    public boolean isInactiveConnection() {
        return availability == AvailabilityState.INACTIVE_CLOUD
                || availability == AvailabilityState.INACTIVE_CLOUD_CAMERA;
    }

    public boolean isReadyForRenewSession() {
        return enable && !isActiveConnectingNow();
    }

    public boolean isInitialArchivePositioningSupported() {
        return true;
    }

    public void enable() {
        enable = true;
        enableUpdates.onNext(true);
        connect();
    }

    public void disable() {
        enable = false;
        enableUpdates.onNext(false);
        shutdown();
    }

    /** Starts a session; a plain server has nothing to open by itself. */
    public void connect() {
    }

    /** Drops the session. */
    public void shutdown() {
        setSid("");
        setAvailabilty(AvailabilityState.NOT_AVAILABLE);
    }

    public LaunchType getLaunchType() {
        return launchType;
    }

    public void setLaunchType(LaunchType launchType) {
        this.launchType = launchType;
    }

    public Observable<Boolean> getEnableUpdates() {
        return enableUpdates.hide();
    }

    public Completable getConnectionStatusAsync() {
        return availableSubject.hide();
    }

    public Subscription getEventSubscription() {
        return SubscriptionWindow.getRegistratorSubscription(connectionKey());
    }

    /** The request layer this connection runs on; the session requests in flight, under renew_session_guard. */
    public Connection connection;
    public RequestGroup renew_session_requests;
    public Request renew_session;

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /** A request to this server (https://address:sdk port, with its session id). */
    public HttpsRequest makeRequest() {
        return new HttpsRequest(getClass().getSimpleName() + " " + address, this);
    }

    /**
     * Gets a new session; the handler hears how that ends. A plain server (a cloud node) gets its
     * session from the cloud, so it has nothing to do here.
     */
    public void renewSession(JsonResponseHandler handler) {
    }

    /** The password of a connection that signs in with the cloud session: only the cloud has one. */
    public String generatePasswordFromCloudSid() {
        return "";
    }

    /** Asks the server for its channel list again; a plain server has none to ask for. */
    public void updateChannels() {
    }

    /** Adds this server's health call to the request; a plain server has none. */
    public void updateHealth(Request request) {
    }
}
