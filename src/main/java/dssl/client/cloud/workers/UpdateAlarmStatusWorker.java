/*
 * Sends the status of a single alarm through AlarmsRepository. It reads the alarm id under its own
 * key, and the category id and status name under BatchUpdateAlarmStatusWorker's keys. A normal
 * return ends the work as success. An IOException is logged and returns retry for WorkManager to
 * run it again later.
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

/** Sends one alarm's status to the cloud, again until it is taken. */
public class UpdateAlarmStatusWorker extends Worker {
    /**
     * The category id and status are not defined here; they come under
     * BatchUpdateAlarmStatusWorker's keys.
     */
    public static final String KEY_ALARM_ID = "alarm_id";

    private final AlarmsRepository repository;

    @AssistedInject
    public UpdateAlarmStatusWorker(@Assisted Context context, @Assisted WorkerParameters params,
                                   AlarmsRepository repository) {
        super(context, params);
        this.repository = repository;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Reads as 0 when the key is missing. The same value goes into the log line on failure.
        long alarmId = getInputData().getLong(KEY_ALARM_ID, 0);
        try {
            // Wraps the one alarm id in a single-element list, where the batch worker sends an
            // empty list for the whole category.
            repository.sendAlarmStatus(getInputData().getLong(BatchUpdateAlarmStatusWorker.KEY_CATEGORY_ID, 0),
                    Collections.singletonList(alarmId),
                    AlarmStatus.valueOf(getInputData().getString(BatchUpdateAlarmStatusWorker.KEY_STATUS)));
            return Result.success();
        } catch (IOException e) {
            Timber.w(e, "Status of alarm %d not sent", alarmId);
            return Result.retry();
        }
    }

    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<UpdateAlarmStatusWorker> {
    }
}
