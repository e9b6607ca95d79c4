package dssl.client.di.modules;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

/**
 * The assisted factory each worker's nested Factory extends: WorkManager's per-run arguments go in,
 * the worker comes out with its injected dependencies.
 */
public interface WorkerAssistedFactory<T extends ListenableWorker> {
    T create(Context appContext, WorkerParameters params);
}
