/*
 * Fits a text view's text into its padded box by shrinking the font size one pixel at a time from
 * the XML size, and never below a minimum given in sp. It readjusts after a layout that changes
 * its bounds and after each text change once it has been laid out. Each candidate size is measured
 * with a StaticLayout on a copy of the paint. After settling on a size, it reports that size in sp
 * to every listener, together with the view id.
 */
package dssl.client.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import dssl.client.screens.setup.TextAdjustedListener;

/**
 * A text view that shrinks its text, down to a minimum size, until it fits its bounds, and tells
 * its listeners the size (in sp) it settled on.
 */
public class AutoResizeTextView extends AppCompatTextView {
    private static final float DEFAULT_MIN_TEXT_SIZE_SP = 8f;

    private final List<TextAdjustedListener> listeners = new ArrayList<>();
    private final float maxTextSizePx;
    private float minTextSizeSp = DEFAULT_MIN_TEXT_SIZE_SP;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size set in XML, or the default, is captured once and is the starting point of every
        // adjustment, so the text can grow back when it is shortened.
        maxTextSizePx = getTextSize();
    }

    public void addListener(TextAdjustedListener listener) {
        listeners.add(listener);
    }

    public void setMinTextSize(float sizeSp) {
        minTextSizeSp = sizeSp;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) adjust();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout the view has no size to fit into, and the pending onLayout will
        // adjust it then.
        if (isLaidOut()) adjust();
    }

    private void adjust() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Compound padding includes the space taken by drawables, so only the area the text can
        // use is measured.
        if (width <= 0 || height <= 0) return;

        // scaledDensity converts sp to pixels and back, so the minimum and the reported size
        // follow the user's font scale.
        float scale = getResources().getDisplayMetrics().scaledDensity;
        float minPx = minTextSizeSp * scale;
        float size = maxTextSizePx;
        // Trial sizes are set on a copy, so the view's own paint is not changed by measuring.
        TextPaint paint = new TextPaint(getPaint());
        // Steps down 1 px at a time. For example, starting at 48 px with an 8 sp minimum at a
        // scale of 2, the loop ends at the first size that fits, or once the size is no more than
        // 16 px.
        while (size > minPx && !fits(paint, size, width, height)) {
            size -= 1f;
        }
        // The steps can end just below the minimum (16.5 px becomes 15.5 px), so the result is
        // clamped back up to it.
        size = Math.max(size, minPx);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        for (TextAdjustedListener listener : listeners) {
            listener.onTextAdjusted(size / scale, getId());
        }
    }

    private boolean fits(TextPaint paint, float sizePx, int width, int height) {
        paint.setTextSize(sizePx);
        StaticLayout layout = StaticLayout.Builder.obtain(getText(), 0, getText().length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        // Only the height is tested: the width is fixed and the layout wraps lines to it, so a
        // text that is too long shows up as too many lines.
        return layout.getHeight() <= height;
    }
}
