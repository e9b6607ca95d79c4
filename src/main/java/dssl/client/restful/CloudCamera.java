package dssl.client.restful;

import org.json.JSONException;
import org.json.JSONObject;

import dssl.client.network.Response;
import dssl.client.network.handlers.JsonResponseHandler;

/** A camera of the cloud account, with the connection that serves its paid channels. */
public class CloudCamera extends Server {
    public long deviceId;
    public boolean isShared;
    public boolean isBlocked;
    public boolean isSubscribe;
    /** The connection used for channels with a tariff. */
    public CloudCamera vtrassir;
    public DeviceHealth health;
    /** The balance of a subscription camera; null while the cloud has not reported one. */
    public SubscriptionCameraBalance subscriptionBalance;

    public CloudCamera() {
    }

    public CloudCamera(CloudCamera source) {
        id = source.id;
        localId = source.localId;
        name = source.name;
        user = source.user;
        nodeKey = source.nodeKey;
        enable = source.enable;
        deviceId = source.deviceId;
        isShared = source.isShared;
        isBlocked = source.isBlocked;
        isSubscribe = source.isSubscribe;
        vtrassir = source.vtrassir;
        health = source.health;
        subscriptionBalance = source.subscriptionBalance;
        setConnectionKey(source.connectionKey());
    }

    /** Takes the name that /device-parameters reports for the camera. */
    public static class UpdateCameraDeviceParameters extends JsonResponseHandler {
        private final CloudCamera camera;

        public UpdateCameraDeviceParameters(CloudCamera camera) {
            this.camera = camera;
        }

        @Override
        public void process(Response response) {
            super.process(response);
            try {
                JSONObject parameters = new JSONObject(response.received_string).optJSONObject("parameters");
                if (parameters != null) camera.name = parameters.optString("name", camera.name);
            } catch (JSONException e) {
                response.error_result = e;
            }
        }
    }
}
