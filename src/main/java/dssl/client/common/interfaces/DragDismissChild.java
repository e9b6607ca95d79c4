package dssl.client.common.interfaces;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * A view that a {@link dssl.client.widgets.DragDismissContainer} drags: the draggable part, the
 * views that stay in place, and the progress of the drag.
 */
public interface DragDismissChild {
    @Nullable
    View getDraggableView();

    @Nullable
    List<View> getStaticViewGroup();

    void onDismissProgressChanged(float progress);
}
