/*
 * Tells landscape from portrait by the orientation field; for an undefined or square orientation,
 * both methods return false.
 */
package dssl.client.extensions;

import android.content.res.Configuration;

public final class ConfigurationUtils {
    private ConfigurationUtils() {
    }

    public static boolean isLandscape(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Configuration configuration) {
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
