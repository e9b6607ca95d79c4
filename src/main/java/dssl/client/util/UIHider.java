/*
 * Wraps one activity and switches it in and out of fullscreen by hiding or showing the status and
 * navigation bars through the window insets controller, together with the support action bar when
 * the activity has one.
 */
package dssl.client.util;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** Hides the system bars and the toolbar for fullscreen screens, and brings them back. */
public class UIHider {
    private final Activity activity;

    public UIHider(Activity activity) {
        this.activity = activity;
    }

    /**
     * true hides, false shows; each call sets the bars and the toolbar to the requested state, so
     * repeated calls are harmless.
     */
    public void setFullscreen(boolean isFullscreen) {
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        // A plain Activity has no support action bar, so the toolbar steps are skipped for it.
        ActionBar actionBar = activity instanceof AppCompatActivity
                ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (isFullscreen) {
            // While hidden, a swipe brings the bars back briefly and they hide again on their own.
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
            if (actionBar != null) actionBar.hide();
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
            if (actionBar != null) actionBar.show();
        }
    }
}
