/*
 * Keeps a selected interval [start, end] of values 0..maxRange and draws it over the visible
 * window rangeMin..rangeMax, mapping values to x linearly inside rangeRect, or across the whole
 * view width when rangeRect is empty. A touch down picks what to drag by how near it is to the
 * start or end x, or to a point between them. Each move turns the pixel delta into a value delta,
 * applies it in drag() and reports the new edges to every listener. Moving beyond the mapped span
 * reports the overshoot in pixels with onScrollBy, and releasing with the selection partly outside
 * the window asks listeners to scroll to its middle. Nothing is drawn or handled until
 * setSeekBarShown(true).
 */
package dssl.client.widgets.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A selection [start, end] over values 0..maxRange, drawn over the part of the values that is
 * visible (rangeMin..rangeMax, the timeline's window). The selection is between the minimum and
 * the maximum selected range long; its edges are dragged by their handles, the whole selection by
 * its middle. Dragging past the visible edge asks the listeners to scroll.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangeListener {
        void onStartRangeChanged(float value);

        void onEndRangeChanged(float value);

        void onRangeMoved(float startRange, float endRange);

        void onScrollTo(float value);

        void onScrollBy(float value);
    }

    /**
     * Which part of the selection the current gesture moves; it is set on ACTION_DOWN and reset to
     * NONE on up or cancel.
     */
    private static final int NONE = 0, START = 1, END = 2, MIDDLE = 3;

    private float maxRange = 100f;
    private float rangeMin = 0f;
    private float rangeMax = 100f;
    private float minSelected = 0f;
    private float maxSelected = 100f;
    /**
     * Selection edges in values; both begin at 0, so the selection is empty until setSelectedRange
     * or an END drag widens it.
     */
    private float start = 0f;
    private float end = 0f;
    private boolean shown = false;
    /**
     * Vertical span the shadows cover; while its height is 0 the shadows fill the view's height.
     */
    private final RectF shadowZone = new RectF();
    /**
     * Pixel area the value scale maps into; while its width is 0, left() and width() fall back to
     * 0 and the view width.
     */
    private final RectF rangeRect = new RectF();
    private final List<OnRangeChangeListener> listeners = new ArrayList<>();

    private final Paint shadowPaint = new Paint();
    private final Paint selectionPaint = new Paint();
    private final Paint handlePaint = new Paint();
    /**
     * 24 dp in pixels: the touch radius around each handle. A quarter of it is the drawn handle's
     * width.
     */
    private final float handleWidth;
    private int dragged = NONE;
    /**
     * x of the previous touch event, so each move applies only the distance since the last one.
     */
    private float lastX;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setColor(0x99000000);
        selectionPaint.setColor(0x40FFC107);
        handlePaint.setColor(0xFFFFC107);
        handleWidth = 24 * context.getResources().getDisplayMetrics().density;
        // Hidden until setSeekBarShown(true) makes it visible.
        setVisibility(GONE);
    }

    public void setMaxRange(float maxRange) {
        this.maxRange = maxRange;
    }

    public void setRangeValues(float min, float max) {
        rangeMin = min;
        // Keeps the window at least one value wide, so valueToX never divides by zero; e.g. (10,
        // 5) gives 10..11.
        rangeMax = Math.max(min + 1, max);
        invalidate();
    }

    public void setMaxSelectedRange(float range) {
        maxSelected = range;
    }

    public void setMinSelectedRange(float range) {
        minSelected = range;
    }

    /**
     * Clamps the length to minSelected..maxSelected and grows it rightwards from start; if
     * maxRange cuts it short, start moves left to keep the length. E.g. maxRange 100, start 90,
     * length 20: end 100, start 80.
     */
    public void setSelectedRange(float range) {
        float length = clampLength(range);
        end = Math.min(maxRange, start + length);
        start = Math.max(0, end - length);
        invalidate();
    }

    public float getSelectedRange() {
        return end - start;
    }

    /**
     * Centres the selection, keeping its length, on a value.
     */
    public void setRangeCenter(int center) {
        float length = getSelectedRange();
        // Clamps start into 0..maxRange-length so the whole selection stays in range; e.g. length
        // 20, maxRange 100, center 95: start 80, end 100.
        start = Math.max(0, Math.min(maxRange - length, center - length / 2));
        end = start + length;
        invalidate();
    }

    public float getStartValue() {
        return start;
    }

    public float getEndValue() {
        return end;
    }

    public void addListener(OnRangeChangeListener listener) {
        listeners.add(listener);
    }

    public void setSeekBarShown(boolean shown) {
        // Drawing and touch handling both check this flag, not the visibility.
        this.shown = shown;
        setVisibility(shown ? VISIBLE : GONE);
    }

    public void setShadowZone(@NonNull RectF zone) {
        shadowZone.set(zone);
        invalidate();
    }

    public void setRangeRect(@NonNull RectF rect) {
        rangeRect.set(rect);
        invalidate();
    }

    /**
     * If minSelected exceeds maxSelected the result is minSelected, because the max is applied
     * last.
     */
    private float clampLength(float length) {
        return Math.max(minSelected, Math.min(maxSelected, length));
    }

    /**
     * left() and width() give the pixel span the window maps onto, both for drawing and for
     * deciding when a drag has left that span.
     */
    private float left() {
        return rangeRect.width() > 0 ? rangeRect.left : 0;
    }

    private float width() {
        return rangeRect.width() > 0 ? rangeRect.width() : getWidth();
    }

    /**
     * rangeMin maps to left() and rangeMax to left()+width(); values outside the window fall
     * outside that span. E.g. window 0..100 over 400 px starting at 0: value 25 maps to 100.
     */
    private float valueToX(float value) {
        return left() + (value - rangeMin) * width() / (rangeMax - rangeMin);
    }

    /**
     * Pixel distance to value distance on the same scale; the width floor of 1 avoids dividing by
     * zero before layout. E.g. 40 px over 400 px for a 100-value window gives 10.
     */
    private float dxToValue(float dx) {
        return dx * (rangeMax - rangeMin) / Math.max(1f, width());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!shown)
            return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float sx = valueToX(start), ex = valueToX(end);
                // The start handle wins when a touch is within handleWidth of it and no farther
                // from start than from end, so ties go to start.
                if (Math.abs(x - sx) <= handleWidth && Math.abs(x - sx) <= Math.abs(x - ex))
                    dragged = START;
                else if (Math.abs(x - ex) <= handleWidth)
                    dragged = END;
                else if (x > sx && x < ex)
                    dragged = MIDDLE;
                else
                    return false;
                lastX = x;
                // Returning true claims the gesture; the parent is told not to intercept, so its
                // own scrolling does not take over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(dxToValue(x - lastX));
                lastX = x;
                // The move is applied first, then an overshoot beyond the mapped span is reported
                // in pixels: negative on the left, positive on the right.
                if (x < left())
                    notifyScrollBy(x - left());
                else if (x > left() + width())
                    notifyScrollBy(x - left() - width());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag that leaves part of the selection outside the visible window sends
                // listeners its midpoint to scroll to.
                if (dragged != NONE && (start < rangeMin || end > rangeMax)) {
                    for (OnRangeChangeListener l : listeners)
                        l.onScrollTo((start + end) / 2);
                }
                dragged = NONE;
                return true;
            default:
                return true;
        }
    }

    private void drag(float delta) {
        if (dragged == START) {
            // Start stays at or above 0 and at most end minus minSelected; the second clamp pulls
            // it back to end minus maxSelected if the selection grew too long. E.g. end 50, min 5,
            // max 30, start 30, delta -15: 15, then 20.
            start = Math.max(0, Math.min(start + delta, end - minSelected));
            start = Math.max(start, end - maxSelected);
            for (OnRangeChangeListener l : listeners)
                l.onStartRangeChanged(start);
        } else if (dragged == END) {
            // Mirrors the START case: end stays at most maxRange, at least start plus minSelected,
            // and no more than maxSelected from start.
            end = Math.min(maxRange, Math.max(end + delta, start + minSelected));
            end = Math.min(end, start + maxSelected);
            for (OnRangeChangeListener l : listeners)
                l.onEndRangeChanged(end);
        } else if (dragged == MIDDLE) {
            float length = end - start;
            // Both edges move by the same delta and stop at 0 or maxRange, so the length never
            // changes.
            start = Math.max(0, Math.min(maxRange - length, start + delta));
            end = start + length;
            for (OnRangeChangeListener l : listeners)
                l.onRangeMoved(start, end);
        }
        invalidate();
    }

    private void notifyScrollBy(float pixels) {
        for (OnRangeChangeListener l : listeners)
            l.onScrollBy(pixels);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown)
            return;
        float sx = valueToX(start), ex = valueToX(end);
        // Shadows cover the window outside the selection, between shadowZone's top and bottom when
        // it has a height; the tint and handles always use the full view height.
        float top = shadowZone.height() > 0 ? shadowZone.top : 0;
        float bottom = shadowZone.height() > 0 ? shadowZone.bottom : getHeight();
        canvas.drawRect(left(), top, sx, bottom, shadowPaint);
        canvas.drawRect(ex, top, left() + width(), bottom, shadowPaint);
        canvas.drawRect(sx, 0, ex, getHeight(), selectionPaint);
        // Handles are a quarter of handleWidth wide and sit just outside the selection: left of
        // start and right of end.
        canvas.drawRect(sx - handleWidth / 4, 0, sx, getHeight(), handlePaint);
        canvas.drawRect(ex, 0, ex + handleWidth / 4, getHeight(), handlePaint);
    }
}
