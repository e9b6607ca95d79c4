package dssl.client.screens.cloud;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import javax.inject.Inject;

import dssl.client.billing.legals.LegalAccountInfo;

/** The legal-entity account's payment details; none while the cloud has not sent them. */
public class LegalUserPaymentDetailsViewModel extends ViewModel {
    @Nullable private final LegalAccountInfo accountInfo;

    @Inject
    public LegalUserPaymentDetailsViewModel(LegalAccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    @Nullable
    public LegalAccountInfo getAccountInfo() {
        return accountInfo;
    }
}
