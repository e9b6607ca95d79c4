package dssl.client.widgets.timeline;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Timeline zoom and scrolling: steps between levels, the cap of export mode, the window kept in the day. */
@RunWith(RobolectricTestRunner.class)
public class TimelineViewTest {

    @Test
    public void zoomStepsAroundTheCursorAndObeysTheCap() {
        TimelineView timeline = new TimelineView(RuntimeEnvironment.getApplication());
        timeline.setProgress(43200, false);
        timeline.zoomStepIn();
        assertEquals(43200 - 6 * 3600, timeline.begin_seconds);
        assertEquals(43200 + 6 * 3600, timeline.end_seconds);
        timeline.setZoomMaximumLevel(TimelineView.GradationSensitivity.H4);
        assertEquals(4 * 3600, timeline.end_seconds - timeline.begin_seconds);
        timeline.zoomStepOut();
        assertEquals(4 * 3600, timeline.end_seconds - timeline.begin_seconds);
        timeline.clearZoomMaximumLevel();
        timeline.zoomStepOut();
        assertEquals(12 * 3600, timeline.end_seconds - timeline.begin_seconds);
    }

    @Test
    public void windowStaysInsideTheDay() {
        TimelineView timeline = new TimelineView(RuntimeEnvironment.getApplication());
        timeline.setProgress(100, false);
        timeline.scrollAndZoomToCursor(TimelineView.GradationSensitivity.getSensitivityForValue(3600));
        assertEquals(0, timeline.begin_seconds);
        assertEquals(3600, timeline.end_seconds);
        timeline.scrollEnsureCenteredValue(86000);
        assertEquals(86400, timeline.end_seconds);
    }
}
