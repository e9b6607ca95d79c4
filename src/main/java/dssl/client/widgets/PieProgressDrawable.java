/*
 * Draws a pie wedge whose sweep follows the drawable's level, filled with a partly transparent
 * paint. onLevelChange requests a redraw, and setAlpha and setColorFilter act on that same paint.
 */
package dssl.client.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A pie that fills clockwise from the top with the drawable's level (0..10000).
 */
public class PieProgressDrawable extends Drawable {

    private static final int MAX_LEVEL = 10000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieProgressDrawable() {
        paint.setColor(0xC0FFFFFF);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // This is half the shorter side, and the oval is that wide, so the pie fills half of the
        // bounds. For example, 100×80 bounds give a 40 px pie around the centre.
        float size = Math.min(getBounds().width(), getBounds().height()) / 2f;
        oval.set(getBounds().centerX() - size / 2, getBounds().centerY() - size / 2,
                getBounds().centerX() + size / 2, getBounds().centerY() + size / 2);
        // A start of -90° is the top, and the sweep is proportional to the level: 2500 gives 90°,
        // a quarter, and 0 draws nothing.
        canvas.drawArc(oval, -90f, 360f * getLevel() / MAX_LEVEL, true, paint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells the framework the level changed the drawable's appearance.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The paint's colour has partial alpha, so the pie never covers what lies behind it.
        return PixelFormat.TRANSLUCENT;
    }
}
