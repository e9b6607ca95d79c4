/*
 * Binds application-wide values: the Application as Context, the primary resource language, the
 * device's secure Android id, and the Firebase analytics, remote config and Firestore singletons.
 * The two named strings are told apart only by the LOCALE_STRING and INSTANCE_ID qualifiers, since
 * both are plain String.
 */
package dssl.client.di.modules;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class ApplicationModule {
    /** The language of the app's resources, as the cloud requests take it ("en", "ru", ...). */
    public static final String LOCALE_STRING = "localeString";
    /** This installation's id, as the workers report it. */
    public static final String INSTANCE_ID = "instanceId";

    @Provides
    Context bindContext(Application application) {
        return application;
    }

    @Provides
    @Singleton
    @Named(LOCALE_STRING)
    String provideLocaleString(Context context) {
        // Singleton scope means the first locale of the configuration is read once, so a later
        // language change is not seen until the component is rebuilt. Example: a locale ru_RU
        // yields "ru".
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage();
    }

    @Provides
    @Singleton
    FirebaseAnalytics provideAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    @Provides
    @Named(INSTANCE_ID)
    String provideInstanceId() {
        Context context = dssl.client.TrassirApp.getInstance();
        // Unscoped, so Settings.Secure is queried again on every injection.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Provides
    @Singleton
    FirebaseRemoteConfig provideRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    @Provides
    @Singleton
    FirebaseFirestore provideFirestore() {
        return FirebaseFirestore.getInstance();
    }
}
