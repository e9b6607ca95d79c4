/*
 * Holds the views of the payment-details layout in final fields, and holds the three bound values
 * that the Impl's setters fill. inflate inflates the layout and passes the resulting view to bind.
 * bind builds the Impl with a null binding component. The fields are set once, in the constructor,
 * and never change.
 */
package dssl.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import dssl.client.R;
import dssl.client.billing.legals.AccountDetails;
import dssl.client.widgets.TitleTextItemView;

/**
 * The binding of layout legal_entity_payment_details (variables details, accountNumber and
 * accountDate), in the form the data-binding compiler gives it; this build runs no such compiler,
 * so inflate and bind make the Impl themselves.
 */
public abstract class LegalEntityPaymentDetailsBinding extends ViewDataBinding {
    /**
     * One field per view with an id in the layout. Each comes in through the constructor, so none
     * of them is null.
     */
    @NonNull public final TitleTextItemView bankName;
    @NonNull public final TitleTextItemView bic;
    @NonNull public final TextView caption;
    @NonNull public final TitleTextItemView correspondentAccount;
    @NonNull public final Flow flow;
    @NonNull public final TitleTextItemView inn;
    @NonNull public final TitleTextItemView operatingAccount;
    @NonNull public final ConstraintLayout paymentDetails;
    @NonNull public final TitleTextItemView paymentReference;
    @NonNull public final TitleTextItemView recipient;

    /**
     * Stay null until the matching setter is called on the Impl. All three are nullable, so a null
     * value is allowed.
     */
    @Nullable protected AccountDetails mDetails;
    @Nullable protected String mAccountDate;
    @Nullable protected String mAccountNumber;

    /**
     * _localFieldCount is handed to ViewDataBinding unchanged. The views must come in this exact
     * parameter order.
     */
    protected LegalEntityPaymentDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TitleTextItemView bankName, TitleTextItemView bic, TextView caption,
            TitleTextItemView correspondentAccount, Flow flow, TitleTextItemView inn,
            TitleTextItemView operatingAccount, ConstraintLayout paymentDetails,
            TitleTextItemView paymentReference, TitleTextItemView recipient) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bankName = bankName;
        this.bic = bic;
        this.caption = caption;
        this.correspondentAccount = correspondentAccount;
        this.flow = flow;
        this.inn = inn;
        this.operatingAccount = operatingAccount;
        this.paymentDetails = paymentDetails;
        this.paymentReference = paymentReference;
        this.recipient = recipient;
    }

    /**
     * Abstract here, so the Impl decides how a new value reaches the views.
     */
    public abstract void setDetails(@Nullable AccountDetails details);

    public abstract void setAccountDate(@Nullable String accountDate);

    public abstract void setAccountNumber(@Nullable String accountNumber);

    @NonNull
    public static LegalEntityPaymentDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // When root is null, LayoutInflater ignores attachToRoot.
        return bind(inflater.inflate(R.layout.legal_entity_payment_details, root, attachToRoot));
    }

    @NonNull
    public static LegalEntityPaymentDetailsBinding bind(@NonNull View view) {
        // A null binding component means no DataBindingComponent is supplied to the Impl.
        return new LegalEntityPaymentDetailsBindingImpl(null, view);
    }
}
