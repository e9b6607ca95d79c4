package dssl.client.di.modules;

import androidx.annotation.Nullable;

import dagger.Module;
import dssl.client.billing.legals.LegalAccountInfo;
import dssl.client.restful.Cloud;

@Module(includes = LegalUserPaymentDetailsModule.Companion.class)
public abstract class LegalUserPaymentDetailsModule {
    @Module
    public static final class Companion {
        /**
         * Null until the cloud has sent the legal-entity data (user-data). Bound by the hand-written
         * LegalUserPaymentDetailsModule_Companion_ProvideLegalAccountInfoFactory.
         */
        @Nullable
        static LegalAccountInfo provideLegalAccountInfo(Cloud cloud) {
            return cloud.getLegalAccountInfo();
        }
    }
}
