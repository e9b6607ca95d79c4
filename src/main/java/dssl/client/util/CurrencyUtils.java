package dssl.client.util;

import java.math.BigDecimal;

public final class CurrencyUtils {

    private CurrencyUtils() {
    }

    /** The price of a service, its tariff plus its subscription, in the account's currency: "350 ₽". */
    public static String formatCurrency(BigDecimal tariffPrice, String currencySymbol, BigDecimal subscriptionPrice) {
        BigDecimal total = tariffPrice == null ? BigDecimal.ZERO : tariffPrice;
        if (subscriptionPrice != null) total = total.add(subscriptionPrice);
        return total.stripTrailingZeros().toPlainString() + " " + currencySymbol;
    }
}
