/*
 * Shows a cloud camera's settings page: the XML rows, the camera's localized connection state as a
 * summary, and one row per channel that Settings holds for the camera's id. The title is the
 * camera's name when a camera is present.
 */
package dssl.client.screens.preference;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.restful.Channel;
import dssl.client.restful.CloudCamera;
import dssl.client.restful.Server;
import dssl.client.screens.NestedPreferenceScreen;
import dssl.client.util.UiUtils;

/**
 * A cloud camera of the settings root: its state and its channels.
 */
public class CloudCameraDetails extends NestedPreferenceScreen {
    /**
     * Not kept in arguments, so it is null after recreation; then only the bare XML rows and the
     * fallback title appear.
     */
    private CloudCamera camera;

    public static CloudCameraDetails newInstance(CloudCamera camera) {
        CloudCameraDetails details = new CloudCameraDetails();
        details.camera = camera;
        return details;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_cloud_camera_details);
        if (camera == null) return;
        requirePreference("preference_key_cloud_camera_state")
                .setSummary(UiUtils.getLocalizedConnectionState(camera, getResources()));
        PreferenceCategory channels = requirePreference("preference_key_category_cloud_camera_channels");
        // Null when Settings has no channels for this id, which leaves the category empty.
        Server.Channels list = TrassirApp.getInstance().appComponent.getSettings().getServerChannels(camera.id);
        if (list == null) return;
        for (Channel channel : list.values()) {
            Preference row = new Preference(requireContext());
            // The rows are display-only: nothing is stored and taps do nothing.
            row.setPersistent(false);
            row.setTitle(channel.name);
            row.setSelectable(false);
            channels.addPreference(row);
        }
    }

    @Override
    public String getScreenTitle() {
        return camera != null ? camera.getName() : getString(R.string.cloud_camera_details);
    }
}
