/*
 * Binds the rows of a preference page to a model object by method name through reflection: attach
 * walks the row tree, fills each prefixed row by calling the listener's one-argument method of
 * that name and hooks the listener to it. A change then calls the two-argument method, and its
 * result decides what the row shows. requirePreference and updatePreferenceOnScreen let subclasses
 * reach and refresh single rows.
 */
package dssl.client.screens;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import dssl.client.navigation.NestedNavigation;
import dssl.client.widgets.preference.ConsecutiveEditTextPreference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A settings page. Its rows are filled from and written to a model by an InvokedChangeListener:
 * for a row keyed "preference_key_name", the listener's name(Preference) fills the row and
 * name(Preference, Object) takes a change.
 */
public abstract class BasePreferenceScreen extends PreferenceFragmentCompat implements IScreen {
    /**
     * Only keys with this prefix are bound; the rest of the key is the method name, e.g.
     * preference_key_port calls port.
     */
    private static final String KEY_PREFIX = "preference_key_";

    protected NestedNavigation navigation;
    /**
     * Kept so updatePreferenceOnScreen can fill a row again later.
     */
    @Nullable
    private InvokedChangeListener changeListener;

    @Override
    public String getScreenTitle() {
        // An empty title when the page has no screen yet or the screen has no title.
        return getPreferenceScreen() != null && getPreferenceScreen().getTitle() != null
                ? getPreferenceScreen().getTitle().toString() : "";
    }

    @NonNull
    public <T extends Preference> T requirePreference(@NonNull CharSequence key) {
        // Fails with the key in the message rather than handing back null.
        T preference = findPreference(key);
        if (preference == null) {
            throw new IllegalArgumentException("No preference " + key);
        }
        return preference;
    }

    /**
     * Fills every keyed row from the listener and routes the rows' changes to it; null detaches.
     */
    public void setOnChangeListener(@Nullable InvokedChangeListener listener) {
        changeListener = listener;
        // Before the screen exists the listener is only stored; rows are bound only when this is
        // called with a screen in place.
        if (getPreferenceScreen() != null) {
            attach(getPreferenceScreen(), listener);
        }
    }

    /**
     * Fills the row again from the model, after the model changed in another way than through it.
     */
    public void updatePreferenceOnScreen(String key) {
        Preference preference = findPreference(key);
        if (changeListener != null && preference != null) {
            changeListener.fill(preference);
        }
    }

    private void attach(PreferenceGroup group, @Nullable InvokedChangeListener listener) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Groups are walked first so nested rows are bound too; a group with a prefixed key is
            // then bound like any row.
            if (preference instanceof PreferenceGroup) {
                attach((PreferenceGroup) preference, listener);
            }
            if (preference.getKey() == null || !preference.getKey().startsWith(KEY_PREFIX)) continue;
            // A null listener unhooks every prefixed row.
            if (listener == null) {
                preference.setOnPreferenceChangeListener(null);
            } else if (listener.fill(preference)) {
                preference.setOnPreferenceChangeListener(listener);
            }
        }
    }

    public abstract static class InvokedChangeListener implements Preference.OnPreferenceChangeListener {

        /**
         * @return whether the listener knows the row
         */
        boolean fill(Preference preference) {
            Method method = find(preference, 1);
            if (method == null) return false;
            invoke(method, preference);
            return true;
        }

        @Override
        public boolean onPreferenceChange(@NonNull Preference preference, Object newValue) {
            // A row with a validator gets its check run on an io thread and the result handled on
            // the main thread.
            if (preference instanceof ConsecutiveEditTextPreference
                    && ((ConsecutiveEditTextPreference) preference).getValidator() != null) {
                // The change goes in only once the check has passed; an error shows its message.
                ((ConsecutiveEditTextPreference) preference).getValidator().validate((String) newValue)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            Object saved = change(preference, newValue);
                            ((ConsecutiveEditTextPreference) preference).setText(String.valueOf(saved != null ? saved : newValue));
                        }, error -> Toast.makeText(preference.getContext(), error.getMessage(), Toast.LENGTH_LONG).show());
                // false stops the row from storing the value now; the subscribe above writes it
                // once the check passes, and an error only shows a toast.
                return false;
            }
            // The model's two-argument method may return the value it kept; for an edit-text row
            // that value is shown instead of the typed one, and false keeps the row from
            // overwriting it. E.g. typed "080" and returned 80 shows "80".
            Object saved = change(preference, newValue);
            if (saved != null && preference instanceof EditTextPreference) {
                // save modified value
                ((EditTextPreference) preference).setText(String.valueOf(saved));
                return false;
            }
            // Otherwise the row stores the new value itself, also when no two-argument method
            // exists.
            return true;
        }

        private Object change(Preference preference, Object newValue) {
            Method method = find(preference, 2);
            return method == null ? null : invoke(method, preference, newValue);
        }

        @Nullable
        private Method find(Preference preference, int parameters) {
            // getMethods lists only public methods, inherited ones included; among overloads with
            // the same parameter count the first listed wins, and that order is not fixed.
            String name = preference.getKey().substring(KEY_PREFIX.length());
            for (Method method : getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == parameters) {
                    // Lets the call through when the listener is an anonymous or non-public class
                    // whose public methods Method.invoke would otherwise refuse from this package.
                    method.setAccessible(true);
                    return method;
                }
            }
            return null;
        }

        private Object invoke(Method method, Object... args) {
            try {
                return method.invoke(this, args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // A runtime exception from the model method surfaces as itself; a checked one is
                // wrapped in IllegalStateException.
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
            }
        }
    }
}
