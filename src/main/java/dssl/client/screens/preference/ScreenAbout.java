/*
 * Builds the about page from preference XML and puts the build's version name in the version row's
 * summary; each tap on that row bumps MainActivity's debug counter.
 */
package dssl.client.screens.preference;

import android.os.Bundle;

import dssl.client.BuildConfig;
import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.screens.NestedPreferenceScreen;

/**
 * About the app: its name and version.
 */
public class ScreenAbout extends NestedPreferenceScreen {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_about);
        requirePreference("preference_key_about_version").setSummary(BuildConfig.VERSION_NAME);
        // taps on the version unlock the debug overlay's tiers
        requirePreference("preference_key_about_version").setOnPreferenceClickListener(preference -> {
            MainActivity.increaseDebugSecretCounter();
            // Returning true marks the click as handled.
            return true;
        });
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.about);
    }
}
