/*
 * Turns a server's enable flag, its availability state and its last error into one localized
 * status line. The enable flag is checked before the availability, and the server's own error text
 * is shown either as is or placed inside a format string.
 */
package dssl.client.util;

import android.content.res.Resources;

import dssl.client.R;
import dssl.client.restful.Server;

public final class UiUtils {
    private UiUtils() {
    }

    /**
     * The connection state of a server (an added server, a cloud camera or the cloud) in words.
     */
    public static String getLocalizedConnectionState(Server server, Resources resources) {
        // A server switched off reads as disabled whatever its availability says.
        if (!server.enable) {
            return resources.getString(R.string.availability_state_disabled);
        }
        switch (server.availability) {
            case AVAILABLE:
                return resources.getString(R.string.availability_state_available);
            case CONNECTING:
            // Both the connection and the login step read as connecting.
            case REQUESTING_LOGIN:
                return resources.getString(R.string.availability_state_connecting);
            case WAIT_CLOUD_DEVICES:
                return resources.getString(R.string.availability_state_wait_cloud_devices);
            case WAIT_RECONNECTING_TIMEOUT:
                return resources.getString(R.string.availability_state_wait_reconnecting);
            case INACTIVE_CLOUD: // the cloud refused the login: its reason, such as a wrong password
                // Falls back to the generic inactive-cloud text when last_error is null or empty.
                return server.last_error != null && !server.last_error.isEmpty() ? server.last_error
                        : resources.getString(R.string.availability_state_inactive_cloud);
            case INACTIVE_CLOUD_CAMERA:
                return resources.getString(R.string.availability_state_inactive_cloud_camera);
            // Shares its text with a server switched off by the user.
            case DISABLED_CLOUD:
                return resources.getString(R.string.availability_state_disabled);
            // Every other state shows the last error inside the failed text when there is one,
            // else the plain not-available text.
            default:
                return server.last_error != null && !server.last_error.isEmpty()
                        ? resources.getString(R.string.availability_state_failed, server.last_error)
                        : resources.getString(R.string.availability_state_not_available);
        }
    }
}
