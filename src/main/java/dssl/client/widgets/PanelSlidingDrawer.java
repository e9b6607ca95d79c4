/*
 * Moves a vertical panel with a translation animation. close slides it toward its side until only
 * a 24 dp strip is left. While it is closed, the panel takes every touch away from its content and
 * opens on the release of any touch. After inflation it finds the first list among its descendants
 * and gives its rows a long-press popup menu. The menu's choice goes to the onItemMenu hook
 * together with the row's view id.
 */
package dssl.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import dssl.client.R;

/**
 * A panel that slides out of its side of the screen (setOrientation: 0 left, 1 top, 2 right,
 * 3 bottom) and back, leaving a strip that opens it again when touched. Its list's rows offer an
 * item menu on a long press: select (0), edit (1) and remove (2), given with the row's id to
 * {@link #onItemMenu(int, int)}.
 */
public class PanelSlidingDrawer extends LinearLayout {

    public static final int SIDE_LEFT = 0;
    public static final int SIDE_TOP = 1;
    public static final int SIDE_RIGHT = 2;
    public static final int SIDE_BOTTOM = 3;

    private static final long SLIDE_DURATION = 250;

    private int side = SIDE_LEFT;
    private boolean opened = true;
    private final float handleSize;

    public PanelSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Width of the strip left on screen when closed, 24 dp in pixels; for example 48 px at a
        // density of 2.
        handleSize = 24 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the side the panel slides to. The LinearLayout's own orientation (0 horizontal,
     * 1 vertical) keeps the panel's content vertical.
     */
    @Override
    public void setOrientation(int side) {
        this.side = side;
        super.setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The search runs once, after inflation, so only a list present in the inflated layout
        // gets the long-press menu.
        AdapterView<?> list = findList(this);
        if (list != null) {
            list.setOnItemLongClickListener((parent, view, position, id) -> {
                showItemMenu(view);
                return true;
            });
        }
    }

    public void open() {
        opened = true;
        // Both translations return to 0 whatever the side, which puts the panel back where layout
        // placed it.
        animate().translationX(0).translationY(0).setDuration(SLIDE_DURATION).start();
    }

    public void close() {
        opened = false;
        // For a 300 px wide panel with a 48 px strip, a left-side close moves it by -252 px. A
        // panel smaller than the strip does not move.
        float w = Math.max(0, getWidth() - handleSize);
        float h = Math.max(0, getHeight() - handleSize);
        switch (side) {
            case SIDE_TOP: animate().translationX(0).translationY(-h); break;
            case SIDE_RIGHT: animate().translationX(w).translationY(0); break;
            case SIDE_BOTTOM: animate().translationX(0).translationY(h); break;
            // Any value other than top, right or bottom slides the panel to the left.
            default: animate().translationX(-w).translationY(0); break;
        }
        // animate() returns the same animator each time, so the targets set by the switch are
        // started here with the duration.
        animate().setDuration(SLIDE_DURATION).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Closed, the panel takes every touch from its children so the hidden content cannot be
        // used.
        return !opened;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!opened) {
            // The whole gesture is consumed, and the panel opens only when the finger lifts.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP)
                open();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void showItemMenu(View row) {
        // The id given to the hook is the row view's own id, not its adapter position or item id.
        final int id = row.getId();
        PopupMenu menu = new PopupMenu(getContext(), row);
        menu.getMenu().add(0, 0, 0, R.string.panel_item_select);
        menu.getMenu().add(0, 1, 1, R.string.panel_item_edit);
        menu.getMenu().add(0, 2, 2, R.string.panel_item_remove);
        menu.setOnMenuItemClickListener(item -> {
            onItemMenu(id, item.getItemId());
            return true;
        });
        menu.show();
    }

    /**
     * Does nothing here; subclasses override it to act on the menu ids 0, 1 and 2.
     */
    protected void onItemMenu(int id, int menuId) {}

    /**
     * Depth-first search in child order, so a list nested in an earlier child is found before a
     * list that is a later sibling; null if there is none.
     */
    private static AdapterView<?> findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AdapterView)
                return (AdapterView<?>) child;
            if (child instanceof ViewGroup) {
                AdapterView<?> found = findList((ViewGroup) child);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
