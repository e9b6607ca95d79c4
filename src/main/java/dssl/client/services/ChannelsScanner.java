package dssl.client.services;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.restful.CloudTrassir;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;

/**
 * While the app is in front, looks at once and again every half minute for the channels of the added local
 * servers that are enabled: one that has no session (dropped or never reached) is connected
 * again, which fetches its channels; an online one is asked for its channel list again.
 */
@Singleton
public class ChannelsScanner implements DefaultLifecycleObserver {
    static final long SCAN_PERIOD_MS = 30_000;

    private final Settings settings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            scanOnce();
            handler.postDelayed(this, SCAN_PERIOD_MS);
        }
    };

    @Inject
    public ChannelsScanner(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        handler.removeCallbacks(scan);
        handler.post(scan);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        handler.removeCallbacks(scan);
    }

    void scanOnce() {
        for (Server server : settings.getAddedServers()) {
            if (server instanceof CloudTrassir || !server.enable) continue;
            if (!server.isOnline() && server.isReadyForRenewSession()) {
                server.connect();
            } else if (server.isOnline()) {
                server.updateChannels();
            }
        }
    }
}
