/*
 * Screen for entering a new local connection. Edited preference values are copied into a
 * LocalTrassirModel, and the add-registrator item passes that model to createLocalTrassir. The
 * model is created on resume if none is set. The change listener is installed on resume and
 * removed on pause, so edits reach the model only while the screen is in front.
 */
package dssl.client.screens.preference;

import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import dssl.client.R;
import dssl.client.restful.LocalTrassirModel;
import dssl.client.screens.BasePreferenceScreen;
import dssl.client.util.StringUtils;

public class RegistratorAccession extends RegistratorCreator {
    private static final String PREFERENCE_KEY_ADD_REGISTRATOR = "preference_key_add_registrator";
    /**
     * Kept if already set when onResume runs; only a null model is replaced with a new one.
     */
    public LocalTrassirModel model;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_add_registrator);
        // The lambda reads model at click time, so it uses the instance prepared in onResume.
        requirePreference(PREFERENCE_KEY_ADD_REGISTRATOR).setOnPreferenceClickListener(preference -> {
            createLocalTrassir(model);
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (model == null) {
            model = new LocalTrassirModel();
        }
        setOnChangeListener(new RegistratorChangeListener());
    }

    @Override
    public void onPause() {
        super.onPause();
        setOnChangeListener(null);
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.preference_category_registrators_new_connection);
    }

    /**
     * Methods are named after preference keys and come in pairs: the one-argument form shows the
     * model's value in the field, and the two-argument form stores the edited value.
     */
    private class RegistratorChangeListener extends BasePreferenceScreen.InvokedChangeListener {
        public void registrator_host(Preference preference) {
            ((EditTextPreference) preference).setText(model.getAddress());
        }
        public void registrator_host(Preference preference, Object newValue) {
            model.setAddress((String) newValue);
        }
        public void registrator_sdk_port(Preference preference) {
            ((EditTextPreference) preference).setText(String.valueOf(model.getSdkPort()));
        }
        public Object registrator_sdk_port(Preference preference, Object newValue) {
            // Port text that cannot be parsed falls back to 8080. Returning the stored port as
            // text gives back the normalized value instead of the raw input.
            model.setSdkPort(StringUtils.parsePort((String) newValue, 8080));
            return String.valueOf(model.getSdkPort());
        }
        public void registrator_username(Preference preference) {
            ((EditTextPreference) preference).setText(model.getUser());
        }
        public void registrator_username(Preference preference, Object newValue) {
            model.setUser((String) newValue);
        }
        public void registrator_password(Preference preference) {
            ((EditTextPreference) preference).setText(model.getPassword());
        }
        public void registrator_password(Preference preference, Object newValue) {
            model.setPassword((String) newValue);
        }
    }
}
