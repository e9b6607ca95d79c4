/*
 * Shows one day of seconds through a window begin_seconds..end_seconds that is as wide as the
 * current zoom level's seconds. Every change of level or position goes through setWindow, which
 * clamps the window into the day, notifies the change listener and redraws. Positions map to x
 * linearly across the view width, and positionToX, xToPosition and moveTimelineBy share that
 * scale. A touch scrolls the window once it moves past the touch slop; otherwise it is a tap that
 * requests the position under the finger. onDraw paints the background, the recorded intervals cut
 * to the window, the marks, then each added TimelineCursor.
 */
package dssl.client.widgets.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import dssl.client.screens.archive.Records;

/**
 * One day of archive (0..86399 s) drawn as a bar: the recorded intervals, hour marks and the
 * cursors. The visible window (begin_seconds..end_seconds) is as wide as the zoom level; a drag
 * scrolls it, a tap asks for that position.
 */
public class TimelineView extends View {

    public static final long DAY_SECONDS = 86400;

    public interface OnChangePositionListener {
        void onChangePositionRequest(long position);
    }

    public interface OnTimelineChangeListener {
        void onRangeChanged(long startRange, long endRange);

        void onTimelineRectChanged(@NonNull RectF rect);
    }

    /**
     * Zoom levels by the width of the visible window, from the finest to the whole day.
     */
    public enum GradationSensitivity {
        /**
         * Ordered from finest to coarsest; zooming steps by ordinal, so the order of the constants
         * matters.
         */
        M1(60), M10(600), M30(1800), H1(3600), H4(4 * 3600), H12(12 * 3600), H24(DAY_SECONDS);

        public final long seconds;

        GradationSensitivity(long seconds) {
            this.seconds = seconds;
        }

        /**
         * The finest level whose window holds the given number of seconds.
         */
        @NonNull
        public static GradationSensitivity getSensitivityForValue(long seconds) {
            // values() follows that order, so the first level at least as wide wins; e.g. 700 s
            // gives M30, and anything over a day gives H24.
            for (GradationSensitivity s : values())
                if (s.seconds >= seconds)
                    return s;
            return H24;
        }
    }

    /**
     * Window edges in seconds of the day; setWindow sets them together so that end_seconds is
     * begin_seconds plus the level's seconds.
     */
    public long begin_seconds = 0;
    public long end_seconds = DAY_SECONDS;

    private GradationSensitivity level = GradationSensitivity.H24;
    /**
     * Coarsest level that zooming out and scrollAndZoomToCursor may reach.
     */
    private GradationSensitivity maximumLevel = GradationSensitivity.H24;
    private Records records = new Records();
    /**
     * -1 means no position: it is outside every window, so cursors skip it and zoomCenter ignores
     * it.
     */
    private long currentPosition = -1;
    private final List<TimelineCursor> cursors = new ArrayList<>();
    private OnChangePositionListener positionListener;
    private OnTimelineChangeListener changeListener;

    private final Paint background = new Paint();
    private final Paint recordPaint = new Paint();
    private final Paint markPaint = new Paint();
    private final RectF barRect = new RectF();
    /**
     * Distance a finger may move before a touch counts as a scroll rather than a tap.
     */
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean scrolling;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        background.setColor(0xFF303030);
        recordPaint.setColor(0xFF2E7D32);
        markPaint.setColor(0xFFBDBDBD);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnChangePositionListener(OnChangePositionListener listener) {
        positionListener = listener;
    }

    public void setTimelineChangeListener(OnTimelineChangeListener listener) {
        changeListener = listener;
    }

    public void addCursor(TimelineCursor cursor) {
        cursors.add(cursor);
        invalidate();
    }

    public void setZoomMaximumLevel(GradationSensitivity maximum) {
        maximumLevel = maximum;
        // A level coarser than the new maximum is zoomed in to it, around the window's centre.
        if (level.ordinal() > maximum.ordinal())
            setLevel(maximum, centerOfWindow());
    }

    public void clearZoomMaximumLevel() {
        // Only lifts the limit; the current level stays.
        maximumLevel = GradationSensitivity.H24;
    }

    public void zoomStepIn() {
        // Zooming keeps the cursor in place as the centre when it is visible, else the window's
        // centre.
        if (level.ordinal() > 0)
            setLevel(GradationSensitivity.values()[level.ordinal() - 1], zoomCenter());
    }

