/*
 * Only the name and the server id are kept and serialized, so the channel list is looked up in the
 * settings on each call.
 */
package dssl.client.channelsgroup.model;

import java.util.ArrayList;
import java.util.List;

import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;

/** The channels of one server, whatever they are when the group is shown. */
public class DynamicChannelsGroup extends ChannelsGroup {
    private final String serverId;

    public DynamicChannelsGroup(String name, String serverId) {
        super(name);
        this.serverId = serverId;
    }

    @Override
    public List<ChannelId> getChannels(Settings settings) {
        List<ChannelId> channels = new ArrayList<>();
        Server.Channels serverChannels = settings.getServerChannels(serverId);
        if (serverChannels != null) {
            // An unknown server gives an empty list, never null; the order follows the values of
            // the server's channel map.
            for (Channel channel : serverChannels.values()) channels.add(channel.id);
        }
        return channels;
    }
}
