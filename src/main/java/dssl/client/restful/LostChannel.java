package dssl.client.restful;

import org.json.JSONObject;

/** A channel its server no longer lists ("zombie"), or one marked removed; it has no stream. */
public class LostChannel extends Channel {
    private boolean removed = false;

    public LostChannel(ChannelId id) {
        super(id);
        mainStream = false;
        subStream = false;
    }

    public LostChannel(JSONObject json) {
        super(json);
        removed = json.optBoolean("removed", false);
        mainStream = false;
        subStream = false;
    }

    public LostChannel(Channel source) {
        super(new ChannelId(source.id.channel, source.id.server));
        copyFrom(source);
        mainStream = false;
        subStream = false;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}
