/*
 * Keeps a process-wide map from currency code to symbol; writes and reads are synchronized on the
 * class.
 */
package dssl.client.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The currencies the cloud bills in (/currencies): code to symbol.
 */
public final class CloudCurrencies {
    private static final Map<String, String> symbols = new HashMap<>();

    private CloudCurrencies() {
    }

    public static synchronized void consumeCurrenciesJson(JSONObject json) {
        JSONArray list = json.optJSONArray("currencies");
        // Entries are merged: a code seen again takes its new symbol, and codes missing from a
        // later reply stay.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject currency = list.optJSONObject(i);
            if (currency != null)
                symbols.put(currency.optString("code"), currency.optString("symbol"));
        }
    }

    public static synchronized String getSymbol(String code) {
        String symbol = symbols.get(code);
        // An unknown code falls back to itself, e.g. "XYZ" is shown as "XYZ".
        return symbol != null ? symbol : code;
    }
}
