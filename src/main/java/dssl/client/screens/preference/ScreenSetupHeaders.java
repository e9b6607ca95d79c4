/*
 * Builds the top settings screen from the headers XML and fills two categories at run time. Cloud
 * cameras come from events on the cloud subscription, and registrators come from the registrator
 * subscription. Listeners are subscribed in onStart and unsubscribed in onStop, so rows change
 * only while the screen is started. Camera rows are dropped on each start and whenever a new
 * camera enumeration begins, and registrator rows are dropped on each stop, so both lists are
 * rebuilt from later events. Each registrator row also follows its own registrator's events while
 * attached and sets its icon, title and summary from connection state and stored health.
 */
package dssl.client.screens.preference;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import dssl.client.MainActivity;
import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.eventbus.EventFilter;
import dssl.client.eventbus.Subscribe;
import dssl.client.eventbus.UiThread;
import dssl.client.events.ChangeServerNameEvent;
import dssl.client.events.EnumerateCloudCameras;
import dssl.client.events.RegistratorItemEvent;
import dssl.client.events.SessionAvailableEvent;
import dssl.client.events.SubscriptionWindow;
import dssl.client.restful.Cloud;
import dssl.client.restful.CloudCamera;
import dssl.client.restful.CloudCameraPlaceholder;
import dssl.client.restful.CloudTrassir;
import dssl.client.restful.DeviceHealth;
import dssl.client.restful.Health;
import dssl.client.restful.Registrator;
import dssl.client.restful.Server;
import dssl.client.restful.Settings;
import dssl.client.screens.NestedPreferenceScreen;
import dssl.client.util.HealthKt;
import dssl.client.util.LogsUtils;
import dssl.client.widgets.preference.CustomPreference;
import dssl.client.widgets.preference.IndicationPreference;

import timber.log.Timber;

