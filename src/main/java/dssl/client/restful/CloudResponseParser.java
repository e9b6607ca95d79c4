package dssl.client.restful;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import dssl.client.TrassirApp;
import dssl.client.network.Response;
import dssl.client.util.Utils;

/**
 * Reads the cloud's replies into the Cloud: the session of a weblogin (sid, guest key, the account's
 * flags and the accounts that share devices with it), the devices of a node (registrators and
 * cameras with their channels) and the balance.
 */
public final class CloudResponseParser {
    /** Channels the node lists now, and channels it listed before but no longer does. */
    public enum ChannelResourceType {
        CHANNEL, CHANNEL_LOST
    }

    private CloudResponseParser() {
    }

    /**
     * Keeps the node's sid (in its session and its connection) and, for the signed-in account's own
     * home, the cloud's sid and flags. Returns true when weblogins to shared accounts' homes were
     * started, which the caller then waits for. A reply without a sid is an error.
     */
    public static boolean parseWebloginToCloud(Response response, JSONObject sessionInfo, String nodeKey)
            throws JSONException {
        Cloud cloud = Cloud.getInstance();
        String sid = sessionInfo.optString("sid");
        if (sid.isEmpty()) {
            response.error_result = new Exception("no session in the weblogin reply");
            return false;
        }
        JSONObject session = cloud.homeNodeSessions.optJSONObject(nodeKey);
        if (session == null)
            return false;
        session.put("sid", sid);
        if (response.server != null) {
            response.server.setSid(sid);
            response.server.setAvailabilty(Server.AvailabilityState.AVAILABLE);
        }
        if (!cloud.user.equals(session.optString("account")))
            return false;

        if (cloud.isPrimaryHomeNode(session)) {
            cloud.setSid(sid);
            cloud.isOnline = true;
        }
        cloud.guestKey = sessionInfo.optString("guest_key", cloud.guestKey);
        cloud.supportMultiaccount = Utils.optBoolean(sessionInfo, "support_multiaccount", cloud.supportMultiaccount);
        cloud.isLegalEntity = Utils.optBoolean(sessionInfo, "legal_entity", cloud.isLegalEntity);
        cloud.partner = Utils.optBoolean(sessionInfo, "partner", cloud.partner);
        cloud.paySystemEnable = Utils.optBoolean(sessionInfo, "pay_system_enable", cloud.paySystemEnable);
        cloud.regionRedirect = Utils.optBoolean(sessionInfo, "region_redirect", cloud.regionRedirect);

        JSONArray shared = sessionInfo.optJSONArray("shared_accounts");
        if (!cloud.supportMultiaccount || shared == null || shared.length() == 0)
            return false;
        for (int i = 0; i < shared.length(); i++)
            cloud.createFindCloudHomeRequestForAccount(shared.getString(i));
        return true;
    }

    /**
     * Each device of the node becomes a registrator model ("server") or a camera with its channels;
     * a camera of the node that its health no longer lists was erased from the account and goes.
     * A camera guid that another node already serves cannot be told apart: IllegalStateException.
     */
    public static void parseCloudDevicesList(JSONObject sessionInfo, JSONArray devices, String nodeKey,
                                             boolean fromHealth) throws JSONException {
        if (devices == null)
            return;
        Cloud cloud = Cloud.getInstance();
        Settings settings = TrassirApp.Companion.getInstance().getAppComponent().getSettings();
        String account = sessionInfo.optString("account");
        Set<String> listed = new HashSet<>();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            String guid = device.getString("guid");
            listed.add(guid);
            if ("server".equals(device.optString("type"))) {
                CloudTrassirModel model = new CloudTrassirModel();
                model.setGuid(guid);
                model.setName(device.optString("name"));
                model.setHub(device.optString("hub"));
                model.setNodeKey(nodeKey);
                model.setConnectionKey(Utils.createConnectionKey(guid, device.optString("hub")));
                cloud.addTrassirModel(model);
                continue;
            }

            CloudCamera known = cloud.getCameraByDeviceGuid(guid);
            if (known != null && !(known instanceof CloudCameraPlaceholder) && known.nodeKey != null
                    && !known.nodeKey.equals(nodeKey))
                throw new IllegalStateException("camera " + guid + " is on two nodes");

            CloudCamera camera = known != null && !(known instanceof CloudCameraPlaceholder) ? known : new CloudCamera();
            camera.id = guid;
            camera.name = device.optString("name");
            camera.user = account;
            camera.nodeKey = nodeKey;
            camera.isShared = Utils.optBoolean(device, "shared", false);
            camera.isBlocked = Utils.optBoolean(device, "blocked", false);
            camera.setConnectionKey(Utils.createConnectionKey(guid, nodeKey));
            JSONObject health = device.optJSONObject("health");
            if (health != null) {
                camera.health = new DeviceHealth();
                String state = health.optString("connection");
                camera.health.health_connection_state = "connected".equals(state)
                        ? DeviceHealth.HealthConnectionState.CONNECTED
                        : "disconnected".equals(state) ? DeviceHealth.HealthConnectionState.DISCONNECTED
                        : DeviceHealth.HealthConnectionState.UNKNOWN;
            }

            Server.Channels channels = new Server.Channels();
            JSONArray list = device.optJSONArray("channels");
            for (int c = 0; list != null && c < list.length(); c++) {
                JSONObject json = list.getJSONObject(c);
                ChannelId id = new ChannelId(json.getString("guid"), guid);
                id.fromCloudCamera = true;
                Channel channel = new Channel(id);
                channel.name = json.optString("name");
                channel.tariff = json.optString("tariff");
                channels.put(id.getChannelId(), channel);
            }
            if (known instanceof CloudCameraPlaceholder)
                cloud.removeCameraByConnectionKey(known.connectionKey());
            Server.Channels before = settings.getServerChannels(guid);
            cloud.addOrReplaceCameraWithChannels(camera, before != null ? before : new Server.Channels(), channels, fromHealth);
        }
        for (CloudCamera camera : cloud.copyOfCameras().values()) {
            if (fromHealth && nodeKey.equals(camera.nodeKey) && !(camera instanceof CloudCameraPlaceholder)
                    && !listed.contains(camera.id)) {
                cloud.removeCameraByConnectionKey(camera.connectionKey());
                cloud.deleteCloudCameraInformation(camera);
            }
        }
    }

    public static void parseBalanceFromJson(JSONObject json, boolean silent) {
        Cloud.getInstance().setBalanceInformation((float) json.optDouble("balance", 0),
                (float) json.optDouble("negative_balance", 0), json.optString("currency", ""), silent);
    }
}
