/*
 * Turns cloud notifications for one alarm category on or off from a background job. It needs a
 * signed-in session and builds an AlarmsSettingsNotification from the category id, an empty string
 * and the enabled flag. The suspend cloud call runs synchronously on the worker thread through
 * runBlocking. The response's success field decides between success and failure, and any thrown
 * exception leads to retry.
 */
package dssl.client.cloud.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.auth.Authentication;
import dssl.client.auth.Session;
import dssl.client.cloud.alarms.settings.models.AlarmsSettingsEditResponse;
import dssl.client.cloud.alarms.settings.models.AlarmsSettingsNotification;
import dssl.client.di.modules.WorkerAssistedFactory;
import dssl.client.network.TrassirApi;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import timber.log.Timber;

/** Sends whether the cloud notifies of an alarm category (notification-edit), again until it is taken. */
public class UpdateAlarmSettingsWorker extends Worker {
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_ENABLED = "enabled";

    private final Authentication authentication;

    @AssistedInject
    public UpdateAlarmSettingsWorker(@Assisted Context context, @Assisted WorkerParameters params,
                                     Authentication authentication) {
        super(context, params);
        this.authentication = authentication;
    }

    @NonNull
    @Override
    public Result doWork() {
        Session session = authentication.getSession();
        // With no session, the work ends as failure and is not retried.
        if (session == null) return Result.failure();
        AlarmsSettingsNotification notification = new AlarmsSettingsNotification(
                getInputData().getLong(KEY_CATEGORY_ID, 0), "", getInputData().getBoolean(KEY_ENABLED, true));
        try {
            // runBlocking lets the synchronous doWork wait for the suspend API. The continuation
            // is passed as the suspend function's last argument, and blocking is acceptable on the
            // worker's background thread.
            AlarmsSettingsEditResponse response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> TrassirApi.getCloudApi(session.getNode())
                            .applyAlarmsSettings(session.getSid(), notification, continuation));
            // Only success == 1 counts as accepted. Any other value fails for good, with no retry.
            return response.getSuccess() == 1 ? Result.success() : Result.failure();
        } catch (Exception e) {
            Timber.w(e, "Alarm settings not sent");
            return Result.retry();
        }
    }

    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<UpdateAlarmSettingsWorker> {
    }
}
