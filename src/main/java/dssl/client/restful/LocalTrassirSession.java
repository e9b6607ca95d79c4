/*
 * Runs the login, channel and health requests of a directly reached server and writes what comes
 * back onto the LocalTrassir and into Settings. A login is chained: the login handler's complete
 * starts the channel request, whose complete marks the server available and sends the health
 * request, while a failure at either step goes through fail. renew_session, guarded by
 * renew_session_guard, keeps a second login from starting while one is in flight.
 */
package dssl.client.restful;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import dssl.client.MainActivity;
import dssl.client.TrassirApp;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.network.Response;
import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.request.HttpsRequest;
import dssl.client.network.request.Request;

/**
 * The session of a server reached directly at its address and ports (what LocalTrassir's
 * connect, renewSession, updateHealth and shutdown do): /login with the user and password gives
 * the session id and the server's guid and version, then /channels its channels and /health its
 * health, which Settings keeps; each step is told on the server's event window. The channel list
 * is asked for again while the server is online (updateChannels).
 */
public class LocalTrassirSession {
    private final LocalTrassir server;

    public LocalTrassirSession(LocalTrassir server) {
        this.server = server;
    }

    private static Settings settings() {
        return TrassirApp.getInstance().appComponent.getSettings();
    }

    public void renewSession(JsonResponseHandler handler) {
        // The check of renew_session and its replacement below happen under one lock, so two
        // callers cannot both start a login; finally releases it on the early return too.
        server.renew_session_guard.lock();
        try {
            // A login already running wins: this call returns at once and its handler is not
            // called.
            if (server.renew_session != null && server.renew_session.isExecuting()) return;
            // Reset before the request: no session id, no old error, CONNECTING (which also clears
            // isOnline), and a Running event for listeners.
            server.setSid("");
            server.last_error = null;
            server.setAvailabilty(Server.AvailabilityState.CONNECTING);
            server.getEventSubscription().send(new SessionAvailableEvent(server), Subscribe.Tags.Running);

            // The login carries no session id and must not try to renew an expired one, since it
            // is the renewal itself.
            HttpsRequest login = server.makeRequest();
            login.setServerSessionId("");
            login.renewExpiredSesion(false);
            login.addHandler(new JsonResponseHandler() {
                // Filled by process and read by complete; it stays empty when the reply has no
                // guid or the login fails.
                private String guid = "";

                @Override
                public void process(Response response) {
                    try {
                        JSONObject reply = new JSONObject(response.received_string);
                        // optInt gives 0 when success is missing, so a reply without it counts as
                        // a failure; the error_code, or "login failed", becomes the message.
                        if (reply.optInt("success") != 1) {
                            throw new IllegalStateException(reply.optString("error_code", "login failed"));
                        }
                        server.setSid(reply.getString("sid"));
                        server.version = reply.optString("version", "");
                        server.sp_level = reply.optString("sp_level", "");
                        server.gp_level = reply.optString("gp_level", "");
                        guid = reply.optString("guid", "");
                    } catch (Exception e) {
                        // Errors, including a missing sid from getString, are kept on the response
                        // instead of thrown, so the request layer sees the failure.
                        response.error_result = e;
                    }
                }

                @Override
                public void complete(Response response) {
                    // No guid, or the one already held: the server keeps its id and the channels
                    // are asked for at once.
                    if (guid.isEmpty() || guid.equals(server.id)) {
                        requestChannels(handler, true);
                        return;
                    }
                    // On the main thread, so that the screens see the Delete on the old key while it is still the key.
                    MainActivity.runOnMainThread(() -> {
                        settings().changeServerId(server, guid);
                        requestChannels(handler, true);
                    });
                }

                @Override
                public void failed(Response response) {
                    fail(response, handler);
                }
            });
            server.renew_session = login;
            // Uri.encode keeps an & or = in the credentials from splitting the query, e.g. user
            // a&b is sent as a%26b.
            login.get("/login", "username=" + Uri.encode(server.user) + "&password=" + Uri.encode(server.password));
        } finally {
            server.renew_session_guard.unlock();
        }
    }

    /** Asks the online server for its channel list again. */
    public void updateChannels() {
        requestChannels(null, false);
    }

