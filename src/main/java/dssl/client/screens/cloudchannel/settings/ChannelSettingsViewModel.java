package dssl.client.screens.cloudchannel.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import javax.inject.Inject;

import dssl.client.eventbus.Subscribe;
import dssl.client.events.ServiceEditEvent;
import dssl.client.events.SubscriptionWindow;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.CloudCamera;
import dssl.client.restful.Settings;

/** The settings pane of a cloud channel: its name, its camera and its tariff, kept current after a tariff change. */
public class ChannelSettingsViewModel extends ViewModel {
    private final ChannelId channelId;
    private final Cloud cloud;
    private final Settings settings;
    private final MutableLiveData<String> tariff = new MutableLiveData<>();

    @Inject
    public ChannelSettingsViewModel(ChannelId channelId, Cloud cloud, Settings settings) {
        this.channelId = channelId;
        this.cloud = cloud;
        this.settings = settings;
        refreshTariff();
        SubscriptionWindow.getCloudSubscription().subscribe(this);
    }

    public String getChannelName() {
        Channel channel = settings.getChannel(channelId);
        return channel != null ? channel.name : "";
    }

    public CloudCamera getCamera() {
        return cloud.getCameraByDeviceGuid(channelId.server);
    }

    /** The id of the channel's tariff, empty without one. */
    public LiveData<String> getTariff() {
        return tariff;
    }

    /** Sent once the cloud has taken a tariff change and the channels have been reloaded. */
    @Subscribe(tagged = Subscribe.Tags.Finish)
    public void onServiceEdited(ServiceEditEvent event) {
        refreshTariff();
    }

    private void refreshTariff() {
        Channel channel = settings.getChannel(channelId);
        tariff.postValue(channel != null ? channel.tariff : "");
    }

    @Override
    protected void onCleared() {
        SubscriptionWindow.getCloudSubscription().unsubscribe(this);
    }
}
