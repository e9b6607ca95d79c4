/*
 * Refreshes server health in a repeating delayed chain while the app is started. Each round waits
 * the set timeout, or DEFAULT_TIMEOUT when none is above zero, then asks each online server the
 * enumeration visits for its health and schedules the next round. onStart and onStop both bump
 * generation, so a round queued before a stop finds a newer value and ends its chain.
 */
package dssl.client.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.network.Connection;
import dssl.client.network.request.HttpsRequest;
import dssl.client.restful.Cloud;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;

/**
 * While the app is in front, refreshes the health of every enabled server each interval (one
 * minute until one is set), and keeps the level of health notifications the user chose.
 */
@Singleton
public class HealthScanner implements DefaultLifecycleObserver {
    static final long DEFAULT_TIMEOUT = 60000L;

    private final Context context;
    private final Settings settings;
    private final Cloud cloud;
    private final FirebaseAnalytics analytics;
    private long timeout;
    private String notificationLevel;
    /**
     * Example: start makes it 1, stop 2, start 3; the round queued by run 1 sees 3 and returns,
     * leaving only the chain of run 3.
     */
    private volatile int generation;

    @Inject
    public HealthScanner(Context context, Settings settings, Cloud cloud, FirebaseAnalytics analytics) {
        this.context = context;
        this.settings = settings;
        this.cloud = cloud;
        this.analytics = analytics;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        schedule(++generation);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        generation++;
    }

    private void schedule(int run) {
        // The wait comes before the first round, so the first refresh is one interval after start;
        // timeout is read each round, so setTimeout applies from the next wait.
        Connection.delay(timeout > 0 ? timeout : DEFAULT_TIMEOUT, () -> {
            if (run != generation)
                return;
            settings.enumerateServers(new Settings.Visitor() {
                @Override
                public void look(Server server) {
                    if (!server.isOnline()) return;
                    HttpsRequest request = server.makeRequest();
                    // updateHealth fills the request, which then has to be sent by execute.
                    server.updateHealth(request);
                    request.execute();
                }
            }, true);
            schedule(run);
        });
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void onNotificationLevelChanged(String level) {
        notificationLevel = level;
    }
}
