package dssl.client.services;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.network.Connection;
import dssl.client.restful.Cloud;

/**
 * While the app is in front, refreshes the signed-in cloud at once and then every minute: health of
 * every node (which renews a lost session first, so a cloud signed in at an earlier run signs in
 * again when the app starts), and with it resources, balance and trails.
 */
@Singleton
public class CloudPeriodicalScaner implements DefaultLifecycleObserver {
    static final long PERIOD = 60000L;

    private final Cloud cloud;
    private volatile int generation;

    @Inject
    public CloudPeriodicalScaner(Cloud cloud) {
        this.cloud = cloud;
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        schedule(++generation, 0);
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        generation++;
    }

    private void schedule(int run, long delay) {
        Connection.delay(delay, () -> {
            if (run != generation)
                return;
            if (cloud.isUserSignedIn())
                cloud.updateHealths();
            schedule(run, PERIOD);
        });
    }
}
