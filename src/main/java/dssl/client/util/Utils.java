package dssl.client.util;

import org.json.JSONObject;

import android.content.Context;
import android.view.MotionEvent;

import java.util.concurrent.atomic.AtomicInteger;

public final class Utils {

    private Utils() {
    }

    /** Seconds since 1970 at start, so ids stay apart from those of earlier runs. */
    private static final AtomicInteger lastLocalId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    /** A new local id for a server or template: positive, never -1, unique on this device. */
    public static int generateLocalId() {
        return lastLocalId.incrementAndGet();
    }

    /** A tablet: the screen's smaller side is at least 600 dp (the settings then show two panes). */
    public static boolean isTabletDevice(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhoneDevice(Context context) {
        return !isTabletDevice(context);
    }

    /**
     * The spread of the fingers on the screen around (centerX, centerY): the root of the mean
     * square distance, in pixels, over pointerCount fingers. A finger lifting in this event
     * (ACTION_POINTER_UP) is no longer counted.
     */
    public static float variance(MotionEvent event, int pointerCount, float centerX, float centerY) {
        int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sum = 0f;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == lifted) continue;
            float dx = event.getX(i) - centerX;
            float dy = event.getY(i) - centerY;
            sum += dx * dx + dy * dy;
        }
        return pointerCount > 0 ? (float) Math.sqrt(sum / pointerCount) : 0f;
    }

    /** The value kept within [min, max]. */
    public static float coerceIn(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** A flag of a cloud reply, given as true/false, 1/0 or "true"/"1". */
    public static boolean optBoolean(JSONObject json, String key, boolean fallback) {
        Object value = json.opt(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        if (value instanceof String) return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        return fallback;
    }

    /** The connection key of a cloud device: its guid and the hub (or node) it is reached through. */
    public static String createConnectionKey(String guid, String hub) {
        return guid + "@" + hub;
    }
}
