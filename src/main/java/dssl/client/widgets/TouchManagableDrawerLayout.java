package dssl.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A drawer layout that ignores touches starting in a horizontal band (from top to bottom, in
 * pixels) that a screen marks, so that its own controls there do not open the drawer.
 */
public class TouchManagableDrawerLayout extends DrawerLayout {
    private float undetectableTop = -1;
    private float undetectableBottom = -1;

    public TouchManagableDrawerLayout(Context context) {
        super(context);
    }

    public TouchManagableDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchManagableDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUndetectableRange(float top, float bottom) {
        undetectableTop = top;
        undetectableBottom = bottom;
    }

    public void clearUndetectableRange() {
        undetectableTop = -1;
        undetectableBottom = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (undetectableTop >= 0 && ev.getY() >= undetectableTop && ev.getY() <= undetectableBottom) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
