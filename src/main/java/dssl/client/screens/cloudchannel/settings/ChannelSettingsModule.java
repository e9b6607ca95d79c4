/*
 * Lets Dagger build ChannelSettingsViewModel with the ChannelId read from the arguments of the
 * ScreenChannelSettings it is made for.
 */
package dssl.client.screens.cloudchannel.settings;

import dagger.Module;
import dagger.Provides;
import dssl.client.restful.ChannelId;

@Module(includes = ChannelSettingsModule.Companion.class)
public abstract class ChannelSettingsModule {
    @Module
    public static final class Companion {
        @Provides
        static ChannelId provideChannelId(ScreenChannelSettings screen) {
            return screen.getChannelId();
        }
    }
}
