/*
 * Hands out a fresh Authentication on each injection, since the provider is unscoped; the object
 * is built with its no-argument constructor.
 */
package dssl.client.di.modules;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;
import dssl.client.auth.Authentication;

@Module
public class AuthModule {
    @Provides
    Authentication provideAuthenticator(Context context, SharedPreferences preferences,
            @Named(ApplicationModule.LOCALE_STRING) String localeString) {
        return new Authentication();
    }
}
