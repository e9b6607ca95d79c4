package dssl.client.di.modules;

import dagger.Module;
import dssl.client.billing.legals.LegalAccountInfo;
import dssl.client.restful.Cloud;

@Module(includes = LegalUserPaymentDetailsModule.Companion.class)
public abstract class LegalUserPaymentDetailsModule {
    @Module
    public static final class Companion {
        /** Bound by the hand-written LegalUserPaymentDetailsModule_Companion_ProvideLegalAccountInfoFactory. */
        static LegalAccountInfo provideLegalAccountInfo(Cloud cloud) {
            return cloud.getLegalAccountInfo();
        }
    }
}
