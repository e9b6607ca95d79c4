/*
 * Provides the ChannelsGroup for the group's view model by reading it from the ScreenChannelsGroup
 * being injected, which the graph must therefore hold.
 */
package dssl.client.channelsgroup.di;

import dagger.Module;
import dagger.Provides;
import dssl.client.channelsgroup.model.ChannelsGroup;
import dssl.client.channelsgroup.ui.ScreenChannelsGroup;

@Module(includes = ChannelsGroupModule.Companion.class)
public abstract class ChannelsGroupModule {
    @Module
    public static final class Companion {
        @Provides
        static ChannelsGroup provideGroup(ScreenChannelsGroup screen) {
            return screen.getGroup();
        }
    }
}
