/*
 * Makes the ChannelId of the tariff-change screen injectable within that screen's scope, read from
 * the screen each time it is requested.
 */
package dssl.client.di.modules;

import dagger.Module;
import dagger.Provides;
import dssl.client.restful.ChannelId;
import dssl.client.screens.cloudchannel.tariffs.ScreenChannelTariffChange;

@Module(includes = ChannelTariffChangeModule.Companion.class)
public abstract class ChannelTariffChangeModule {
    @Module
    public static final class Companion {
        @Provides
        static ChannelId provideChannelId(ScreenChannelTariffChange screen) {
            return screen.getChannelId();
        }
    }
}
