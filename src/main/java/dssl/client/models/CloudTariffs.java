/*
 * Holds the tariff array of the last reply in a static field, replaced whole on each reply and
 * emptied by clear.
 */
package dssl.client.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tariff catalogue of the signed-in cloud account (/user-tariffs), dropped at sign-out.
 */
public final class CloudTariffs {
    private static JSONArray tariffs = new JSONArray();

    private CloudTariffs() {
    }

    public static synchronized void consumeTariffsJson(JSONObject json) {
        JSONArray list = json.optJSONArray("tariffs");
        // A reply without a tariffs array empties the catalogue.
        tariffs = list != null ? list : new JSONArray();
    }

    public static synchronized void clear() {
        tariffs = new JSONArray();
    }

    public static synchronized JSONArray getTariffs() {
        // Returns the stored array itself, not a copy.
        return tariffs;
    }
}
