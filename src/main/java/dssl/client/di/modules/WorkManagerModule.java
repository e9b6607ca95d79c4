/*
 * Gives WorkManager's process-wide instance for the context through a static provider, so the
 * component needs no module object for it.
 */
package dssl.client.di.modules;

import android.content.Context;

import androidx.work.WorkManager;

import dagger.Module;
import dagger.Provides;

@Module(includes = WorkManagerModule.Companion.class)
public abstract class WorkManagerModule {
    @Module
    public static final class Companion {
        @Provides
        static WorkManager provideWorkManager(Context context) {
            return WorkManager.getInstance(context);
        }
    }
}
