/*
 * Gives the NewsDialogFragment's graph the news id as a Long, read from the fragment itself when
 * needed.
 */
package dssl.client.news.di;

import dagger.Module;
import dagger.Provides;
import dssl.client.news.ui.NewsDialogFragment;

@Module(includes = NewsDialogFragmentModule.Companion.class)
public abstract class NewsDialogFragmentModule {
    @Module
    public static final class Companion {
        @Provides
        static Long provideNewsId(NewsDialogFragment fragment) {
            return fragment.getNewsId();
        }
    }
}
