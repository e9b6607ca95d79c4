package dssl.client.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.TextView;
import dssl.client.R;
import dssl.client.billing.legals.AccountDetails;
import dssl.client.widgets.TitleTextItemView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegalEntityPaymentDetailsBindingTest {

    private static String text(TitleTextItemView item) {
        return ((TextView) item.findViewById(R.id.item_text)).getText().toString();
    }

    @Test
    public void detailsAndPaymentReferenceFillTheViews() {
        LegalEntityPaymentDetailsBinding binding = LegalEntityPaymentDetailsBinding.inflate(
                LayoutInflater.from(RuntimeEnvironment.getApplication()), null, false);
        binding.setDetails(new AccountDetails("Acme LLC", "7701234567", "First Bank", "044525225",
                "30101810400000000225", "40702810900000012345"));
        binding.setAccountNumber("A-17");
        binding.setAccountDate("01.02.2026");
        binding.executePendingBindings();

        assertEquals("Acme LLC", text(binding.recipient));
        assertEquals("7701234567", text(binding.inn));
        assertEquals("First Bank", text(binding.bankName));
        assertEquals("044525225", text(binding.bic));
        assertEquals("30101810400000000225", text(binding.correspondentAccount));
        assertEquals("40702810900000012345", text(binding.operatingAccount));
        assertEquals("Payment under contract No. A-17 of 01.02.2026", text(binding.paymentReference));
        assertNotNull(binding.caption);
        assertNotNull(binding.paymentDetails);
        assertNotNull(binding.flow);
    }
}
