package dssl.client.extensions;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import io.reactivex.Observable;

public final class WindowUtils {
    /** The keyboard counts as shown when it covers more than this share of the window. */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    private WindowUtils() {
    }

    /** Emits whether the soft keyboard is shown, from the first layout on, on each change. */
    public static Observable<Boolean> getKeyboardVisibilityChangesObservable(Window window) {
        return Observable.<Boolean>create(emitter -> {
            View root = window.getDecorView();
            ViewTreeObserver.OnGlobalLayoutListener listener = () -> {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                emitter.onNext(height > 0 && height - visible.bottom > height * KEYBOARD_MIN_HEIGHT_RATIO);
            };
            root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            emitter.setCancellable(() -> root.getViewTreeObserver().removeOnGlobalLayoutListener(listener));
        }).distinctUntilChanged();
    }
}
