/*
 * Stand-in for materialbanner's Banner (not served by the registry): a vertical container, declared
 * in a layout with its message inside it, that show() makes visible and dismiss() hides.
 */
package com.sergivonavi.materialbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class Banner extends LinearLayout {
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }
}
