package dssl.client.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dssl.client.eventbus.Subscribe;
import dssl.client.events.ConnectivityEvent;
import dssl.client.events.SubscriptionWindow;

/** Whether the device has a network connection now, and the receiver that tells the app when that changes. */
public final class NetworkAvailability {
    private NetworkAvailability() {
    }

    public static boolean isAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sends a ConnectivityEvent on the connectivity window for each change of the watched network:
     * Create when it connects, Finish when it drops, Update when the device moves to another network
     * while connected. By default (ANY_TYPE) the watched network is the active one, whatever its
     * type; setType narrows it to one type (the Wi-Fi, while camera set-up checks it).
     */
    public static class Receiver extends BroadcastReceiver {
        public static final int ANY_TYPE = 7;

        private int type = ANY_TYPE;
        private Boolean wasConnected;
        private int lastType = -1;

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = type == ANY_TYPE ? manager.getActiveNetworkInfo() : manager.getNetworkInfo(type);
            boolean connected = info != null && info.isConnected();
            Subscribe.Tags tag;
            if (wasConnected == null || wasConnected != connected) {
                tag = connected ? Subscribe.Tags.Create : Subscribe.Tags.Finish;
            } else if (connected && info.getType() != lastType) {
                tag = Subscribe.Tags.Update;
            } else {
                return;
            }
            wasConnected = connected;
            lastType = info != null ? info.getType() : -1;
            SubscriptionWindow.getConnectivitySubscription().send(new ConnectivityEvent(info), tag);
        }
    }
}
