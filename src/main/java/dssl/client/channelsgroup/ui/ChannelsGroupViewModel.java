/*
 * Gives the screen the injected group's name and its channels, resolved against the settings on
 * each getChannels call, so the list matches the settings at that moment.
 */
package dssl.client.channelsgroup.ui;

import androidx.lifecycle.ViewModel;

import java.util.List;

import javax.inject.Inject;

import dssl.client.channelsgroup.model.ChannelsGroup;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Settings;

public class ChannelsGroupViewModel extends ViewModel {
    private final ChannelsGroup group;
    private final Settings settings;

    @Inject
    public ChannelsGroupViewModel(ChannelsGroup group, Settings settings) {
        this.group = group;
        this.settings = settings;
    }

    public String getName() {
        return group.getName();
    }

    public List<ChannelId> getChannels() {
        return group.getChannels(settings);
    }
}
