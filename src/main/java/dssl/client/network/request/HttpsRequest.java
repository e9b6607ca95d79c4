/*
 * Sends one request with HttpURLConnection from perform, which Request.run calls on a background
 * thread, and leaves the status, the body and any error in the response for the handlers. url()
 * builds the address from the base, the uri and the query, with sid appended. A disabled server
 * fails before any connection unless ignoreOfflineServer is set. An HTTP error status is caught
 * rather than thrown, so run sees it through response.error_result. A 401 also asks the server for
 * a new session when renewExpiredSession is on.
 */
package dssl.client.network.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import dssl.client.network.Http;
import dssl.client.restful.Server;

/**
 * An HTTP request to a server, over HttpURLConnection: https://address:port of the server, or the
 * address given by setServerAddress. The session id (the server's, or the one given by
 * setServerSessionId; none when empty) goes as the sid query parameter. A POST body goes as JSON
 * when json_encode_parameters is set, else as a form string.
 */
public class HttpsRequest extends Request {
    /**
     * Timeouts in milliseconds: 10 s to connect, 30 s for each read of the reply.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private String serverAddress = null;
    private String sessionId = null;

    public HttpsRequest(String name, Server server) {
        super(name, server);
    }

    public void setServerAddress(String address) {
        serverAddress = address;
    }

    public void setServerSessionId(String sid) {
        sessionId = sid;
    }

    /**
     * An empty sid given to setServerSessionId drops the parameter, since it is taken over the
     * server's. Example: uri "/objects?x=1", an empty query and sid "S" give base +
     * "/objects?x=1&sid=S"; uri "/health", query "a=1" and no sid give base + "/health?a=1".
     */
    String url() {
        String base = serverAddress != null
                ? serverAddress
                : "https://" + server.address + ":" + server.getSdkPort();
        String sid = sessionId != null ? sessionId : server.getCurrentSid();
        StringBuilder url = new StringBuilder(base).append(uri);
        String params = query;
        if (sid != null && !sid.isEmpty())
            params = params.isEmpty() ? "sid=" + sid : params + "&sid=" + sid;
        if (!params.isEmpty())
            url.append(uri.contains("?") ? '&' : '?').append(params);
        return url.toString();
    }

    @Override
    public String getDescription() {
        return super.getDescription() + " (" + (serverAddress != null ? serverAddress : server.address) + ")";
    }

    @Override
    protected void perform() throws Exception {
        // Thrown before connecting; run stores it in error_result, so the handlers get failed.
        if (!ignoreOfflineServer && !server.enable)
            throw new IOException("server " + server.address + " is disabled");

        HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            connection.setRequestProperty("User-Agent", Http.USER_AGENT);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", json_encode_parameters
                        ? "application/json; charset=utf-8"
                        : "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                response.status_code = connection.getResponseCode();
                response.received_string = read(in);
            } catch (IOException e) {
                // 4xx/5xx: HttpURLConnection throws here (FileNotFoundException for 404); the
                // status and the error body are kept for the handlers.
                response.status_code = connection.getResponseCode();
                InputStream err = connection.getErrorStream();
                if (err != null) {
                    try (InputStream in = err) {
                        response.received_string = read(in);
                    }
                }
                response.error_result = e;
                if (response.status_code == 401 && renewExpiredSession)
                    server.renewSession(null);
            }
        } finally {
            // Runs even when writing the body or reading throws, so the connection is released on
            // every path.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            bytes.write(buffer, 0, n);
        // The bytes are gathered before decoding, so a UTF-8 character split across two reads
        // still decodes whole.
        return bytes.toString(StandardCharsets.UTF_8.name());
    }
}
