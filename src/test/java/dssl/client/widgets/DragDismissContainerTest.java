package dssl.client.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import dssl.client.common.interfaces.DragDismissChild;
import dssl.client.common.interfaces.DragDismissDelegate;

/** Drag-to-dismiss: a long drag down completes, a short one springs back, a refused one never starts. */
@RunWith(RobolectricTestRunner.class)
public class DragDismissContainerTest {

    private DragDismissContainer container;
    private final List<String> events = new ArrayList<>();
    private boolean allowed = true;

    @Before
    public void setUp() {
        container = new DragDismissContainer(RuntimeEnvironment.getApplication());
        View video = new View(RuntimeEnvironment.getApplication());
        container.addView(video, new FrameLayout.LayoutParams(400, 1000));
        container.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 400, 1000);
        container.setDragDismissChild(new DragDismissChild() {
            @Override public View getDraggableView() { return video; }
            @Override public List<View> getStaticViewGroup() { return Collections.emptyList(); }
            @Override public void onDismissProgressChanged(float progress) {}
        });
        container.setDragDismissDelegate(new DragDismissDelegate() {
            @Override public boolean shouldStartDismiss() { return allowed; }
            @Override public void onDismissStarted() { events.add("started"); }
            @Override public void onDismissProgress(float progress) {}
            @Override public void onDismissCanceled() { events.add("canceled"); }
            @Override public void onDismissCompleted() { events.add("completed"); }
        });
    }

    private void drag(float toY) {
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 160, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, toY, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longDragCompletesShortDragCancels() {
        drag(500);
        assertEquals("[started, completed]", events.toString());
        events.clear();
        drag(200);
        assertEquals("[started, canceled]", events.toString());
    }

    @Test
    public void refusedDragNeverStarts() {
        allowed = false;
        drag(600);
        assertTrue(events.isEmpty());
    }
}
