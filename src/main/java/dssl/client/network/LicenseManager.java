package dssl.client.network;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.work.WorkManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.db.MainDatabase;
import dssl.client.restful.Settings;

/**
 * Follows the activity's lifecycle for the licences of the added servers (stored in the database,
 * uploaded by a worker).
 */
@Singleton
public class LicenseManager implements DefaultLifecycleObserver {
    private final FirebaseRemoteConfig remoteConfig;
    private final Settings settings;
    private final MainDatabase database;
    private final WorkManager workManager;

    @Inject
    public LicenseManager(FirebaseRemoteConfig remoteConfig, Settings settings, MainDatabase database,
                          WorkManager workManager) {
        this.remoteConfig = remoteConfig;
        this.settings = settings;
        this.database = database;
        this.workManager = workManager;
    }
}
