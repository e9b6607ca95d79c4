/*
 * Collects the home Wi-Fi name and password the camera is to join and stores them in the
 * parent-scoped HotspotSharedViewModel. The ssid field is prefilled from that ViewModel, so
 * returning to this step shows the earlier entry. A blank name is rejected on the field. A valid
 * entry is saved and the send screen opens.
 */
package dssl.client.screens.setup.hotspot.wifi;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import dssl.client.R;
import dssl.client.screens.NestedScreen;
import dssl.client.screens.setup.hotspot.HotspotSharedViewModel;
import dssl.client.screens.setup.hotspot.ScreenHotspotSetupProgress;

/**
 * The home Wi-Fi network (name and password) the camera is to join.
 */
public class ScreenWifiSelection extends NestedScreen {

    public ScreenWifiSelection() {
        setSectionId(R.layout.screen_wifi_selection);
        addFlag(ScreenFlag.NO_BOTTOM_BAR);
    }

    public static ScreenWifiSelection newInstance() {
        return new ScreenWifiSelection();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shared with ScreenHotspotSetupProgress, which reads ssid and password from this
        // instance.
        HotspotSharedViewModel model = new ViewModelProvider(requireParentFragment()).get(HotspotSharedViewModel.class);
        EditText ssid = view.findViewById(R.id.wifi_selection_ssid);
        EditText password = view.findViewById(R.id.wifi_selection_password);
        // Empty on first visit; after a failed send and return, it keeps the name typed before.
        ssid.setText(model.getSsid());
        view.findViewById(R.id.wifi_selection_button).setOnClickListener(v -> {
            // Only a blank name is rejected; the password may be empty, for example for an open
            // network.
            if (ssid.getText().toString().trim().isEmpty()) {
                ssid.setError(getString(R.string.wifi_not_connected));
                return;
            }
            // The name is trimmed, but the password is kept exactly as typed, because spaces can
            // be part of a Wi-Fi password.
            model.setSsid(ssid.getText().toString().trim());
            model.setPassword(password.getText().toString());
            // Both values are stored before navigating, because the progress screen reads them in
            // onViewCreated.
            getNavigation().navigateTo(ScreenHotspotSetupProgress.newInstance());
        });
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_adding_camera);
    }
}
