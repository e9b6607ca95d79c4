/*
 * Uses a category layout that contains a progress view and shows or hides that view from a flag.
 * Each time the flag changes, the row is rebound so a visible header updates.
 */
package dssl.client.widgets.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import dssl.client.R;

/**
 * A category header with a spinner beside its title, shown while something is awaited.
 */
public class ExpectancePreferenceCategory extends PreferenceCategory {
    private boolean progressVisible = false;

    public ExpectancePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_category_expectance);
    }

    public void setProgressVisible(boolean visible) {
        // An unchanged value causes no rebind, so repeated calls cost nothing.
        if (progressVisible == visible) return;
        progressVisible = visible;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View progress = holder.findViewById(R.id.category_progress);
        if (progress != null) {
            // GONE rather than INVISIBLE, so the hidden spinner takes no space beside the title.
            progress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        }
    }
}
