package dssl.client.restful;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A camera layout: a pattern (the name of its layout, e.g. "template_one") and the channel shown
 * in each cell, keyed by the cell's view id name. In JSON: local_id, name, pattern and channels
 * as {cell: {server, channel}}.
 */
public class Template {
    private int localId = -1;
    private String name = "";
    private String pattern = "template_one";
    private final Map<String, ChannelId> channels = new LinkedHashMap<>();

    public Template() {
    }

    public Template(int localId, String name, String pattern) {
        this.localId = localId;
        this.name = name;
        this.pattern = pattern;
    }

    public Template(JSONObject json) {
        localId = json.optInt("local_id", -1);
        name = json.optString("name", "");
        pattern = json.optString("pattern", pattern);
        JSONObject cells = json.optJSONObject("channels");
        if (cells != null) {
            for (Iterator<String> it = cells.keys(); it.hasNext(); ) {
                String cell = it.next();
                JSONObject channel = cells.optJSONObject(cell);
                if (channel != null) {
                    channels.put(cell, new ChannelId(channel.optString("channel", ""), channel.optString("server", "")));
                }
            }
        }
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /** Cell name to channel; the map itself, so changes show in the template. */
    public Map<String, ChannelId> getChannels() {
        return channels;
    }

    public boolean containsChannel(ChannelId channelId) {
        return channels.containsValue(channelId);
    }

    /** Empties the cells that show this server's channels; gives the ids of those channels. */
    public List<String> removeServerChannels(String serverId) {
        List<String> removed = new ArrayList<>();
        for (Iterator<Map.Entry<String, ChannelId>> it = channels.entrySet().iterator(); it.hasNext(); ) {
            ChannelId channelId = it.next().getValue();
            if (channelId != null && serverId.equals(channelId.server)) {
                removed.add(channelId.getId());
                it.remove();
            }
        }
        return removed;
    }
}
