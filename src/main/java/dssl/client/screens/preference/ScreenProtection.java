/*
 * Keeps the PIN switch and settings.app.enable_pin in step. Switching on enables the app lock and
 * opens the lock activity to choose a PIN, leaving the switch off until the result arrives.
 * Switching off removes the lock's configuration at once. Both paths store the flag and set the
 * switch through setPinEnabled.
 */
package dssl.client.screens.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.github.orangegangsters.lollipin.lib.managers.AppLockActivity;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.restful.Settings;
import dssl.client.screens.NestedPreferenceScreen;

/**
 * The settings root's protection row: the PIN lock's switch. Turned on, the lock screen asks for a new PIN and the
 * lock is on once one is chosen; turned off, the PIN is dropped.
 */
public class ScreenProtection extends NestedPreferenceScreen {
    private final Settings settings = TrassirApp.getInstance().appComponent.getSettings();
    private SwitchPreferenceCompat enablePin;
    /**
     * Registered as a field initializer because AndroidX requires registration before the fragment
     * is created; any result other than RESULT_OK, such as backing out, turns the PIN off.
     */
    private final ActivityResultLauncher<Intent> choosePin = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> setPinEnabled(result.getResultCode() == Activity.RESULT_OK));

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_protection);
        enablePin = requirePreference(Settings.Application.PREFERENCE_KEY_ENABLE_PIN);
        enablePin.setChecked(settings.app.enable_pin);
        enablePin.setOnPreferenceChangeListener((preference, on) -> {
            if ((Boolean) on) {
                LockManager.<AppLockActivity>getInstance().enableAppLock(requireContext(), AppLockActivity.class);
                choosePin.launch(new Intent(requireContext(), AppLockActivity.class)
                        .putExtra(AppLock.EXTRA_TYPE, AppLock.ENABLE_PINLOCK));
                // Returning false keeps the switch unchecked; it becomes checked only when the PIN
                // activity returns RESULT_OK.
                return false;
            }
            LockManager.getInstance().getAppLock().disableAndRemoveConfiguration();
            setPinEnabled(false);
            return true;
        });
    }

    private void setPinEnabled(boolean on) {
        settings.app.enable_pin = on;
        // The flag is synced with the default SharedPreferences right after it changes.
        settings.app.syncWithSharedPreferences(PreferenceManager.getDefaultSharedPreferences(requireContext()));
        enablePin.setChecked(on);
    }
}
