package dssl.client.network.handlers;

/**
 * A handler of a reply whose body is JSON; the subclass parses received_string itself.
 */
public class JsonResponseHandler extends BaseResponseHandler {
}
