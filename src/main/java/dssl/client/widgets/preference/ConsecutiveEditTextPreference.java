package dssl.client.widgets.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;

import io.reactivex.Completable;

/**
 * A text row whose new value is checked first: the change is applied only after the validator
 * completes, and an error's message is shown instead (see BasePreferenceScreen). Its field takes
 * the input type the row names.
 */
public class ConsecutiveEditTextPreference extends EditTextPreference {
    public interface Validator {
        Completable validate(String text);
    }

    private Validator validator;

    public ConsecutiveEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The row's android:inputType reaches its field, so that a port field takes digits only.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.inputType});
        int inputType = a.getInt(0, InputType.TYPE_NULL);
        a.recycle();
        if (inputType != InputType.TYPE_NULL) setOnBindEditTextListener(editText -> editText.setInputType(inputType));
    }

    public void setValidator(@Nullable Validator validator) {
        this.validator = validator;
    }

    @Nullable
    public Validator getValidator() {
        return validator;
    }
}
