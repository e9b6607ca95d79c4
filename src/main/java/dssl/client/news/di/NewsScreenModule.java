/*
 * Gives the NewsScreen's graph the news id as a Long, read from the screen itself when needed.
 */
package dssl.client.news.di;

import dagger.Module;
import dagger.Provides;
import dssl.client.news.ui.NewsScreen;

@Module(includes = NewsScreenModule.Companion.class)
public abstract class NewsScreenModule {
    @Module
    public static final class Companion {
        @Provides
        static Long provideNewsId(NewsScreen screen) {
            return screen.getNewsId();
        }
    }
}
