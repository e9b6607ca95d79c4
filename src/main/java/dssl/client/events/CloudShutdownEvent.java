package dssl.client.events;

import dssl.client.restful.Server;

/** The cloud, or one of its cameras, went away, with the channels it took along (may be null). */
public class CloudShutdownEvent {
    public final Server.Channels channels;

    public CloudShutdownEvent() {
        this(null);
    }

    public CloudShutdownEvent(Server.Channels channels) {
        this.channels = channels;
    }
}
