package dssl.client.analytics;

/**
 * The analytics value for the number of registrators in a cloud account, in ranges.
 */
public final class CloudRegistratorsCountProperty {
    private CloudRegistratorsCountProperty() {
    }

    public static String getValueForCount(int count) {
        if (count <= 1)
            return String.valueOf(Math.max(count, 0));
        if (count <= 5)
            return "2-5";
        if (count <= 10)
            return "6-10";
        return "11+";
    }
}
