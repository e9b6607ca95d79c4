package dssl.client.eventbus;

/** Handed to a {@link Produce} method: the request's params and the way back to the subscriber. */
public interface EventDispatcher {
    Object params();

    void dispatch(Object event);
}
