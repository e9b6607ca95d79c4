package standin.recorder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for a recorder (the video server a user adds by address), for this machine only
 * (loopback, HTTPS). It holds the accounts, channels and health of recorder.json beside it (read
 * again for each request, so that it can be changed while the stand-in runs) and
 * answers the requests the app makes of a server: /login (user and password; a wrong one is
 * refused) issues a session id that /channels, /health, /thumbnail and /archive/ then require;
 * /health reports the stored health with the uptime counted from the stand-in's start; /thumbnail
 * a channel's plain picture; /archive/ is ArchiveStandIn,
 * over the daily "records" (seconds of the day). Started by tests in-process, or
 * on its own by main(): java -cp target/classes:(android-all jar) standin.recorder.RecorderStandIn
 * [recorder.json] [port] from the repo root.
 */
public class RecorderStandIn {
    public static final String DIR = "stubs/standin/recorder";

    private final File dataFile;
    private volatile JSONObject data;
    private final Set<String> sessions = new HashSet<>();
    private final long startedAt = System.currentTimeMillis();
    private HttpsServer server;

    public RecorderStandIn(File dataFile) throws IOException, JSONException {
        this.dataFile = dataFile;
        data = read();
    }

    private JSONObject read() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        RecorderStandIn recorder = new RecorderStandIn(new File(args.length > 0 ? args[0] : DIR + "/recorder.json"));
        recorder.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("recorder stand-in listening on 127.0.0.1:" + recorder.getPort());
    }

    /** Port 0 takes a free one; getPort tells which. */
    public synchronized void start(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "/recorder.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        // The archive gets the records as they stand in recorder.json when start() runs. Later
        // edits to "records" reach /archive/ only after a restart, although every request to "/"
        // reads the file again.
        server.createContext("/archive/", new ArchiveStandIn(records(), this::isSession));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            data = read();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/login")) {
                reply = login(query.get("username"), query.get("password"));
            } else if (!isSession(query.get("sid"))) {
                status = 401;
                reply = fail("session expired");
            } else if (path.equals("/channels")) {
                reply = ok().put("channels", data.getJSONArray("channels"));
            } else if (path.equals("/health")) {
                reply = health();
            } else if (path.equals("/thumbnail") && channel(query.get("channel")) != null) {
                thumbnail(exchange, channel(query.get("channel")));
                return;
            } else {
                status = 404;
                reply = fail("unknown request " + path);
            }
        } catch (JSONException e) {
            status = 500;
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject login(String user, String password) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("username").equals(user) && account.getString("password").equals(password)) {
                String sid = UUID.randomUUID().toString();
                sessions.add(sid);
                return ok().put("sid", sid)
                        .put("guid", data.getString("guid"))
                        .put("name", data.getString("name"))
                        .put("version", data.getString("version"))
                        .put("sp_level", data.optString("sp_level"))
                        .put("gp_level", data.optString("gp_level"));
            }
        }
        return fail("wrong user or password");
    }

    private JSONObject channel(String guid) throws JSONException {
        JSONArray channels = data.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++)
            if (channels.getJSONObject(i).getString("guid").equals(guid)) return channels.getJSONObject(i);
        return null;
    }

    /** The channel's picture: a plain PNG, green for an online channel, grey for an offline one. */
    private static void thumbnail(HttpExchange exchange, JSONObject channel) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = channel.optBoolean("online", true) ? 0x2E7D32 : 0x616161;
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private long[][] records() throws JSONException {
        JSONArray array = data.getJSONArray("records");
        long[][] records = new long[array.length()][];
        for (int i = 0; i < records.length; i++)
            records[i] = new long[]{array.getJSONArray(i).getLong(0), array.getJSONArray(i).getLong(1)};
        return records;
    }

    private synchronized boolean isSession(String sid) {
        return sid != null && sessions.contains(sid);
    }

    private JSONObject health() throws JSONException {
        JSONObject health = new JSONObject(data.getJSONObject("health").toString());
        health.put("uptime", data.getJSONObject("health").optLong("uptime") + (System.currentTimeMillis() - startedAt) / 1000);
        JSONArray channels = data.getJSONArray("channels");
        int online = 0;
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).optBoolean("online", true)) online++;
        }
        health.put("cameras_enabled", channels.length());
        health.put("cameras_online", online);
        return ok().put("health", health);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", 1);
    }

    private static JSONObject fail(String error) throws JSONException {
        return new JSONObject().put("success", 0).put("error_code", error);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
