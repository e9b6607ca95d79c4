/*
 * Tints a settings row's icon with the preference_icon_tint colour each time the row is bound,
 * unless tinting has been turned off. A row without an icon view is left as it is.
 */
package dssl.client.widgets.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import dssl.client.R;

/**
 * A settings row whose icon is tinted like the text, unless the icon carries its own colours
 * (state icons).
 */
public class CustomPreference extends Preference {
    private boolean iconTintEnabled = true;

    public CustomPreference(Context context) {
        super(context);
    }

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconTintEnabled(boolean enabled) {
        iconTintEnabled = enabled;
        // Rebinds the row so the new setting reaches a view that is already shown.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ImageView icon = (ImageView) holder.findViewById(android.R.id.icon);
        if (icon == null) return;
        if (iconTintEnabled) {
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.preference_icon_tint));
        } else {
            // Rows are recycled, so the filter a previous binding may have left must be removed
            // explicitly.
            icon.clearColorFilter();
        }
    }
}
