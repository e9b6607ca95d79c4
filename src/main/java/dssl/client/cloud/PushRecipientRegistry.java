/*
 * Records in SharedPreferences whether this device is a push recipient, and queues
 * UpdatePushRecipientWorker to tell the cloud. register and unregister both go through update.
 * update creates the recipient id on first use, keeps it, and enqueues unique work under a single
 * name with REPLACE, so the latest request replaces any that is still pending.
 */
package dssl.client.cloud;

import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether this device receives the account's alarm pushes. register marks it as a recipient;
 * unregister, given the home node and session it was registered through, clears that. The cloud
 * is told by UpdatePushRecipientWorker, under this device's recipient id.
 */
@Singleton
public class PushRecipientRegistry {
    static final String KEY_REGISTERED = "push_recipient_registered";
    static final String KEY_RECIPIENT_ID = "push_recipient_id";
    static final String WORK_NAME = "update_push_recipient";

    private final SharedPreferences preferences;
    private final WorkManager workManager;

    @Inject
    public PushRecipientRegistry(SharedPreferences preferences, WorkManager workManager) {
        this.preferences = preferences;
        this.workManager = workManager;
    }

    public void register() {
        preferences.edit().putBoolean(KEY_REGISTERED, true).apply();
        // No node or sid is passed, so the worker uses whatever session exists when it runs.
        update(new Data.Builder().putBoolean(UpdatePushRecipientWorker.KEY_ENABLED, true));
    }

    public void unregister(String node, String sid) {
        // Only a device marked as registered sends a switch-off; repeated unregister calls do
        // nothing.
        if (!preferences.getBoolean(KEY_REGISTERED, false))
            return;
        preferences.edit().putBoolean(KEY_REGISTERED, false).apply();
        // The node and sid are passed in because the session ends at sign-out, before the worker
        // runs.
        update(new Data.Builder().putBoolean(UpdatePushRecipientWorker.KEY_ENABLED, false)
                .putString(UpdatePushRecipientWorker.KEY_NODE, node)
                .putString(UpdatePushRecipientWorker.KEY_SID, sid));
    }

    private void update(Data.Builder input) {
        // A random UUID, created once and reused by every later request.
        String recipient = preferences.getString(KEY_RECIPIENT_ID, null);
        if (recipient == null) {
            recipient = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_RECIPIENT_ID, recipient).apply();
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdatePushRecipientWorker.class)
                .setInputData(input.putString(UpdatePushRecipientWorker.KEY_RECIPIENT, recipient).build())
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        // REPLACE means that after a register followed by an unregister while offline, only the
        // unregister is sent.
        workManager.enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }
}
