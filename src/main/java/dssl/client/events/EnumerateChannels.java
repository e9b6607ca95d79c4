package dssl.client.events;

import dssl.client.restful.ChannelId;

/** Marks the phases of a channel enumeration; Params narrow what the channel producer gives. */
public class EnumerateChannels {
    public static class Params {
        public ChannelId channelId;
        public boolean allowFromDisabledServers;
        public boolean allowFromOfflineServers;
        public boolean allowFromCcmServers;
        public boolean allowZombieChannels;
    }
}
