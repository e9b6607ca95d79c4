package dssl.client.screens.cloudchannel.tariffs;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.inject.Inject;

import dssl.client.analytics.FirebaseEvents;
import dssl.client.eventbus.Subscribe;
import dssl.client.events.ServiceEditEvent;
import dssl.client.events.SubscriptionWindow;
import dssl.client.models.CloudTariffs;
import dssl.client.restful.Channel;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.CloudCamera;
import dssl.client.restful.Settings;

/**
 * The tariff change of a cloud channel: the account's tariffs (/user-tariffs), the channel's own
 * tariff, and a change sent through /service-edit; the channel's tariff is read again once the
 * cloud has taken the change.
 */
public class ChannelTariffChangeViewModel extends ViewModel {
    private final ChannelId channelId;
    private final Cloud cloud;
    private final Settings settings;
    private final FirebaseAnalytics analytics;
    private final MutableLiveData<JSONArray> tariffs = new MutableLiveData<>();
    private final MutableLiveData<String> currentTariff = new MutableLiveData<>();
    private final MutableLiveData<Boolean> failed = new MutableLiveData<>();
    /** The analytics type of the change on its way, null when none is. */
    private String pendingChange;

    @Inject
    public ChannelTariffChangeViewModel(ChannelId channelId, Cloud cloud, Settings settings,
                                        FirebaseAnalytics analytics, FirebaseRemoteConfig remoteConfig) {
        this.channelId = channelId;
        this.cloud = cloud;
        this.settings = settings;
        this.analytics = analytics;
        refreshCurrentTariff();
        SubscriptionWindow.getCloudSubscription().subscribe(this);
        cloud.getTariffs(() -> tariffs.postValue(CloudTariffs.getTariffs()), () -> failed.postValue(true));
    }

    /** The tariff catalogue of the account: objects with id, name and price. */
    public LiveData<JSONArray> getTariffs() {
        return tariffs;
    }

    /** The id of the channel's tariff, empty without one. */
    public LiveData<String> getCurrentTariff() {
        return currentTariff;
    }

    /** True once a request of this screen has failed. */
    public LiveData<Boolean> getFailed() {
        return failed;
    }

    public void changeTariff(String tariffId) {
        CloudCamera camera = cloud.getCameraByDeviceGuid(channelId.server);
        if (camera == null) {
            failed.postValue(true);
            return;
        }
        try {
            JSONObject service = new JSONObject()
                    .put("device_guid", channelId.server)
                    .put("channel", channelId.channel)
                    .put("tariff", tariffId);
            String current = currentTariff.getValue();
            pendingChange = current == null || current.isEmpty()
                    ? FirebaseEvents.TariffChange.Type.ADDED : FirebaseEvents.TariffChange.Type.EDITED;
            cloud.serviceEdit(new JSONArray().put(service), null, camera);
        } catch (JSONException e) {
            failed.postValue(true);
        }
    }

    @Subscribe(tagged = Subscribe.Tags.Finish)
    public void onServiceEdited(ServiceEditEvent event) {
        refreshCurrentTariff();
        if (pendingChange != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseEvents.TariffChange.TYPE_KEY, pendingChange);
            analytics.logEvent(FirebaseEvents.TARIFF_CHANGE_KEY, params);
            pendingChange = null;
        }
    }

    @Subscribe(tagged = Subscribe.Tags.Failed)
    public void onServiceEditFailed(ServiceEditEvent event) {
        pendingChange = null;
        failed.postValue(true);
    }

    private void refreshCurrentTariff() {
        Channel channel = settings.getChannel(channelId);
        currentTariff.postValue(channel != null ? channel.tariff : "");
    }

    /** The name of a tariff of the catalogue; its id when the catalogue lacks it, noTariff for none. */
    public static String getTariffName(String tariffId, String noTariff) {
        if (tariffId == null || tariffId.isEmpty())
            return noTariff;
        JSONArray list = CloudTariffs.getTariffs();
        for (int i = 0; i < list.length(); i++) {
            JSONObject tariff = list.optJSONObject(i);
            if (tariff != null && tariffId.equals(tariff.optString("id")))
                return tariff.optString("name", tariffId);
        }
        return tariffId;
    }

    @Override
    protected void onCleared() {
        SubscriptionWindow.getCloudSubscription().unsubscribe(this);
    }
}
