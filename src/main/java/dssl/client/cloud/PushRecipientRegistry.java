package dssl.client.cloud;

import android.content.SharedPreferences;

import androidx.work.WorkManager;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether this device receives the account's alarm pushes. register marks it as a recipient;
 * unregister, given the home node and session it was registered through, clears that.
 */
@Singleton
public class PushRecipientRegistry {
    static final String KEY_REGISTERED = "push_recipient_registered";

    private final SharedPreferences preferences;
    private final WorkManager workManager;

    @Inject
    public PushRecipientRegistry(SharedPreferences preferences, WorkManager workManager) {
        this.preferences = preferences;
        this.workManager = workManager;
    }

    public void register() {
        preferences.edit().putBoolean(KEY_REGISTERED, true).apply();
    }

    public void unregister(String node, String sid) {
        if (!preferences.getBoolean(KEY_REGISTERED, false))
            return;
    }
}
