package dssl.client.widgets.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;

import io.reactivex.Completable;

/**
 * A text row whose new value is checked first: the change is applied only after the validator
 * completes, and an error's message is shown instead (see BasePreferenceScreen).
 */
public class ConsecutiveEditTextPreference extends EditTextPreference {
    public interface Validator {
        Completable validate(String text);
    }

    private Validator validator;

    public ConsecutiveEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValidator(@Nullable Validator validator) {
        this.validator = validator;
    }

    @Nullable
    public Validator getValidator() {
        return validator;
    }
}
