package dssl.client.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * A timed trace of one operation on one server, with named metrics and attributes; close logs it
 * with its duration.
 */
public class CustomTrace {
    private final String name;
    private final String server;
    private final long started = System.currentTimeMillis();
    private final Map<String, Object> values = new LinkedHashMap<>();

    public CustomTrace(String name, String server) {
        this.name = name;
        this.server = server;
    }

    public void putMetric(String metric, long value) {
        values.put(metric, value);
    }

    public void putAttribute(String attribute, String value) {
        values.put(attribute, value);
    }

    public void close() {
        Timber.i("trace %s (%s): %d ms %s", name, server, System.currentTimeMillis() - started, values);
    }
}
