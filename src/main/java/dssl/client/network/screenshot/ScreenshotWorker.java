/*
 * A WorkManager worker built through an assisted factory: WorkManager supplies the context and the
 * parameters, and the object graph supplies the rest. doWork returns failure at once and uses none
 * of the injected members, so every run ends failed and is not retried.
 */
package dssl.client.network.screenshot;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.di.modules.WorkerAssistedFactory;
import okhttp3.OkHttpClient;

/**
 * The screenshot job that the object graph builds. No code enqueues it, so a run has nothing to
 * take and fails.
 */
public class ScreenshotWorker extends Worker {

    private final WorkManager workManager;
    private final ScreenshotManager screenshotManager;
    private final OkHttpClient okHttpClient;

    @AssistedInject
    public ScreenshotWorker(@Assisted Context context, @Assisted WorkerParameters params,
                            WorkManager workManager, ScreenshotManager screenshotManager, OkHttpClient okHttpClient) {
        super(context, params);
        this.workManager = workManager;
        this.screenshotManager = screenshotManager;
        this.okHttpClient = okHttpClient;
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.failure();
    }

    /**
     * The factory through which the object graph creates this worker with its assisted arguments.
     */
    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<ScreenshotWorker> {}
}