    /**
     * The channel list replaces the one Settings keeps and is stored; a channel that has left it is
     * recorded as removed. At login its end makes the server available.
     */
    private void requestChannels(JsonResponseHandler handler, boolean login) {
        HttpsRequest request = server.makeRequest();
        // Inside a login the channel request may not renew an expired session; on a later refresh
        // it may.
        request.renewExpiredSesion(!login);
        request.addHandler(new JsonResponseHandler() {
            @Override
            public void process(Response response) {
                try {
                    JSONArray list = new JSONObject(response.received_string).getJSONArray("channels");
                    // Built fresh from the reply and keyed by the channel guid, so it replaces the
                    // stored list rather than merging into it.
                    Server.Channels channels = new Server.Channels();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject json = list.getJSONObject(i);
                        Channel channel = new Channel(new ChannelId(json.getString("guid"), server.id));
                        channel.name = json.optString("name", "");
                        channels.put(channel.id.getChannelId(), channel);
                    }
                    // Read before the store is overwritten, so it still holds the channels of the
                    // last list.
                    Server.Channels previous = settings().getServerChannels(server.id);
                    settings().setServerChannels(server.id, channels);
                    List<Channel> stored = new ArrayList<>(channels.values());
                    // Each channel of the previous list that the new one lacks is marked removed
                    // and its lost form is saved with the live ones; with no previous list the
                    // loop runs over the new one and finds nothing. E.g. previous {a, b}, new {a}:
                    // b is marked removed and saved as lost.
                    for (Channel channel : previous != null ? previous.values() : channels.values()) {
                        if (channels.containsKey(channel.id.getChannelId())) continue;
                        settings().addRemovedChannel(channel);
                        stored.add(settings().getLostChannel(channel.id));
                    }
                    TrassirApp.getInstance().appComponent.getServerRepository().saveChannels(stored);
                } catch (Exception e) {
                    response.error_result = e;
                }
            }

            @Override
            public void complete(Response response) {
                // A refresh ends here; only a login's channel step makes the server available.
                if (!login) return;
                server.setAvailabilty(Server.AvailabilityState.AVAILABLE);
                // A CompletableSubject ends once, so getConnectionStatusAsync completes at the
                // first successful login and later calls change nothing.
                server.availableSubject.onComplete();
                server.getEventSubscription().send(new SessionAvailableEvent(server), Subscribe.Tags.Complete);
                if (handler != null) handler.complete(response);
                // Health follows each successful login, after the server is already marked
                // available and the handler told.
                HttpsRequest health = server.makeRequest();
                updateHealth(health);
                health.execute();
            }

            @Override
            public void failed(Response response) {
                // A failed refresh leaves the session and availability as they are.
                if (login) fail(response, handler);
            }
        });
        request.get("/channels");
    }

    private void fail(Response response, JsonResponseHandler handler) {
        server.setSid("");
        // The error's message, or "connection failed" when there is no error or it has no message.
        server.last_error = response.error_result != null && response.error_result.getMessage() != null
                ? response.error_result.getMessage() : "connection failed";
        server.setAvailabilty(Server.AvailabilityState.NOT_AVAILABLE);
        server.getEventSubscription().send(new SessionAvailableEvent(server), Subscribe.Tags.Failed);
        if (handler != null) handler.failed(response);
    }

    public void updateHealth(Request request) {
        request.addHandler(new JsonResponseHandler() {
            @Override
            public void process(Response response) {
                try {
                    // Each missing field falls back to -1, the value Health uses for unknown.
                    JSONObject json = new JSONObject(response.received_string).getJSONObject("health");
                    Health health = new Health();
                    health.access_denied = json.optBoolean("access_denied", false);
                    health.cpu = json.optInt("cpu", -1);
                    health.uptime = json.optLong("uptime", -1);
                    health.disks = json.optInt("disks", -1);
                    health.database = json.optInt("database", -1);
                    health.network = json.optInt("network", -1);
                    health.scripts = json.optInt("scripts", -1);
                    health.cameras_online = json.optInt("cameras_online", -1);
                    health.cameras_enabled = json.optInt("cameras_enabled", -1);
                    health.disks_stat_main_days = json.optDouble("disks_stat_main_days", -1);
                    health.disks_stat_priv_days = json.optDouble("disks_stat_priv_days", -1);
                    health.disks_stat_subs_days = json.optDouble("disks_stat_subs_days", -1);
                    // Stored under the connection key (guid@local id), not the guid, so two
                    // entries of one server keep separate health.
                    settings().setServerHealth(server.connectionKey(), health);
                    server.getEventSubscription().send(health, Subscribe.Tags.Update);
                } catch (Exception e) {
                    response.error_result = e;
                }
            }
        });
        // The request is marked manual-executing before get; the login path then calls execute on
        // it itself.
        request.setManualExecuting();
        request.get("/health");
    }

    /** The session is over (disabled or dropped). */
    public void closed() {
        // Only tells listeners; clearing the sid and availability is left to Server.shutdown,
        // which LocalTrassir calls first.
        server.getEventSubscription().send(new SessionAvailableEvent(server), Subscribe.Tags.Disable);
    }
}
