/*
 * Binds an AccountDetails object and two strings to the text views of a payment details screen.
 * Setters record each changed input as a bit in mDirtyFlags and request a rebind. executeBindings
 * later reads and clears those bits under a lock and updates only the views that depend on changed
 * inputs. The six bank and company fields come from details, while the payment reference text is
 * formatted from a string resource using the account number and date.
 */
package dssl.client.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import dssl.client.R;
import dssl.client.billing.legals.AccountDetails;
import dssl.client.widgets.TitleTextItemView;

public class LegalEntityPaymentDetailsBindingImpl extends LegalEntityPaymentDetailsBinding  {

    /**
     * There are no included layouts. sViewsWithIds lists the views that have ids but no bound
     * values and places them at indexes 8 to 10 of the bindings array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.payment_details, 8);
        sViewsWithIds.put(R.id.flow, 9);
        sViewsWithIds.put(R.id.caption, 10);
    }
    private final ScrollView mboundView0;

    public LegalEntityPaymentDetailsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills an array of 11 slots: index 0 is the root ScrollView, 1 to 7 are the
        // bound item views, and 8 to 10 are the views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private LegalEntityPaymentDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are watched, which is why onFieldChange always returns
        // false. The casts follow the array slots, so their order must match the superclass
        // constructor's parameters.
        super(bindingComponent, root, 0
            , (TitleTextItemView) bindings[1]
            , (TitleTextItemView) bindings[2]
            , (TextView) bindings[10]
            , (TitleTextItemView) bindings[3]
            , (Flow) bindings[9]
            , (TitleTextItemView) bindings[5]
            , (TitleTextItemView) bindings[4]
            , (ConstraintLayout) bindings[8]
            , (TitleTextItemView) bindings[7]
            , (TitleTextItemView) bindings[6]
            );
        // Clears the tags that mapBindings used to find these views. The constructor ends with
        // invalidateAll so that the first binding pass fills every view.
        this.bankName.setTag(null);
        this.bic.setTag(null);
        this.correspondentAccount.setTag(null);
        this.inn.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.operatingAccount.setTag(null);
        this.paymentReference.setTag(null);
        this.recipient.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is not the bit of any input, but it is part of both masks used in
                // executeBindings. Since 0x8 & 0x9 and 0x8 & 0xe are both nonzero, every view is
                // refreshed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Ids 3, 1 and 2 map to details, accountDate and accountNumber, and any other id returns
        // false. A value of the wrong type throws ClassCastException at the cast.
        if (3 == variableId) {
            setDetails((AccountDetails) variable);
        }
        else if (1 == variableId) {
            setAccountDate((String) variable);
        }
        else if (2 == variableId) {
            setAccountNumber((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDetails(AccountDetails Details) {
        this.mDetails = Details;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setAccountDate(String AccountDate) {
        this.mAccountDate = AccountDate;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setAccountNumber(String AccountNumber) {
        this.mAccountNumber = AccountNumber;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared in one locked step. A setter that runs while views are
        // being updated sets its bit again and triggers another pass, so the change is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AccountDetails details = mDetails;
        java.lang.String accountDate = mAccountDate;
        java.lang.String inn = null;
        java.lang.String bankName = null;
        java.lang.String paymentReferenceText = null;
        java.lang.String companyName = null;
        java.lang.String operatingAccount = null;
        java.lang.String accountNumber = mAccountNumber;
        java.lang.String correspondentAccount = null;
        java.lang.String bic = null;

        // 0x9 is details plus the full-refresh bit. If details is null, all six locals stay null
        // and their views are cleared.
        if ((dirtyFlags & 0x9L) != 0) {

                if (details != null) {
                    // read details.inn
                    inn = details.getInn();
                    // read details.operatingAccount
                    operatingAccount = details.getOperatingAccount();
                    // read details.bic
                    bic = details.getBic();
                    // read details.companyName
                    companyName = details.getCompanyName();
                    // read details.correspondentAccount
                    correspondentAccount = details.getCorrespondentAccount();
                    // read details.bankName
                    bankName = details.getBankName();
                }
        }
        // 0xe covers accountDate, accountNumber and full refresh. Calling only setAccountDate
        // gives 0x2, which skips the details block (0x2 & 0x9 = 0) but reformats the reference
        // (0x2 & 0xe = 0x2), again using the current account number.
        if ((dirtyFlags & 0xeL) != 0) {

                // read R.string.payment_reference formatted with accountNumber and accountDate
                paymentReferenceText = paymentReference.getResources().getString(R.string.payment_reference, accountNumber, accountDate);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            this.bankName.setText(bankName);
            this.bic.setText(bic);
            this.correspondentAccount.setText(correspondentAccount);
            this.inn.setText(inn);
            this.operatingAccount.setText(operatingAccount);
            // The recipient view shows the company name, not a separate recipient field.
            this.recipient.setText(companyName);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            this.paymentReference.setText(paymentReferenceText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): details
        flag 1 (0x2L): accountDate
        flag 2 (0x4L): accountNumber
        flag 3 (0x8L): null
    flag mapping end*/
}
