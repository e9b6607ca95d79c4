/*
 * Provides the package's default SharedPreferences. Android hands back the same cached object for
 * that file, although the provider itself is unscoped.
 */
package dssl.client.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import dagger.Module;
import dagger.Provides;

@Module
public class SettingsModule {
    @Provides
    SharedPreferences provideSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
