package dssl.client.analytics;

/** The analytics bucket of the number of servers added by address. */
public final class LocalRegistratorsCountProperty {
    private LocalRegistratorsCountProperty() {
    }

    public static String getValueForCount(int count) {
        if (count <= 0) return "none";
        if (count == 1) return "1";
        if (count <= 5) return "2-5";
        if (count <= 10) return "6-10";
        return "more_than_10";
    }
}
