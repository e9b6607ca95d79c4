/*
 * Takes a category id and a status name from the work input and has AlarmsRepository send that
 * status for the category with an empty alarm list. A normal return ends the work as success. An
 * IOException is logged and returns retry, so WorkManager schedules the work again later.
 */
package dssl.client.cloud.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.Collections;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.cloud.AlarmsRepository;
import dssl.client.di.modules.WorkerAssistedFactory;
import dssl.client.models.AlarmStatus;
import timber.log.Timber;

/** Sends the status of every alarm of a category (confirm all) to the cloud, again until it is taken. */
public class BatchUpdateAlarmStatusWorker extends Worker {
    /**
     * Also read by UpdateAlarmStatusWorker, so both workers take the category and status under the
     * same keys.
     */
    public static final String KEY_CATEGORY_ID = "category_id";
    public static final String KEY_STATUS = "status";

    private final AlarmsRepository repository;

    @AssistedInject
    public BatchUpdateAlarmStatusWorker(@Assisted Context context, @Assisted WorkerParameters params,
                                        AlarmsRepository repository) {
        super(context, params);
        this.repository = repository;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Reads as 0 when the key is missing.
        long categoryId = getInputData().getLong(KEY_CATEGORY_ID, 0);
        try {
            // The status string must be the exact name of an AlarmStatus constant, since valueOf
            // matches names exactly. The empty list is what sets this apart from the single-alarm
            // call in UpdateAlarmStatusWorker.
            repository.sendAlarmStatus(categoryId, Collections.emptyList(),
                    AlarmStatus.valueOf(getInputData().getString(KEY_STATUS)));
            return Result.success();
        } catch (IOException e) {
            Timber.w(e, "Status of the alarms of category %d not sent", categoryId);
            return Result.retry();
        }
    }

    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<BatchUpdateAlarmStatusWorker> {
    }
}
