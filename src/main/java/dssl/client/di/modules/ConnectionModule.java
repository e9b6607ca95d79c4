/*
 * Provides the single Connection and CloudConnectionManager of the component, and an OkHttp client
 * whose connect and read timeouts are both TIMEOUT_SECONDS. The write timeout stays at OkHttp's
 * default.
 */
package dssl.client.di.modules;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dssl.client.data.ServerRepository;
import dssl.client.network.Connection;
import dssl.client.restful.Cloud;
import dssl.client.restful.DeviceFactory;
import dssl.client.util.CloudConnectionManager;
import okhttp3.OkHttpClient;

@Module
public class ConnectionModule {
    /**
     * Shared by the connect and read timeouts, so a stalled request fails after 30 seconds at
     * either stage.
     */
    private static final long TIMEOUT_SECONDS = 30;

    @Provides
    @Singleton
    Connection provideConnection() {
        return new Connection();
    }

    @Provides
    @Singleton
    CloudConnectionManager provideCCM(Context context, ServerRepository serverRepository, Cloud cloud,
            DeviceFactory deviceFactory) {
        return new CloudConnectionManager(context, serverRepository, cloud, deviceFactory);
    }

    /** Bound by the hand-written ConnectionModule_ProvideOkHttpClientFactory. */
    OkHttpClient provideOkHttpClient() {
        // Each call builds a new client with its own connection pool, because the method carries
        // no scope.
        return new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }
}
