/*
 * Lets a legal-entity account ask for an invoice and open the payment details. The request button
 * sends the trimmed amount text to a LegalEntityBillingViewModel scoped to this fragment. The
 * answer observer writes either the requested amount or the error into a text view.
 */
package dssl.client.screens.legal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.navigation.NavigationUtils;
import dssl.client.screens.Screen;

/** The money item of a legal-entity account: an invoice over a typed amount, and the payment details. */
public class ScreenLegalEntityBilling extends Screen {
    @Inject
    DaggerViewModelFactory viewModelFactory;

    public ScreenLegalEntityBilling() {
        setSectionId(R.layout.screen_legal_entity_billing);
    }

    public static ScreenLegalEntityBilling newInstance() {
        return new ScreenLegalEntityBilling();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection precedes super.onAttach so viewModelFactory is ready when onViewCreated needs
        // it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.legal_entity_billing_title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LegalEntityBillingViewModel viewModel =
                new ViewModelProvider(this, viewModelFactory).get(LegalEntityBillingViewModel.class);
        EditText amount = view.findViewById(R.id.legal_invoice_amount);
        TextView answer = view.findViewById(R.id.legal_invoice_answer);
        // LiveData hands its last answer to a new observer, so a recreated view shows that answer
        // again.
        viewModel.getAnswer().observe(getViewLifecycleOwner(), it -> answer.setText(it.requested
                ? getString(R.string.legal_invoice_requested, it.amount)
                : getString(R.string.legal_invoice_failed, it.error)));
        // The text is trimmed but not checked, so an empty or non-numeric amount is sent as typed.
        view.findViewById(R.id.legal_invoice_request).setOnClickListener(
                v -> viewModel.requestInvoice(amount.getText().toString().trim()));
        // Opens the payment-details destination through navRoot.
        view.findViewById(R.id.legal_payment_details).setOnClickListener(
                v -> navRoot.navigateTo(NavigationUtils.Destination.LegalUserPaymentDetails.INSTANCE));
    }
}
