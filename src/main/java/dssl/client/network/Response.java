package dssl.client.network;

import dssl.client.restful.Server;

/**
 * The outcome of one request. error_result set (by the transport or by a handler's process) makes
 * the request end in failed; receiving_time is the time from sending to the end of the reply, in ms.
 */
public class Response {
    public String received_string;
    public Exception error_result;
    public Server server;
    public int status_code;
    public long receiving_time;

    public Response(Server server) {
        this.server = server;
    }
}
