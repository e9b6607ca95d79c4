/*
 * Supplies a screen's LegalAccountInfo by asking the Cloud provider on each get and passing that
 * Cloud to the module's static method. No value is cached, and the result may be null.
 */
package dssl.client.di.modules;

import dagger.internal.Factory;
import dssl.client.billing.legals.LegalAccountInfo;
import dssl.client.restful.Cloud;
import javax.inject.Provider;

/**
 * The factory the component calls for LegalUserPaymentDetailsModule.Companion.provideLegalAccountInfo,
 * written by hand: Dagger 2.48's processor cannot read the Kotlin metadata of LegalAccountInfo.
 */
public final class LegalUserPaymentDetailsModule_Companion_ProvideLegalAccountInfoFactory
        implements Factory<LegalAccountInfo> {
    /**
     * Holds a provider rather than a Cloud instance, so Cloud is resolved only when get runs.
     */
    private final Provider<Cloud> cloudProvider;

    private LegalUserPaymentDetailsModule_Companion_ProvideLegalAccountInfoFactory(Provider<Cloud> cloudProvider) {
        this.cloudProvider = cloudProvider;
    }

    @Override
    public LegalAccountInfo get() {
        return LegalUserPaymentDetailsModule.Companion.provideLegalAccountInfo(cloudProvider.get());
    }

    /**
     * The only way to build the factory, as the constructor is private.
     */
    public static LegalUserPaymentDetailsModule_Companion_ProvideLegalAccountInfoFactory create(
            Provider<Cloud> cloudProvider) {
        return new LegalUserPaymentDetailsModule_Companion_ProvideLegalAccountInfoFactory(cloudProvider);
    }
}
