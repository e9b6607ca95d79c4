package dssl.client.events;

import dssl.client.restful.Server;

/** A server's availability changed; the state is taken when the event is made. */
public class SessionAvailableEvent {
    public final Server server;
    public final Server.AvailabilityState serverAvailabilityState;

    public SessionAvailableEvent(Server server) {
        this.server = server;
        this.serverAvailabilityState = server.getCurrentAvailability();
    }
}
