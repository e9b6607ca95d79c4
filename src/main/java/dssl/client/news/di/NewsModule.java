/*
 * Provides the news parts to the object graph, each set up from remote-config values read at the
 * moment it is provided. Only the database is a singleton; the other providers build a new object
 * for each injection.
 */
package dssl.client.news.di;

import android.content.Context;

import androidx.room.Room;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import javax.inject.Provider;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dssl.client.news.api.NewsApiClient;
import dssl.client.news.db.NewsDatabase;
import dssl.client.news.repository.NewsMetadataClient;
import dssl.client.news.repository.NewsRepository;
import dssl.client.news.repository.NewsRepositoryImpl;
import dssl.client.news.repository.NewsRepositoryNoop;

@Module
public class NewsModule {
    /** Remote-config keys: whether the news are on, and the news server's address. */
    public static final String CONFIG_NEWS_ENABLED = "news_enabled";
    public static final String CONFIG_NEWS_URL = "news_url";

    @Provides
    NewsMetadataClient provideNewsMetadataClient(Context context) {
        return new NewsMetadataClient(context);
    }

    @Provides
    NewsApiClient provideNewsApiClient(FirebaseRemoteConfig remoteConfig) {
        // The address is read once per client, so a client keeps the value present when it was
        // made.
        return new NewsApiClient(remoteConfig.getString(CONFIG_NEWS_URL));
    }

    @Provides
    @Singleton
    NewsDatabase provideNewsDatabase(Context context) {
        // allowMainThreadQueries lets the DAO's blocking calls run on the main thread without Room
        // throwing.
        return Room.databaseBuilder(context, NewsDatabase.class, NewsDatabase.NAME)
                .allowMainThreadQueries()
                .build();
    }

    @Provides
    NewsRepository provideNewsRepository(FirebaseRemoteConfig remoteConfig,
            Provider<NewsRepositoryImpl> newsRepositoryImpl, Provider<NewsRepositoryNoop> newsRepositoryNoop) {
        // Through Providers only the chosen implementation is built; when news are off, the no-op
        // one is used.
        return remoteConfig.getBoolean(CONFIG_NEWS_ENABLED) ? newsRepositoryImpl.get() : newsRepositoryNoop.get();
    }
}
