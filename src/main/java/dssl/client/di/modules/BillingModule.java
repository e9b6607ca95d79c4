/*
 * Creates the one BillingManager of the component from the cloud client and WorkManager, so every
 * screen injected with it shares its state.
 */
package dssl.client.di.modules;

import androidx.work.WorkManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dssl.client.billing.BillingManager;
import dssl.client.restful.Cloud;

@Module
public class BillingModule {
    @Provides
    @Singleton
    BillingManager provideBillingManager(Cloud cloud, WorkManager workManager) {
        return new BillingManager(cloud, workManager);
    }
}
