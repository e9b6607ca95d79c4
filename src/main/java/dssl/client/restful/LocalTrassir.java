/*
 * Delegates every session step of a directly reached server to one LocalTrassirSession built
 * around it, and starts a login on connect only while the server is enabled.
 */
package dssl.client.restful;

import dssl.client.network.handlers.JsonResponseHandler;
import dssl.client.network.request.Request;

/** A server reached directly at its address and ports. */
public class LocalTrassir extends Registrator {
    /**
     * One session object serves the server for its whole life; it holds only this reference, so
     * the session state lives on the server.
     */
    private final LocalTrassirSession session = new LocalTrassirSession(this);

    @Override
    public void connect() {
        // A disabled server stays offline; nobody waits on this login, so no handler is passed.
        if (enable) renewSession(null);
    }

    @Override
    public void renewSession(JsonResponseHandler handler) {
        session.renewSession(handler);
    }

    @Override
    public void updateChannels() {
        session.updateChannels();
    }

    @Override
    public void updateHealth(Request request) {
        session.updateHealth(request);
    }

    @Override
    public void shutdown() {
        // The base shutdown clears the sid and sets NOT_AVAILABLE first, so the Disable event goes
        // out with the server already offline.
        super.shutdown();
        session.closed();
    }
}
