package dssl.client.restful;

import org.json.JSONObject;

/**
 * A video channel of a server. In JSON (the legacy settings file): guid, name, remote_guid,
 * tariff, active_service, have_mainstream, have_substream; the server comes from the enclosing
 * entry, or from "server" for a lost channel.
 */
public class Channel {
    public ChannelId id;
    public String name = "";
    /** Not empty for a channel that the server relays from another server. */
    public String remote_guid = "";
    /** Not empty for a cloud channel with a paid service. */
    public String tariff = "";
    public boolean isActiveService = false;
    public boolean mainStream = true;
    public boolean subStream = true;

    public Channel(ChannelId id) {
        this.id = id;
    }

    public Channel(JSONObject json) {
        id = new ChannelId(json.optString("guid", ""), json.optString("server", ""));
        name = json.optString("name", "");
        remote_guid = json.optString("remote_guid", "");
        tariff = json.optString("tariff", "");
        isActiveService = json.optBoolean("active_service", false);
        mainStream = json.optBoolean("have_mainstream", true);
        subStream = json.optBoolean("have_substream", true);
        id.remote = !remote_guid.isEmpty();
    }

    public boolean isMainStreamAvailable() {
        return mainStream;
    }

    public boolean isSubStreamAvailable() {
        return subStream;
    }

    public boolean noLiveStreamsAvailable() {
        return !mainStream && !subStream;
    }

    /** Takes over everything but the id. */
    public void copyFrom(Channel source) {
        name = source.name;
        remote_guid = source.remote_guid;
        tariff = source.tariff;
        isActiveService = source.isActiveService;
        mainStream = source.mainStream;
        subStream = source.subStream;
        id.remote = source.id.remote;
    }
}
