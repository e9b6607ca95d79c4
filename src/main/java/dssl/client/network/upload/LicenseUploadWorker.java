package dssl.client.network.upload;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import javax.inject.Named;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.db.dao.LicensesDao;
import dssl.client.di.modules.ApplicationModule;
import dssl.client.di.modules.WorkerAssistedFactory;

/**
 * The licence upload job that the object graph builds. No code enqueues it, and what it sends is
 * not in this program, so a run fails.
 */
public class LicenseUploadWorker extends Worker {

    @AssistedInject
    public LicenseUploadWorker(@Assisted Context context, @Assisted WorkerParameters params,
            FirebaseRemoteConfig remoteConfig, LicensesDao licensesDao,
            @Named(ApplicationModule.INSTANCE_ID) String instanceId) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.failure();
    }

    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<LicenseUploadWorker> {
        @Override
        LicenseUploadWorker create(Context appContext, WorkerParameters params);
    }
}
