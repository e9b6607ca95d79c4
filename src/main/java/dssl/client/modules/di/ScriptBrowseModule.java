/*
 * Tells Dagger how to supply a ScriptBrowse screen's server id and page path, taken from the
 * screen itself, along with the process-wide WebView CookieManager.
 */
package dssl.client.modules.di;

import android.webkit.CookieManager;

import dagger.Module;
import dagger.Provides;
import dssl.client.modules.ui.ScreenScriptBrowse;

/**
 * The static providers live in a nested module, which this abstract module includes.
 */
@Module(includes = ScriptBrowseModule.Companion.class)
public abstract class ScriptBrowseModule {
    @Module
    public static final class Companion {
        @Provides
        static Integer provideServerId(ScreenScriptBrowse screen) {
            return screen.getServerId();
        }

        @Provides
        static String provideUrl(ScreenScriptBrowse screen) {
            return screen.getUrl();
        }

        @Provides
        static CookieManager provideCookieManager() {
            return CookieManager.getInstance();
        }
    }
}
