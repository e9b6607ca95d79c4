/*
 * Carries the NetworkInfo it was made with; getInfo returns that same object.
 */
package dssl.client.events;

import android.net.NetworkInfo;

/** The device's network changed. */
public class ConnectivityEvent {
    private final NetworkInfo info;

    public ConnectivityEvent(NetworkInfo info) {
        this.info = info;
    }

    public NetworkInfo getInfo() {
        return info;
    }
}
