package dssl.client.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The AirLink progress: a horizontal bar that fills from 0 to its maximum.
 */
public class MaskedProgress extends ProgressBar {
    public MaskedProgress(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
