package dssl.client.billing;

import java.math.BigDecimal;
import java.util.List;

import javax.inject.Inject;

import dssl.client.models.CloudCurrencies;
import dssl.client.restful.Cloud;
import dssl.client.util.CurrencyUtils;

/** What the billing activity shows: the account's balance and the products the store sells. */
public class BillingInteractor {
    private final Cloud cloud;
    private final BillingManager billingManager;

    @Inject
    public BillingInteractor(Cloud cloud, BillingManager billingManager) {
        this.cloud = cloud;
        this.billingManager = billingManager;
    }

    /** The balance in the account's currency: "120.5 ₽". */
    public String getBalance() {
        return CurrencyUtils.formatCurrency(new BigDecimal(Float.toString(cloud.getUserBalance())),
                CloudCurrencies.getSymbol(cloud.getUserCurrency()), null);
    }

    public List<String> getProducts() {
        return billingManager.getProducts();
    }
}
