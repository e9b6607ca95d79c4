package dssl.client.billing.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.auth.Authentication;
import dssl.client.di.modules.WorkerAssistedFactory;

/**
 * Part of the billing STAND-IN (see BillingManager): the store gives no purchase, so there is none
 * to confirm to the cloud and the work always fails.
 */
public class PurchaseConfirmationWorker extends Worker {

    @AssistedInject
    public PurchaseConfirmationWorker(@Assisted Context context, @Assisted WorkerParameters params,
                                      Authentication authentication) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.failure();
    }

    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<PurchaseConfirmationWorker> {
    }
}
