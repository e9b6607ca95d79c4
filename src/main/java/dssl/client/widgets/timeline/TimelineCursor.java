/*
 * Draws a vertical line at the owning TimelineView's current position; positionToX returns NaN
 * when that position is outside the view's window, and then nothing is drawn.
 */
package dssl.client.widgets.timeline;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The line that marks a timeline's current position.
 */
public class TimelineCursor {

    private final TimelineView timeline;
    private final Paint paint = new Paint();

    public TimelineCursor(TimelineView timeline) {
        this.timeline = timeline;
        paint.setColor(0xFFFFC107);
        paint.setStrokeWidth(4f);
    }

    void draw(Canvas canvas) {
        float x = timeline.positionToX(timeline.getCurrentPosition());
        if (!Float.isNaN(x))
            canvas.drawLine(x, 0, x, timeline.getHeight(), paint);
    }
}
