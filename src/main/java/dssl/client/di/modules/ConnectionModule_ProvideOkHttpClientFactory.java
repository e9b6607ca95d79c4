package dssl.client.di.modules;

import dagger.internal.Factory;
import okhttp3.OkHttpClient;

/**
 * The factory the component calls for ConnectionModule.provideOkHttpClient, written by hand:
 * Dagger 2.48's processor cannot read the Kotlin metadata of OkHttpClient's annotations.
 */
public final class ConnectionModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
    private final ConnectionModule module;

    private ConnectionModule_ProvideOkHttpClientFactory(ConnectionModule module) {
        this.module = module;
    }

    @Override
    public OkHttpClient get() {
        return module.provideOkHttpClient();
    }

    public static ConnectionModule_ProvideOkHttpClientFactory create(ConnectionModule module) {
        return new ConnectionModule_ProvideOkHttpClientFactory(module);
    }
}
