package dssl.client.network.handlers;

import dssl.client.network.Response;
import dssl.client.network.request.Request;

/**
 * The steps of one request, called on the request's background thread: running before it is sent,
 * process with the reply, then complete or failed, and reset last in every case. cancelled comes
 * instead of the reply when the request is cancelled.
 */
public interface ResponseHandler {
    void running(Request request);

    void process(Response response);

    void complete(Response response);

    void failed(Response response);

    void reset(Response response);

    void cancelled(Response response);
}
