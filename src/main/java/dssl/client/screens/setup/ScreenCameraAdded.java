/*
 * Confirms that a camera was added and lets the user change its name before returning to camera
 * discovery. The name, serial and subscribe flag travel as fragment arguments through newInstance.
 * The name shown comes from a CameraAddedViewModel built by the injected factory. Pressing done
 * asks that ViewModel to rename, which only enqueues background work, and then navigates straight
 * back.
 */
package dssl.client.screens.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import dssl.client.R;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.screens.NestedScreen;

/**
 * The camera is in the account: its name can be changed, then set-up ends on camera discovery.
 */
public class ScreenCameraAdded extends NestedScreen {
    private static final String ARG_NAME = "camera_name";
    private static final String ARG_ID = "camera_id";
    private static final String ARG_SUBSCRIBE = "is_subscribe";

    @Inject
    DaggerViewModelFactory viewModelFactory;

    public ScreenCameraAdded() {
        setSectionId(R.layout.screen_camera_added);
    }

    public static ScreenCameraAdded newInstance(String cameraName, String cameraId, boolean isSubscribe) {
        ScreenCameraAdded screen = new ScreenCameraAdded();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, cameraName);
        args.putString(ARG_ID, cameraId);
        args.putBoolean(ARG_SUBSCRIBE, isSubscribe);
        screen.setArguments(args);
        return screen;
    }

    /**
     * Returns "" when the argument is missing; requireArguments throws if the screen was built
     * without newInstance.
     */
    public String getCameraName() {
        return requireArguments().getString(ARG_NAME, "");
    }

    /**
     * The camera's serial number, read the same way as the name.
     */
    public String getCameraIdScreen() {
        return requireArguments().getString(ARG_ID, "");
    }

    /**
     * False when the argument is missing; ScreenAddManually always passes false.
     */
    public boolean isSubscribe() {
        return requireArguments().getBoolean(ARG_SUBSCRIBE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so the ViewModel lasts across recreation of the view but not
        // once the screen is left.
        CameraAddedViewModel model = new ViewModelProvider(this, viewModelFactory).get(CameraAddedViewModel.class);
        EditText name = view.findViewById(R.id.camera_added_name);
        model.getCameraName().observe(getViewLifecycleOwner(), text -> {
            // Writes to the field only when the text differs, so echoing the user's own edit back
            // does not reset the field.
            if (!text.contentEquals(name.getText())) name.setText(text);
        });
        Button done = view.findViewById(R.id.camera_added_done);
        done.setOnClickListener(v -> {
            // The rename is queued in WorkManager, so it still runs after this screen is popped on
            // the next line.
            model.rename(name.getText().toString());
            getNavigation().navigateBackTo(ScreenCameraDiscovery.class);
        });
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_camera_added);
    }
}