public class ScreenSetupHeaders extends NestedPreferenceScreen implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    private final static String PREFERENCE_KEY_SETUP_CAMERA = "preference_key_setup_camera";
    private final static String PREFERENCE_KEY_CATEGORY_REGISTRATORS = "preference_key_category_registrators";
    private final static String PREFERENCE_KEY_CATEGORY_CAMERAS  = "preference_key_category_cameras";
    private final static String PREFERENCE_KEY_PROTECTION_SETTINGS = "preference_key_protection_settings";
    /**
     * Written by the cloud event filter and read right after by cloudSessionAvailable, so the two
     * must stay paired.
     */
    private boolean mLastAvailableCloudService = false;
    /**
     * Null when the XML has no registrators category; every registrator path checks this before
     * use.
     */
    private PreferenceCategory registrators = null;
    private PreferenceCategory cameras = null;
    private RegistratorListener registratorListener = null;
    private CloudEventListener cloudEventListener = null;
    /**
     * Shared settings that hold per-server channels and health, plus the PIN flag read in onStart.
     */
    private Settings settings = TrassirApp.getInstance().appComponent.getSettings();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_headers);

        // The cameras category must exist, while the registrators category below is optional.
        cameras = requirePreference(PREFERENCE_KEY_CATEGORY_CAMERAS);
        // With ordering-as-added off, rows without an explicit order sort alphabetically by title
        // instead of by insertion time.
        cameras.setOrderingAsAdded(false);

        registrators = findPreference(PREFERENCE_KEY_CATEGORY_REGISTRATORS);
        if (registrators != null) {
            registrators.setOrderingAsAdded(false);
        }
    }

    /**
     * Hands log sharing to LogsUtils with this fragment's context; returning true marks the click
     * as handled.
     */
    private boolean shareLogs(Preference ignoredPreference) {
        LogsUtils.shareLogs(requireContext());
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (registrators != null) {
            // A fresh listener is created on each start, and only when the category exists.
            registratorListener = new RegistratorListener();
            SubscriptionWindow.getRegistratorSubscription().subscribe(registratorListener);
        }

        // Clears camera rows left from an earlier start before the cloud subscription fills the
        // list again.
        removeCameraPreferences();

        cloudEventListener = new CloudEventListener(Cloud.getInstance());
        SubscriptionWindow.getCloudSubscription().subscribe(cloudEventListener);

        // The lock icon and summary reflect whether a PIN is enabled, and are read on every start
        // so a change shows when the screen starts again.
        Preference preference = findPreference(PREFERENCE_KEY_PROTECTION_SETTINGS);
        if (preference != null) {
            preference.setIcon(settings.app.enable_pin ? R.drawable.ic_lock : R.drawable.ic_lock_open);
            preference.setSummary(settings.app.enable_pin ? R.string.protection_on_summary : R.string.protection_off_summary);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unsubscribing before removing rows keeps late registrator events from adding rows to a
        // stopped screen.
        SubscriptionWindow.getRegistratorSubscription().unsubscribe(registratorListener);
        SubscriptionWindow.getCloudSubscription().unsubscribe(cloudEventListener);

        // Removing the rows detaches them, which also ends each row's own registrator subscription
        // (see onDetached).
        removeRegistratorPreferences();
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.settings);
    }

    private void removeCameraPreferences() {
        // Walks backward so removing a row does not shift the indices still to visit. Only
        // CloudCameraPreference rows are removed; static XML entries stay.
        for (int i = cameras.getPreferenceCount() - 1; i >= 0; i--) {
            Preference preference = cameras.getPreference(i);
            if (preference instanceof CloudCameraPreference) {
                cameras.removePreference(preference);
            }
        }
    }

    private void removeRegistratorPreferences() {
        if (registrators == null) {
            return;
        }
        // Same backward walk as for cameras, removing only HealthRegistratorPreference rows.
        for (int i = registrators.getPreferenceCount() - 1; i >= 0; i--) {
            Preference preference = registrators.getPreference(i);
            if (preference instanceof HealthRegistratorPreference) {
                registrators.removePreference(preference);
            }
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Creates the fragment class named by the clicked preference through the fragment factory,
        // passes the preference extras as its arguments and opens it as a new root. Returning true
        // tells the framework the start is handled.
        final Fragment fragment = getParentFragmentManager().getFragmentFactory().instantiate(requireContext().getClassLoader(), pref.getFragment());
        fragment.setArguments(pref.getExtras());
        navigation.navigateToRoot(fragment);
        return true;
    }

    /**
     * Receives cloud events, dispatched to the annotated methods by event type and by tag (Create,
     * Produced, Update, Delete, Running).
     */
    private class CloudEventListener {
        Cloud cloud;
        public CloudEventListener(Cloud cloudServer) {
            this.cloud = cloudServer;
        }

        @EventFilter
        public boolean cloudAvailableStateWasChanged(SessionAvailableEvent message) {
            // The cloud counts as available only if it is present, enabled and holds a non-empty
            // session id. The filter always returns true; it serves to record availability for
            // cloudSessionAvailable.
            ScreenSetupHeaders.this.mLastAvailableCloudService = this.cloud != null && this.cloud.enable && this.cloud.getCurrentSid().length() > 0;
            return true;
        }

        @Subscribe(filter = "cloudAvailableStateWasChanged")
        @UiThread
        public void cloudSessionAvailable(SessionAvailableEvent message) {
            Timber.d("cloudSessionAvailable " + (mLastAvailableCloudService ? "true" : "false"));
            IndicationPreference preference = requirePreference("preference_key_cloud");
            preference.setIcon(mLastAvailableCloudService
                    ? R.drawable.ic_cloud
                    : R.drawable.ic_cloud_outlined);
            preference.updateServerConnectionSummary(cloud);
            preference.updateServerConnectionIndication(cloud);
            // Camera setup is enabled only while the cloud session is available.
            requirePreference(PREFERENCE_KEY_SETUP_CAMERA).setEnabled(mLastAvailableCloudService);
        }

        @Subscribe(tagged = Subscribe.Tags.Update)
        @UiThread
        public void updateCloudCamera(CloudCamera cloudCamera) {
            // Updates touch only rows that already exist; creating rows is left to addCloudCamera.
            CloudCameraPreference preference = (CloudCameraPreference) cameras.findPreference(cloudCamera.id);
            if (preference == null) {
                return;
            }
            Server.Channels channels = settings.getServerChannels(cloudCamera.id);
            updateCameraPreference(preference, cloudCamera, channels);

            // The camera is written back to the cloud only when it has health and at least one
            // channel; otherwise only the row is refreshed.
            if (cloudCamera.health == null || channels == null || channels.size() == 0) {
                return;
            }
            cloud.replaceCamera(cloudCamera);
        }

        @Subscribe(tagged = {Subscribe.Tags.Create, Subscribe.Tags.Produced})
        @UiThread
        public void addCloudCamera(CloudCamera cloudCamera) {
            // Rows are keyed by camera id, so a repeated Create or Produced event reuses the row
            // instead of adding a duplicate.
            CloudCameraPreference preference = (CloudCameraPreference) cameras.findPreference(cloudCamera.id);
            if (preference == null) {
                preference = new CloudCameraPreference(requireContext());
                preference.setKey(cloudCamera.id);
                cameras.addPreference(preference);
                Timber.d("add camera: " + cloudCamera.getName());
            }

            // The camera is assigned on every event, so a click opens details for the latest
            // object.
            preference.camera = cloudCamera;
            Server.Channels channels = settings.getServerChannels(cloudCamera.id);
            updateCameraPreference(preference, cloudCamera, channels);
        }

        private void updateCameraPreference(final CloudCameraPreference preference, CloudCamera cloudCamera, Server.Channels channels) {
            // Placeholders count as being registered and skip the delayed processing summary
            // below.
            boolean isRegister = cloudCamera instanceof CloudCameraPlaceholder;
            boolean isOnline = false;

            DeviceHealth health = cloudCamera.health;
            boolean healthOK = health != null
                    && health.health_connection_state == DeviceHealth.HealthConnectionState.CONNECTED;
            if (healthOK) {
                isOnline = true;
            }

            // Missing or empty channels are treated as a deleted account and force the unknown
            // state.
            boolean account_deleted = channels == null || channels.size() == 0;

            boolean isUnknown = account_deleted
                    || health == null
                    || health.health_connection_state == DeviceHealth.HealthConnectionState.UNKNOWN;

            boolean isUnion = false;
            if (channels != null) {
                isUnion = channels.values().stream()
                        .filter(channel -> channel.id.isMerged)
                        .findAny()
                        .isPresent();
            }

            // Example icon choices: CONNECTED health with two channels, one of them merged, gives
            // morzh_green. Health that is present but neither CONNECTED nor UNKNOWN, with no
            // merged channel, gives cloud_camera_offline. Null health gives cloud_camera_unknown.
            int icon = isUnknown
                    ? R.drawable.cloud_camera_unknown
                    : isOnline ? (isUnion ? R.drawable.morzh_green : R.drawable.cloud_camera_online)
                    : (isUnion
                    ? R.drawable.morzh_red
                    : R.drawable.cloud_camera_offline);
            preference.setIcon(icon);
            preference.setTitle(cloudCamera.getName());

            if (isUnknown) {
                if (!isRegister) {
                    // Placeholders being registered get no processing summary; for the rest it is
                    // posted with a 100 ms delay on the main thread, unless the row was enabled by a
                    // newer update in the meantime.
                    MainActivity.runOnMainThread(() -> {
                        if (!preference.isEnabled()) preference.setSummary(R.string.cloud_camera_processing);
                    }, 100);
                }
                // Disabling before the delayed post runs lets its isEnabled check see this state,
                // unless a later update re-enables the row.
                preference.setEnabled(false);
                return;
            }
            // Reaching here means isUnknown was false, so channels is non-null with at least one
            // entry.
            preference.setEnabled(true);

            // Only multi-channel cameras show a count; for example, three channels fill
            // cloud_camera_channels with 3. A single channel clears the summary.
            if (channels.size() > 1) {
                preference.setSummary(String.format(
                        getString(R.string.cloud_camera_channels),
                        channels.size()));
            } else {
                preference.setSummary("");
            }
        }

        @Subscribe(tagged = Subscribe.Tags.Delete)
        @UiThread
        public void removeCloudCamera(CloudCamera cloudCamera) {
            Preference preference = cameras.findPreference(cloudCamera.id);
            if (preference != null) {
                cameras.removePreference(preference);
            }
        }

        @Subscribe(tagged = Subscribe.Tags.Running)
        @UiThread
        public void startedReceiveCloudCameras(EnumerateCloudCameras message) {
            // A new enumeration starts from an empty list, so cameras that are no longer reported
            // do not linger.
            removeCameraPreferences();
        }
    }

    /**
     * Camera row whose click opens CloudCameraDetails for the camera assigned in addCloudCamera;
     * icon tinting is turned off for its state icons.
     */
    private class CloudCameraPreference extends CustomPreference implements Preference.OnPreferenceClickListener {
        private CloudCamera camera;

        public CloudCameraPreference(Context context) {
            super(context);
            setOnPreferenceClickListener(this);
            setIconTintEnabled(false);
        }

        @Override
        public boolean onPreferenceClick(Preference ignoredPreference) {
            navigation.navigateTo(CloudCameraDetails.newInstance(camera));
            return true;
        }
    }
    /**
     * Keeps the registrators category in step with registrator events, with rows keyed by
     * connectionKey.
     */
    private class RegistratorListener {
        @Subscribe(tagged = {Subscribe.Tags.Produced, Subscribe.Tags.Create})
        @UiThread
        public void enumerateRegistrators(Registrator registrator) {
            if (registrators == null) {
                return;
            }
            // An existing row is only refreshed; otherwise a new row is created and keyed so that
            // later events and Delete can find it.
            HealthRegistratorPreference preference = (HealthRegistratorPreference) registrators.findPreference(registrator.connectionKey());
            if (preference != null) {
                Timber.d("update registrator %s: %s enable %s id: %s", registrator.connectionKey(), registrator.getName(), registrator.enable, registrator.id);
                preference.update();
            } else {
                Timber.d("add registrator %s: %s enable %s", registrator.connectionKey(), registrator.getName(), registrator.enable);
                preference = new HealthRegistratorPreference(requireContext(), registrator);
                preference.setKey(registrator.connectionKey());
                registrators.addPreference(preference);
            }
        }

        @Subscribe(tagged = Subscribe.Tags.Delete)
        @UiThread
        public void removeRegistrator(Registrator registrator) {
            if (registrators == null) {
                return;
            }
            HealthRegistratorPreference preference = (HealthRegistratorPreference) registrators.findPreference(registrator.connectionKey());
            if (preference != null) {
                Timber.d("remove registrator %s: %s", registrator.connectionKey(), registrator.getName());
                registrators.removePreference(preference);
            }
        }
    }

    /**
     * Registrator row that follows its registrator's events only while attached. It derives its
     * title, summary, indication and icon from the registrator and its stored health.
     */
    private class HealthRegistratorPreference
            extends IndicationPreference
            implements Preference.OnPreferenceClickListener {
        private final Registrator registrator;

        public HealthRegistratorPreference(Context context, Registrator registrator) {
            super(context);
            this.registrator = registrator;
            setOnPreferenceClickListener(this);
            setIconTintEnabled(false);
        }

        /**
         * Refreshes summary and indication, then feeds a locally built RegistratorItemEvent with
         * the current name and stored health into currentRegistrator, the same path an incoming
         * event takes.
         */
        public void update() {
            updateServerConnectionSummary(registrator);
            updateServerConnectionIndication(registrator);

            RegistratorItemEvent itemEvent = new RegistratorItemEvent();
            itemEvent.title = registrator.getName();
            itemEvent.health = settings.getServerHealth(registrator.connectionKey());
            currentRegistrator(itemEvent);
        }

        @Override
        public void onAttached() {
            super.onAttached();
            // Subscribing and then updating makes the row current at once before it follows
            // events; onDetached removes the subscription.
            registrator.getEventSubscription().subscribe(this);
            update();
        }

        @Override
        public void onDetached() {
            super.onDetached();
            registrator.getEventSubscription().unsubscribe(this);
        }

        @Override
        public boolean onPreferenceClick(Preference ignoredPreference) {
            navigation.navigateToRoot(RegistratorDetails.newInstance(registrator));
            return true;
        }

        @Subscribe
        @UiThread
        public void currentRegistrator(RegistratorItemEvent event) {
            Timber.d("RegistratorItemEvent %s health %s", event.title, event.health == null ? "is null" : "");
            setTitle(event.title);
            // Passing null refreshes summary and indication without recomputing the connection
            // icon, which the health step below sets.
            updateRegistratorAvailabilityEvent(null);
            updateRegistratorHealthIcon(event.health);
        }

        /**
         * Disabled or inactive connections get the off icon. Otherwise, only missing stored health
         * changes the icon, to unknown; any other case keeps the current icon.
         */
        private void updateRegistratorConnectionIcon() {
            boolean isCloud = registrator instanceof CloudTrassir;

            if (registrator.isDisabledConnection() || registrator.isInactiveConnection()) {
                setIcon(isCloud ? R.drawable.cloud_server_health_off : R.drawable.server_health_off);
                return;
            }
            Health health = settings.getServerHealth(registrator.connectionKey());
            if (health == null) {
                setIcon(isCloud ? R.drawable.cloud_server_health_unknown : R.drawable.server_health_unknown);
            }
        }

        @Subscribe
        @UiThread
        public void updateRegistratorHealthIcon(Health health) {
            boolean isCloud = registrator instanceof CloudTrassir;

            // Without health, or while the registrator is offline, the icon follows connection
            // state instead.
            if (health == null) {
                updateRegistratorConnectionIcon();
                return;
            }
            if (registrator != null && !registrator.isOnline()) {
                updateRegistratorConnectionIcon();
                return;
            }

            boolean isBadHealth = HealthKt.isBad(health);
            // Access denied shows the unknown icon before the bad/ok check, even when health is
            // otherwise good.
            if (health.access_denied) {
                setIcon(isCloud ? R.drawable.cloud_server_health_unknown : R.drawable.server_health_unknown);
                return;
            }

            // Cloud and local registrators use separate icon sets, and HealthKt.isBad chooses
            // between bad and ok.
            setIcon(isCloud
                    ? (isBadHealth ? R.drawable.cloud_server_health_bad : R.drawable.cloud_server_health_ok)
                    : (isBadHealth ? R.drawable.server_health_bad : R.drawable.server_health_ok));
        }

        @Subscribe
        @UiThread
        public void onChangeRegistratorName(ChangeServerNameEvent message) {
            // The title is taken from the registrator rather than from the event.
            setTitle(registrator.getName());
        }

        @Subscribe
        @UiThread
        public void updateRegistratorAvailabilityEvent(SessionAvailableEvent sessionAvailableEvent) {
            // A null event means an internal refresh; a real event also recomputes the connection
            // icon.
            if (sessionAvailableEvent != null) {
                updateRegistratorConnectionIcon();
            }
            updateServerConnectionSummary(registrator);
            updateServerConnectionIndication(registrator);
        }
    }
}
