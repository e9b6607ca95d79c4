package dssl.client.restful;

/** The health of a cloud camera as the cloud reports it. */
public class DeviceHealth {
    public enum HealthConnectionState { UNKNOWN, CONNECTED, DISCONNECTED }

    public HealthConnectionState health_connection_state = HealthConnectionState.UNKNOWN;
}
