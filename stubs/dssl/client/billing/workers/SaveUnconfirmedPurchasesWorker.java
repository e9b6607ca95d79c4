package dssl.client.billing.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import dagger.assisted.Assisted;
import dagger.assisted.AssistedFactory;
import dagger.assisted.AssistedInject;
import dssl.client.db.dao.PurchaseDao;
import dssl.client.di.modules.WorkerAssistedFactory;

/**
 * Part of the billing STAND-IN (see BillingManager): the store gives no purchase, so there is no
 * unconfirmed purchase and the work saves none.
 */
public class SaveUnconfirmedPurchasesWorker extends Worker {

    @AssistedInject
    public SaveUnconfirmedPurchasesWorker(@Assisted Context context, @Assisted WorkerParameters params,
                                          PurchaseDao purchaseDao) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }

    @AssistedFactory
    public interface Factory extends WorkerAssistedFactory<SaveUnconfirmedPurchasesWorker> {
    }
}
