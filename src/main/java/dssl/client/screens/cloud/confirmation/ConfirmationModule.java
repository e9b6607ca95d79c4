/*
 * Gives Dagger the data URI of ConfirmationActivity's intent for ConfirmationViewModel. The URI is
 * null when the activity was started without one.
 */
package dssl.client.screens.cloud.confirmation;

import android.net.Uri;

import dagger.Module;
import dagger.Provides;

@Module(includes = ConfirmationModule.Companion.class)
public abstract class ConfirmationModule {
    @Module
    public static final class Companion {
        /** The confirmation link the activity was opened with. */
        @Provides
        static Uri provideConfirmationUri(ConfirmationActivity activity) {
            return activity.getIntent().getData();
        }
    }
}
