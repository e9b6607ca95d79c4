/*
 * Shows the legal-entity account's payment details through data binding. The view model, created
 * by the injected DaggerViewModelFactory, supplies a LegalAccountInfo whose details, account
 * number and account date become the binding's variables.
 */
package dssl.client.screens.cloud;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.billing.legals.LegalAccountInfo;
import dssl.client.databinding.LegalEntityPaymentDetailsBinding;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.screens.Screen;

/** The bank details a legal-entity account pays its invoices to, with the payment reference. */
public class ScreenLegalUserPaymentDetails extends Screen {
    @Inject
    DaggerViewModelFactory viewModelFactory;

    public static ScreenLegalUserPaymentDetails newInstance() {
        return new ScreenLegalUserPaymentDetails();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // AndroidSupportInjection fills viewModelFactory before super.onAttach, ahead of its use
        // in onCreateView.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.payment_details_title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        LegalEntityPaymentDetailsBinding binding = LegalEntityPaymentDetailsBinding.inflate(inflater, container, false);
        LegalAccountInfo info = new ViewModelProvider(this, viewModelFactory)
                .get(LegalUserPaymentDetailsViewModel.class).getAccountInfo();
        // When the cloud has sent no info, the layout is still inflated and returned, with none of
        // the three variables set.
        if (info != null) {
            binding.setDetails(info.getDetails());
            binding.setAccountNumber(info.getAccountNumber());
            binding.setAccountDate(info.getAccountDate());
        }
        // Applies the variables immediately, so the returned view is already filled instead of
        // waiting for the next frame.
        binding.executePendingBindings();
        dsslScreenLayout = (ViewGroup) binding.getRoot();
        return dsslScreenLayout;
    }
}
