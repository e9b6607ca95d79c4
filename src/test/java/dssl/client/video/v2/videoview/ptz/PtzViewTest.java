/*
 * Lays a PtzView out at 400 × 300, subscribes a TestObserver to its events, then touches or clicks
 * child views and compares the full event sequence, together with which direction arrow is shown.
 */
package dssl.client.video.v2.videoview.ptz;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.robolectric.RuntimeEnvironment;
import dssl.client.R;
import io.reactivex.observers.TestObserver;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PtzViewTest {

    private PtzView ptz;
    private TestObserver<PtzEvent> events;

    @Before
    public void setUp() {
        ptz = new PtzView(RuntimeEnvironment.getApplication());
        // Measuring and laying out gives the children real bounds; without that, touch coordinates
        // could not map to directions.
        ptz.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        ptz.layout(0, 0, 400, 300);
        events = ptz.getEvents().test();
    }

    private static MotionEvent touch(int action, float x, float y) {
        // The down time and event time are both now, with meta state 0.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private void assertEvents(PtzEvent... expected) throws InterruptedException {
        // Waits up to 5 s for the expected count, then compares the exact list, so an extra or
        // reordered event fails.
        events.awaitCount(expected.length, TestObserver.TestWaitStrategy.SLEEP_1MS, 5000);
        assertEquals(Arrays.asList(expected), events.values());
    }

    @Test
    public void dragToTheUpperRightTurnsThatWayAndShowsItsArrow() throws InterruptedException {
        View zoomView = ptz.findViewById(R.id.ptz_zoom_view);
        zoomView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 150));
        // The drag goes from the centre (200,150) to (290,60), 90 right and 90 up; the down emits
        // Stop and the move emits Turn(3f, 3f).
        zoomView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 290, 60));

        assertEvents(PtzEvent.Stop.INSTANCE, new PtzEvent.Turn(3f, 3f));
        assertEquals(View.VISIBLE, ptz.findViewById(R.id.ptz_arrow_top_right).getVisibility());
        assertEquals(View.INVISIBLE, ptz.findViewById(R.id.ptz_arrow_top).getVisibility());
    }

    @Test
    public void zoomPressSendsZoomAndReleaseOrCancelSendsStop() throws InterruptedException {
        View plus = ptz.findViewById(R.id.ptz_zoom_plus_button);
        plus.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        plus.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        View minus = ptz.findViewById(R.id.ptz_zoom_minus_button); // a touch the system cancels stops too
        minus.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        minus.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 5, 5));

        assertEvents(new PtzEvent.Zoom(true), PtzEvent.Stop.INSTANCE, new PtzEvent.Zoom(false), PtzEvent.Stop.INSTANCE);
    }

    @Test
    public void presetClickGoesToItAndLongClickSavesIt() throws InterruptedException {
        View preset3 = ptz.findViewById(R.id.ptz_preset_3_button);
        preset3.performClick();
        // A click emits GoToPreset(3) and a long click emits SavePreset(3), in that order.
        preset3.performLongClick();

        assertEvents(new PtzEvent.GoToPreset(3), new PtzEvent.SavePreset(3));
    }
}