    public void zoomStepOut() {
        if (level.ordinal() < maximumLevel.ordinal())
            setLevel(GradationSensitivity.values()[level.ordinal() + 1], zoomCenter());
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setProgress(long position, boolean fromUser) {
        currentPosition = position;
        invalidate();
    }

    public void scrollAndZoomToCursor(GradationSensitivity sensitivity) {
        // The requested level is capped at the maximum, and the window is centred on the cursor,
        // or on the current centre when there is no position.
        GradationSensitivity s = sensitivity.ordinal() > maximumLevel.ordinal() ? maximumLevel : sensitivity;
        setLevel(s, currentPosition >= 0 ? currentPosition : centerOfWindow());
    }

    public void scrollEnsureCenteredValue(long value) {
        // setWindow clamps, so values near either end of the day are not centred; e.g. at H1,
        // value 600 gives begin 0.
        setWindow(value - level.seconds / 2);
    }

    /**
     * Moves the window by a distance in pixels: positive moves it to later times.
     */
    public void moveTimelineBy(int pixels, boolean fromUser) {
        if (getWidth() == 0)
            return;
        // Seconds per pixel are level.seconds over the view width, with integer division
        // truncating; e.g. width 600 at H1: 10 px moves 60 s.
        setWindow(begin_seconds + pixels * level.seconds / getWidth());
    }

    public void scrollEnsureVisible() {
        // Recentres only when a position exists and lies outside the window.
        if (currentPosition >= 0 && (currentPosition < begin_seconds || currentPosition > end_seconds))
            scrollEnsureCenteredValue(currentPosition);
    }

    @NonNull
    public Records getRecords() {
        return records;
    }

    public void setRecords(@NonNull Records records) {
        this.records = records;
        invalidate();
    }

    public void clear() {
        // Also resets the position to -1, so cursors stop drawing.
        records = new Records();
        currentPosition = -1;
        invalidate();
    }

    /**
     * The x of a second of the day in this view, or NaN outside the window.
     */
    float positionToX(long position) {
        // Returns NaN outside the window, and callers check for it; e.g. window 3600..7200 at H1
        // over 600 px: 5400 maps to 300.
        if (position < begin_seconds || position > end_seconds)
            return Float.NaN;
        return (float) (position - begin_seconds) * getWidth() / level.seconds;
    }

    long xToPosition(float x) {
        // Inverse of positionToX, clamped to the day's last second; the width floor of 1 avoids
        // dividing by zero before layout.
        long position = begin_seconds + (long) (x * level.seconds / Math.max(1, getWidth()));
        return Math.max(0, Math.min(DAY_SECONDS - 1, position));
    }

    private long centerOfWindow() {
        return begin_seconds + level.seconds / 2;
    }

    private long zoomCenter() {
        return currentPosition >= begin_seconds && currentPosition <= end_seconds ? currentPosition : centerOfWindow();
    }

    private void setLevel(GradationSensitivity newLevel, long center) {
        level = newLevel;
        // The level is set first, because setWindow clamps against the new level's width.
        setWindow(center - newLevel.seconds / 2);
    }

    private void setWindow(long begin) {
        // Keeps the whole window inside the day; e.g. at H4 (14400 s), begin 80000 becomes 72000.
        begin_seconds = Math.max(0, Math.min(DAY_SECONDS - level.seconds, begin));
        end_seconds = begin_seconds + level.seconds;
        if (changeListener != null)
            changeListener.onRangeChanged(begin_seconds, end_seconds);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barRect.set(0, 0, w, h);
        if (changeListener != null) {
            // The listener gets a copy, so changing it leaves barRect alone, and the current
            // window is sent again after each resize.
            changeListener.onTimelineRectChanged(new RectF(barRect));
            changeListener.onRangeChanged(begin_seconds, end_seconds);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                scrolling = false;
                // Claims the whole gesture so the parent does not intercept the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Scrolling starts only after the finger moves beyond touchSlop from where it went
                // down; from then on, every move scrolls.
                if (!scrolling && Math.abs(event.getX() - downX) > touchSlop)
                    scrolling = true;
                if (scrolling) {
                    // lastX minus the new x, so dragging left moves the window to later times; the
                    // cast drops fractions of a pixel and lastX still advances, so they are not
                    // carried over.
                    moveTimelineBy((int) (lastX - event.getX()), true);
                    lastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the slop counts as a tap and requests the position
                // under its final x.
                if (!scrolling) {
                    performClick();
                    if (positionListener != null)
                        positionListener.onChangePositionRequest(xToPosition(event.getX()));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(barRect, background);
        float h = getHeight();
        for (long[] r : records.getIntervals()) {
            // Each interval is cut to the window, and only what remains is drawn, in the lower two
            // thirds of the bar.
            long b = Math.max(r[0], begin_seconds);
            long e = Math.min(r[1], end_seconds);
            if (b < e)
                canvas.drawRect(positionToX(b), h / 3, positionToX(e), h, recordPaint);
        }
        // Marks fall every sixth of the window up to H1 and every hour above it; e.g. M10 gives
        // one every 100 s.
        long step = level.seconds <= 3600 ? level.seconds / 6 : 3600;
        // The first mark is the first multiple of step after begin_seconds, so a mark exactly at
        // begin is skipped; marks use the top third.
        for (long t = (begin_seconds / step + 1) * step; t < end_seconds; t += step)
            canvas.drawLine(positionToX(t), 0, positionToX(t), h / 3, markPaint);
        // Cursors are drawn last, over the records and marks.
        for (TimelineCursor cursor : cursors)
            cursor.draw(canvas);
    }
}
