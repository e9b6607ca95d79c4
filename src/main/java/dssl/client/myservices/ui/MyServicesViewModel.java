/*
 * Builds the list of paid services from the channels the cloud enumerates and publishes it as
 * LiveData. load publishes at once from the tariffs already held, then asks the cloud for the
 * tariffs and publishes a rebuilt list when they arrive. Each rebuild reads the current tariffs,
 * currency and camera health, so it reflects what the cloud holds at that moment.
 */
package dssl.client.myservices.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dssl.client.models.CloudCurrencies;
import dssl.client.models.CloudTariffs;
import dssl.client.myservices.entity.ServiceEntity;
import dssl.client.restful.Channel;
import dssl.client.restful.Cloud;
import dssl.client.restful.CloudCamera;
import dssl.client.restful.DeviceHealth;
import dssl.client.restful.Settings;

/**
 * The paid services of the cloud account: each channel with a tariff, priced from the account's
 * tariffs (user-tariffs) in the account's currency.
 */
public class MyServicesViewModel extends ViewModel {
    private final Cloud cloud;
    private final MutableLiveData<List<ServiceEntity>> services = new MutableLiveData<>();

    @Inject
    public MyServicesViewModel(Cloud cloud, FirebaseRemoteConfig remoteConfig) {
        this.cloud = cloud;
    }

    public LiveData<List<ServiceEntity>> getServices() {
        return services;
    }

    /** Lists the services at once, and again when the tariffs have been read anew. */
    public void load() {
        services.setValue(collectServices());
        // postValue, since the callback may run off the main thread; the setValue above needs the
        // main thread.
        cloud.getTariffs(() -> services.postValue(collectServices()), null);
    }

    private List<ServiceEntity> collectServices() {
        JSONArray tariffs = CloudTariffs.getTariffs();
        String currencySymbol = CloudCurrencies.getSymbol(cloud.getUserCurrency());
        List<ServiceEntity> result = new ArrayList<>();
        cloud.enumerateChannels(new Settings.Visitor() {
            @Override
            public void look(Channel channel) {
                // Channels without a tariff are not paid services and get no row.
                if (channel.tariff == null || channel.tariff.isEmpty()) return;
                JSONObject tariff = findTariff(tariffs, channel.tariff);
                CloudCamera camera = cloud.getCameraByDeviceGuid(channel.id.server);
                // A channel counts as alive only when its server's camera is known, has health
                // data and reports CONNECTED.
                boolean alive = camera != null && camera.health != null
                        && camera.health.health_connection_state == DeviceHealth.HealthConnectionState.CONNECTED;
                // Example: tariff t1 listed with name Basic, archive_days 7 and price 4.99 gives
                // the row Basic, 7, 4.99; with no matching entry the row shows t1, 0 and zero.
                result.add(new ServiceEntity(channel.id, channel.name,
                        tariff != null ? tariff.optString("name", channel.tariff) : channel.tariff,
                        tariff != null ? tariff.optInt("archive_days") : 0,
                        tariff != null ? new BigDecimal(tariff.optString("price", "0")) : BigDecimal.ZERO,
                        null, currencySymbol, alive));
            }
        });
        return result;
    }

    /**
     * Linear search returning the first entry whose id equals the given one; entries that are not
     * objects are skipped, and null means no match.
     */
    private static JSONObject findTariff(JSONArray tariffs, String id) {
        for (int i = 0; i < tariffs.length(); i++) {
            JSONObject tariff = tariffs.optJSONObject(i);
            if (tariff != null && id.equals(tariff.optString("id"))) return tariff;
        }
        return null;
    }
}
