/*
 * Sends the home network's name and password, collected by the earlier steps in the parent-scoped
 * HotspotSharedViewModel, to the camera through HotspotManager. The send starts as soon as the
 * view is created. On success the user returns to camera discovery. On error a toast shows the
 * message and the navigation goes back one screen. The subscription is disposed with the view.
 */
package dssl.client.screens.setup.hotspot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkManager;

import javax.inject.Inject;

import dssl.client.TrassirApp;
import dssl.client.R;
import dssl.client.camera.setup.HotspotManager;
import dssl.client.screens.NestedScreen;
import dssl.client.screens.setup.ScreenCameraDiscovery;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Hands the camera the home network through its hotspot, then returns to camera discovery, where
 * the camera shows up once it has joined.
 */
public class ScreenHotspotSetupProgress extends NestedScreen {
    @Inject
    HotspotManager hotspotManager;
    @Inject
    WorkManager workManager;

    private Disposable sending;

    public ScreenHotspotSetupProgress() {
        // Reuses the AirLink progress layout.
        setSectionId(R.layout.airlink_progress);
        addFlag(ScreenFlag.NO_BOTTOM_BAR);
    }

    public static ScreenHotspotSetupProgress newInstance() {
        return new ScreenHotspotSetupProgress();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Same parent-scoped instance ScreenWifiSelection filled, so ssid and password are those
        // the user entered.
        HotspotSharedViewModel model = new ViewModelProvider(requireParentFragment()).get(HotspotSharedViewModel.class);
        // Starts on each view creation, so a recreated view sends the credentials again.
        sending = hotspotManager.sendCredentials(model.getSsid(), model.getPassword())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> getNavigation().navigateBackTo(ScreenCameraDiscovery.class),
                        error -> {
                            // The error's message is shown as-is and may be empty.
                            Toast.makeText(requireContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                            getNavigation().navigateBack();
                        });
    }

    @Override
    public void onDestroyView() {
        // Disposal keeps the callbacks from using the context or navigation after the view is
        // gone.
        if (sending != null) sending.dispose();
        super.onDestroyView();
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_adding_camera);
    }
}
