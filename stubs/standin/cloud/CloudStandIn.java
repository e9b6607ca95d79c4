package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the cloud service, for this machine only (loopback, HTTPS on port 443). It holds
 * the accounts, homes, devices, channels, shares, tariffs and balances of cloud.json beside it and
 * answers the endpoints the app calls from them (the alarm categories of an account too): a wrong password is refused, a session id is
 * issued at weblogin and checked on every call, a device added is listed by health afterwards, a
 * tariff change with a price is refused as unpaid (only a test's subclass may pay).
 * Which region or node it acts as is read from the Host header (the names in "hosts", which the
 * JVM's hosts file maps to 127.0.0.1). Started by tests in-process, or on its own by main().
 */
public class CloudStandIn {
    public static final String DIR = "stubs/standin/cloud";

    private final JSONObject data;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONObject> devices = new HashMap<>();
    /** sid -> {"account", "viewer", "node"}; viewer differs from account in a shared session. */
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** guest key -> account it was issued to; oauth key -> account. */
    private final Map<String, String> guestKeys = new HashMap<>();
    private final Map<String, String> oauthKeys = new HashMap<>();
    private final Map<String, JSONObject> broadcasts = new HashMap<>();
    /** Registrations waiting for confirmation: code -> account; login -> the link mailed to it. */
    private final Map<String, JSONObject> pending = new HashMap<>();
    private final Map<String, String> mailedLinks = new HashMap<>();
    private HttpsServer server;

    public CloudStandIn(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject account = list.getJSONObject(i);
            accounts.put(account.getString("login").toLowerCase(), account);
        }
        list = data.getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            JSONObject device = list.getJSONObject(i);
            devices.put(device.getString("guid"), device);
        }
        for (JSONObject account : accounts.values()) {
            JSONArray categories = account.optJSONArray("alarm_categories");
            for (int i = 0; categories != null && i < categories.length(); i++)
                expandAlarms(categories.getJSONObject(i));
        }
    }

    /**
     * A category's "alarms" spec (count, first_id, time, step, confirmed, channels) becomes its
     * "list" of alarms, newest first; the oldest `confirmed` of them are confirmed.
     */
    private static void expandAlarms(JSONObject category) throws JSONException {
        JSONObject spec = category.getJSONObject("alarms");
        JSONArray list = new JSONArray();
        for (int k = spec.getInt("count") - 1; k >= 0; k--) {
            list.put(new JSONObject().put("id", spec.getLong("first_id") + k)
                    .put("name", category.getString("name") + " " + (k + 1))
                    .put("time", spec.getLong("time") + k * spec.getLong("step"))
                    .put("status", k < spec.optInt("confirmed") ? "confirmed" : "new")
                    .put("channels", spec.getJSONArray("channels")));
        }
        category.put("list", list);
    }

    public static void main(String[] args) throws Exception {
        CloudStandIn cloud = new CloudStandIn(new File(args.length > 0 ? args[0] : DIR + "/cloud.json"));
        cloud.start(args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("cloud stand-in listening on 127.0.0.1:" + cloud.server.getAddress().getPort());
    }

    public synchronized void start(int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "/standin.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, new SecureRandom());
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    /** The confirmation link last mailed to a login that registered, or null. */
    public synchronized String confirmationLink(String login) {
        return mailedLinks.get(login.toLowerCase());
    }

    /** Whether a tariff change with a price is paid: never here; only a test's own subclass pays. */
    protected boolean paid() {
        return false;
    }

    /** Ends every session, as the service does when sessions time out. */
    public synchronized void expireSessions() {
        // Unlike the service, no session here ends on its own: only this call removes them, and
        // stop() leaves them in place.
        sessions.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            synchronized (this) {
                reply = answer(host, path, query, body);
            }
            if (reply == null) {
                status = 401;
                reply = new JSONObject().put("error", "unauthorized");
            }
        } catch (NotFound e) {
            status = 404;
            reply = "{\"error\":\"not found\"}";
        } catch (Exception e) {
            status = 400;
            reply = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class NotFound extends Exception {
    }

    /** The reply of one call; null means the sid is missing or unknown (HTTP 401). */
    private Object answer(String host, String path, Map<String, String> query, String body) throws Exception {
        switch (path) {
            case "/home-find":
                return homeFind(host, new JSONObject(body).optString("user"));
            case "/weblogin":
                return weblogin(host, form(body));
            case "/oauth":
                return oauth(new JSONObject(body));
            case "/register":
                return register(host, new JSONObject(body));
            case "/confirm-async": {
                JSONObject account = pending.remove(new JSONObject(body).optString("code"));
                if (account == null)
                    return fail("bad confirmation code");
                accounts.put(account.getString("login").toLowerCase(), account);
                return ok().put("login", account.getString("login"));
            }
        }
        JSONObject session = sessions.get(query.get("sid"));
        if (session == null)
            return null;
        String account = session.getString("account");
        String viewer = session.getString("viewer");
        JSONObject owner = accounts.get(account.toLowerCase());
        switch (path) {
            case "/health":
                return ok().put("devices", visibleDevices(session, true));
            case "/available-resources": {
                JSONObject result = new JSONObject();
                JSONArray list = visibleDevices(session, false);
                for (int i = 0; i < list.length(); i++)
                    result.put(list.getJSONObject(i).getString("guid"), list.getJSONObject(i));
                return result;
            }
            case "/client-exchange": {
                JSONArray servers = new JSONArray();
                for (JSONObject device : devices.values()) {
                    if (device.optString("type").equals("server") && device.optString("owner").equals(account))
                        servers.put(new JSONObject().put("server_guid", device.getString("guid"))
                                .put("server_name", device.optString("name"))
                                .put("trails", device.optJSONArray("trails"))
                                .put("fingerprint", device.optString("fingerprint")));
                }
                return new JSONObject().put("servers", servers);
            }
            case "/push-recipient": {
                JSONObject request = new JSONObject(body);
                JSONObject recipients = owner.optJSONObject("push_recipients");
                if (recipients == null)
                    owner.put("push_recipients", recipients = new JSONObject());
                if (request.optBoolean("enabled"))
                    recipients.put(request.getString("recipient"), request.optString("platform"));
                else
                    recipients.remove(request.getString("recipient"));
                return ok();
            }
            case "/balance":
                return ok().put("balance", owner.optDouble("balance", 0))
                        .put("negative_balance", owner.optDouble("negative_balance", 0))
                        .put("currency", owner.optString("currency"));
            case "/currencies":
                return ok().put("currencies", data.getJSONArray("currencies"));
            case "/user-tariffs":
                return ok().put("lang", query.getOrDefault("lang", "")).put("tariffs", data.getJSONArray("tariffs"));
            case "/get-timezones":
                return data.getJSONArray("timezones");
            case "/user-data":
                if (!owner.optBoolean("legal_entity"))
                    return fail("not a legal entity");
                JSONObject result = ok();
                JSONObject legal = owner.getJSONObject("legal");
                for (java.util.Iterator<String> it = legal.keys(); it.hasNext(); ) {
                    String key = it.next();
                    result.put(key, legal.get(key));
                }
                return result;
            case "/legal-entity-request-invoice": {
                if (!owner.optBoolean("legal_entity"))
                    return fail("not a legal entity");
                Object amount = new JSONObject(body).opt("amount");
                if (!(amount instanceof String))
                    return fail("amount is not a string");
                try {
                    if (new java.math.BigDecimal((String) amount).signum() <= 0)
                        return fail("amount is not positive");
                } catch (NumberFormatException e) {
                    return fail("amount is not a number");
                }
                return ok();
            }
            case "/device-search": {
                JSONObject device = devices.get(query.getOrDefault("device_id", query.get("device_guid")));
                if (device == null || !device.optString("owner").isEmpty())
                    return fail("device not found");
                return ok().put("device", describe(device, false, false));
            }
            case "/device-add": {
                JSONObject request = new JSONObject(body);
                JSONObject device = devices.get(request.optString("guid"));
                if (device == null || !device.optString("owner").isEmpty())
                    return fail("device not found");
                device.put("owner", viewer);
                if (request.has("name"))
                    device.put("name", request.getString("name"));
                return ok();
            }
            case "/device-erase":
            case "/device-parameters":
            case "/indicator-history": {
                JSONObject device = ownDevice(viewer, query.get("device_guid"));
                if (device == null)
                    return fail("device not found");
                if (path.equals("/device-erase")) {
                    device.put("owner", "");
                    device.remove("shares");
                    return ok();
                }
                if (path.equals("/device-parameters"))
                    return ok().put("parameters", new JSONObject().put("name", device.optString("name"))
                            .put("guid", device.getString("guid")));
                JSONArray history = device.optJSONArray("history");
                JSONArray page = new JSONArray();
                int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
                for (int i = offset; history != null && i < history.length() && i < offset + limit; i++)
                    page.put(history.get(i));
                return ok().put("history", page);
            }
            case "/granted-shares-for-device": {
                JSONObject device = ownDevice(viewer, new JSONObject(body).optString("device_guid"));
                if (device == null)
                    return fail("device not found");
                return ok().put("users", shares(device));
            }
            case "/share-create":
            case "/role-edit": {
                JSONObject request = new JSONObject(body);
                JSONObject device = ownDevice(viewer, request.optString("device_guid"));
                String user = request.optString("user").toLowerCase();
                if (device == null || !accounts.containsKey(user))
                    return fail(device == null ? "device not found" : "user not found");
                JSONObject shares = shareMap(device);
                if (path.equals("/role-edit") && !shares.has(user))
                    return fail("not shared");
                shares.put(user, request.optString("rights", shares.optString(user, "view")));
                return ok();
            }
            case "/blacklist-add": {
                String user = new JSONObject(body).optString("user").toLowerCase();
                for (JSONObject device : devices.values()) {
                    if (device.optString("owner").equals(viewer))
                        shareMap(device).remove(user);
                }
                return ok();
            }
            case "/tv-update":
            case "/tv-get": {
                JSONObject request = new JSONObject(body);
                JSONObject device = ownDevice(viewer, request.optString("device_guid"));
                if (device == null)
                    return fail("device not found");
                String key = device.getString("guid") + "/" + request.optString("channel");
                if (path.equals("/tv-update"))
                    broadcasts.put(key, request);
                JSONObject broadcast = broadcasts.get(key);
                return ok().put("enabled", broadcast != null && broadcast.optBoolean("enabled"))
                        .put("description", broadcast == null ? "" : broadcast.optString("description"));
            }
            case "/alarm-categories":
            case "/alarm-list":
            case "/alarm-get":
            case "/alarm-status":
            case "/alarm-category-mute":
            case "/notification-list":
            case "/notification-edit":
                return alarms(owner, path, query, body);
            case "/service-edit": {
                JSONArray services = new JSONArray(body);
                for (int i = 0; i < services.length(); i++) {
                    JSONObject service = services.getJSONObject(i);
                    JSONObject device = ownDevice(viewer, service.optString("device_guid"));
                    if (device == null)
                        return fail("device not found");
                    if (!paid() && !free(service.optString("tariff")))
                        return fail("not paid"); // a tariff is bought
                    JSONArray channels = device.getJSONArray("channels");
                    for (int c = 0; c < channels.length(); c++) {
                        if (channels.getJSONObject(c).getString("guid").equals(service.optString("channel")))
                            channels.getJSONObject(c).put("tariff", service.optString("tariff"));
                    }
                }
                return ok();
            }
        }
        throw new NotFound();
    }

    /** The alarm calls, on the account's alarm categories; unprocessed alarms are the "new" ones. */
    private JSONObject alarms(JSONObject owner, String path, Map<String, String> query, String body) throws JSONException {
        JSONArray categories = owner.optJSONArray("alarm_categories");
        if (categories == null)
            categories = new JSONArray();
        JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
        long categoryId = request.has("category_id") ? request.getLong("category_id")
                : Long.parseLong(query.getOrDefault("category_id", "0"));
        JSONObject category = null;
        JSONArray result = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            JSONArray list = c.getJSONArray("list");
            if (c.getLong("id") == categoryId)
                category = c;
            if (path.equals("/alarm-categories")) {
                int unprocessed = 0;
                for (int a = 0; a < list.length(); a++)
                    if (list.getJSONObject(a).getString("status").equals("new"))
                        unprocessed++;
                JSONObject item = new JSONObject().put("id", c.getLong("id")).put("name", c.getString("name"))
                        .put("unprocessed", unprocessed).put("muted", c.optBoolean("muted"));
                if (list.length() > 0) {
                    JSONObject last = list.getJSONObject(0);
                    item.put("last_alarm", new JSONObject().put("id", last.getLong("id"))
                            .put("name", last.getString("name")).put("time", last.getLong("time")));
                }
                result.put(item);
            } else if (path.equals("/notification-list")) {
                result.put(new JSONObject().put("category_id", c.getLong("id")).put("name", c.getString("name"))
                        .put("enabled", !c.optBoolean("muted")));
            } else if (path.equals("/alarm-get")) {
                for (int a = 0; a < list.length(); a++) {
                    if (String.valueOf(list.getJSONObject(a).getLong("id")).equals(query.get("id")))
                        return ok().put("alarm", new JSONObject(list.getJSONObject(a).toString())
                                .put("category_id", c.getLong("id")));
                }
            }
        }
        switch (path) {
            case "/alarm-categories":
                return ok().put("categories", result);
            case "/notification-list":
                return ok().put("notifications", result);
            case "/alarm-get":
                return fail("alarm not found");
        }
        if (category == null)
            return fail("category not found");
        JSONArray list = category.getJSONArray("list");
        switch (path) {
            case "/alarm-list": {
                int count = Integer.parseInt(query.get("count"));
                int from = Integer.parseInt(query.get("page")) * count;
                for (int i = from; i < list.length() && i < from + count; i++)
                    result.put(list.getJSONObject(i));
                return ok().put("alarms", result);
            }
            case "/alarm-status": {
                JSONArray ids = request.getJSONArray("ids");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject alarm = list.getJSONObject(i);
                    boolean named = ids.length() == 0;
                    for (int k = 0; k < ids.length(); k++)
                        named |= ids.getLong(k) == alarm.getLong("id");
                    if (named)
                        alarm.put("status", request.getString("status"));
                }
                return ok();
            }
            case "/alarm-category-mute":
                category.put("muted", request.getBoolean("muted"));
                return ok();
            default: // notification-edit
                category.put("muted", !request.getBoolean("enabled"));
                return ok();
        }
    }

    /**
     * Region hosts and nodes both answer. A user of another region is sent there (a home with
     * only its region host); a user of this region gets the home of his node.
     */
    private JSONObject homeFind(String host, String user) throws JSONException {
        JSONObject account = accounts.get(user.toLowerCase());
        if (account == null)
            return new JSONObject().put("error", "bad username or password");
        String login = account.getString("login");
        String region = account.getString("region");
        JSONObject home = new JSONObject().put("account", login);
        if (!region.equals(data.getJSONObject("hosts").optString(host))) {
            home.put("node", "").put("region", data.getJSONObject("region_hosts").getString(region));
        } else {
            home.put("node", account.getString("node")).put("region", region).put("is_primary", true);
        }
        return new JSONObject().put("user", login).put("homes", new JSONArray().put(home));
    }

    /**
     * The account signs in with its password or oauth key; another account's node is entered with
     * an empty password and the guest key of a user that account shares devices with.
     */
    private JSONObject weblogin(String host, Map<String, String> form) throws JSONException {
        JSONObject account = accounts.get(form.getOrDefault("login", "").toLowerCase());
        String password = form.getOrDefault("password", "");
        String oauthKey = form.getOrDefault("oauth_key", "");
        String guestKey = form.getOrDefault("guest_key", "");
        if (account == null || !account.getString("node").equals(host))
            return fail("bad username or password");
        String login = account.getString("login");
        String viewer;
        if (!password.isEmpty()) {
            if (!password.equals(account.getString("password")))
                return fail("bad username or password");
            viewer = login;
        } else if (!oauthKey.isEmpty()) {
            if (!login.equals(oauthKeys.get(oauthKey)))
                return fail("bad username or password");
            viewer = login;
        } else {
            viewer = guestKeys.get(guestKey);
            if (viewer == null || sharedWith(login, viewer).length() == 0)
                return fail("bad username or password");
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, new JSONObject().put("account", login).put("viewer", viewer).put("node", host));
        JSONObject reply = ok().put("sid", sid).put("account", login);
        if (viewer.equals(login)) {
            String key = UUID.randomUUID().toString();
            guestKeys.put(key, login);
            JSONArray sharing = new JSONArray();
            for (JSONObject other : accounts.values()) {
                if (!other.getString("login").equals(login) && sharedWith(other.getString("login"), login).length() > 0)
                    sharing.put(other.getString("login"));
            }
            reply.put("guest_key", key)
                 .put("support_multiaccount", true)
                 .put("legal_entity", account.optBoolean("legal_entity"))
                 .put("partner", account.optBoolean("partner"))
                 .put("pay_system_enable", account.optBoolean("pay_system_enable", true))
                 .put("shared_accounts", sharing);
        }
        return reply;
    }

    /**
     * A new login (an e-mail not yet known or waiting) with a password is kept until the code of
     * the link mailed to it is confirmed; the account then gets the new-account template, homed on
     * the node of the region it was sent.
     */
    private JSONObject register(String host, JSONObject request) throws JSONException {
        String login = request.optString("login").trim();
        if (!login.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || request.optString("password").isEmpty())
            return fail("bad login or password");
        for (JSONObject account : pending.values()) {
            if (account.getString("login").equalsIgnoreCase(login))
                return fail("user exists");
        }
        if (accounts.containsKey(login.toLowerCase()))
            return fail("user exists");
        JSONObject account = new JSONObject(data.getJSONObject("new_account").toString())
                .put("login", login).put("password", request.getString("password"))
                .put("legal_entity", request.optBoolean("legal_entity"))
                .put("lang", request.optString("lang"));
        String region = request.optString("region").toLowerCase();
        JSONObject nodes = data.getJSONObject("region_nodes");
        if (nodes.has(region)) // a region it does not hold leaves new_account's
            account.put("region", region).put("node", nodes.getString(region));
        if (account.getBoolean("legal_entity"))
            account.put("legal", new JSONObject());
        String code = UUID.randomUUID().toString().replace("-", "");
        pending.put(code, account);
        // Nothing is mailed here, unlike the service, which sends this link to the login; it is
        // only kept for confirmationLink() to return.
        mailedLinks.put(login.toLowerCase(), "https://" + host + "/confirm?code=" + code);
        return ok();
    }

    /** A Google id token known to the service signs its e-mail in; a new e-mail gets an account. */
    private JSONObject oauth(JSONObject request) throws JSONException {
        JSONArray google = data.getJSONArray("google");
        String email = null;
        for (int i = 0; i < google.length(); i++) {
            if (google.getJSONObject(i).getString("token").equals(request.optString("token")))
                email = google.getJSONObject(i).getString("email");
        }
        if (email == null || !"google_token".equals(request.optString("type")))
            return new JSONObject().put("success", false);
        boolean newUser = !accounts.containsKey(email.toLowerCase());
        if (newUser) {
            JSONObject account = new JSONObject(data.getJSONObject("new_account").toString());
            accounts.put(email.toLowerCase(), account.put("login", email).put("password", ""));
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        oauthKeys.put(key, email);
        return new JSONObject().put("success", true).put("login", email).put("oauth_key", key).put("new_user", newUser);
    }

    /** Devices the session sees: the account's own, or in a shared session those shared with the viewer. */
    private JSONArray visibleDevices(JSONObject session, boolean health) throws JSONException {
        String account = session.getString("account");
        String viewer = session.getString("viewer");
        JSONArray result = new JSONArray();
        for (JSONObject device : devices.values()) {
            if (!device.optString("owner").equals(account))
                continue;
            boolean shared = !viewer.equals(account);
            if (shared && !shareMap(device).has(viewer))
                continue;
            result.put(describe(device, shared, health));
        }
        return result;
    }

    private JSONObject describe(JSONObject device, boolean shared, boolean health) throws JSONException {
        JSONObject result = new JSONObject()
                .put("guid", device.getString("guid"))
                .put("type", device.getString("type"))
                .put("name", device.optString("name"))
                .put("owner", device.optString("owner"))
                .put("hub", device.optString("hub"))
                .put("shared", shared)
                .put("blocked", device.optBoolean("blocked"));
        if (health)
            result.put("health", new JSONObject().put("connection", device.optString("connection", "connected")));
        if (device.has("channels"))
            result.put("channels", new JSONArray(device.getJSONArray("channels").toString()));
        return result;
    }

    /** No tariff, or a tariff of the catalogue without a price. */
    private boolean free(String tariff) throws JSONException {
        JSONArray tariffs = data.getJSONArray("tariffs");
        for (int i = 0; i < tariffs.length(); i++) {
            if (tariffs.getJSONObject(i).getString("id").equals(tariff))
                return tariffs.getJSONObject(i).optDouble("price", 0) == 0;
        }
        return tariff.isEmpty();
    }

    private JSONObject ownDevice(String viewer, String guid) {
        JSONObject device = guid == null ? null : devices.get(guid);
        return device != null && device.optString("owner").equals(viewer) ? device : null;
    }

    /** The share map of a device: user -> rights. Shares of the data file are read from the owner. */
    private JSONObject shareMap(JSONObject device) throws JSONException {
        if (!device.has("shares")) {
            JSONObject map = new JSONObject();
            JSONObject owner = accounts.get(device.optString("owner").toLowerCase());
            JSONObject given = owner == null ? null : owner.optJSONObject("shares");
            JSONArray users = given == null ? null : given.optJSONArray(device.getString("guid"));
            for (int i = 0; users != null && i < users.length(); i++)
                map.put(users.getString(i).toLowerCase(), "view");
            device.put("shares", map);
        }
        return device.getJSONObject("shares");
    }

    private JSONArray shares(JSONObject device) throws JSONException {
        JSONArray users = new JSONArray();
        JSONObject map = shareMap(device);
        for (java.util.Iterator<String> it = map.keys(); it.hasNext(); ) {
            String user = it.next();
            users.put(new JSONObject().put("user", user).put("rights", map.getString(user)));
        }
        return users;
    }

    /** Devices of owner shared with viewer. */
    private JSONArray sharedWith(String owner, String viewer) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject device : devices.values()) {
            if (device.optString("owner").equals(owner) && shareMap(device).has(viewer.toLowerCase()))
                result.put(device.getString("guid"));
        }
        return result;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", 1);
    }

    private static JSONObject fail(String error) throws JSONException {
        return new JSONObject().put("success", 0).put("error_code", error);
    }

    /** key=value pairs joined by '&', each part URL-decoded (a raw space is kept as it is). */
    private static Map<String, String> form(String text) {
        Map<String, String> result = new HashMap<>();
        if (text == null || text.isEmpty())
            return result;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            bytes.write(buffer, 0, n);
        return bytes.toString(StandardCharsets.UTF_8.name());
    }
}
