/*
 * The application sets itself as the static instance and then lets DaggerApplication.onCreate
 * build the graph from applicationInjector() and inject it. That injection fills appComponent,
 * workerFactory and remoteConfig. WorkManager then builds its configuration from the injected
 * factory, and the nested Companion returns the same static instance.
 */
package dssl.client;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;
import dssl.client.di.components.ApplicationComponent;
import dssl.client.di.components.DaggerApplicationComponent;
import dssl.client.di.modules.DaggerWorkerFactory;

/**
 * The application: builds the object graph, which injects it, and gives WorkManager the factory of
 * the injected workers. Callers reach the graph through getInstance().appComponent.
 */
public class TrassirApp extends DaggerApplication implements Configuration.Provider {
    public static final Companion Companion = new Companion();

    public static TrassirApp instance;

    @Inject
    public ApplicationComponent appComponent;

    @Inject
    DaggerWorkerFactory workerFactory;

    @Inject
    FirebaseRemoteConfig remoteConfig;

    public static TrassirApp getInstance() {
        return instance;
    }

    public ApplicationComponent getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        // The instance is set before super.onCreate runs the injection, so code reached during
        // injection that calls getInstance() already finds this object.
        instance = this;
        super.onCreate();
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        // The graph is built once per process, with the device's default locale at that moment.
        return DaggerApplicationComponent.builder()
                .application(this)
                .locale(Locale.getDefault())
                .build();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // workerFactory is set only by the injection in onCreate and is null before it.
        return new Configuration.Builder().setWorkerFactory(workerFactory).build();
    }

    /**
     * Returns the same static field as getInstance(), which is null until onCreate has run.
     */
    public static final class Companion {
        private Companion() {
        }

        public TrassirApp getInstance() {
            return instance;
        }
    }
}
