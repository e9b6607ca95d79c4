/*
 * Wraps the view's two-int location array in a Point, with x from index 0 and y from index 1. The
 * location is measured either on the whole screen or within the view's own window, and the two
 * differ whenever the window is offset from the screen's corner.
 */
package dssl.client.extensions;

import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A view's location as a point.
 */
public final class ViewUtils {

    private ViewUtils() {}

    @NonNull
    public static Point getLocationOnScreen(@NonNull View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    @NonNull
    public static Point getLocationInWindow(@NonNull View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0], location[1]);
    }
}
