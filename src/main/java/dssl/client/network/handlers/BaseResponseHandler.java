/*
 * Implements every ResponseHandler step as a no-op, so a subclass overrides only the steps it
 * needs and the rest are passed over.
 */
package dssl.client.network.handlers;

import dssl.client.network.Response;
import dssl.client.network.request.Request;

public class BaseResponseHandler implements ResponseHandler {
    @Override
    public void running(Request request) {
    }

    @Override
    public void process(Response response) {
    }

    @Override
    public void complete(Response response) {
    }

    @Override
    public void failed(Response response) {
    }

    @Override
    public void reset(Response response) {
    }

    @Override
    public void cancelled(Response response) {
    }
}
