package dssl.client.channelsgroup.model;

import java.io.Serializable;
import java.util.List;

import dssl.client.restful.ChannelId;
import dssl.client.restful.Settings;

/** A named group of channels shown together. */
public abstract class ChannelsGroup implements Serializable {
    private final String name;

    protected ChannelsGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The group's channels as the settings hold them now. */
    public abstract List<ChannelId> getChannels(Settings settings);
}
