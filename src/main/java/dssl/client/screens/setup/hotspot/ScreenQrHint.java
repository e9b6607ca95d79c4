/*
 * Tells the user where the serial number's QR label sits on the camera model picked in the
 * previous step. It reads the model name from the HotspotSharedViewModel held by the parent
 * fragment. The button moves on to preparing the camera.
 */
package dssl.client.screens.setup.hotspot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

import dssl.client.TrassirApp;
import dssl.client.R;
import dssl.client.screens.NestedScreen;

/**
 * Where to find the serial number (QR code label) on the chosen camera model, before the camera
 * is prepared.
 */
public class ScreenQrHint extends NestedScreen {
    @Inject
    CameraModelController cameraModelController;

    public ScreenQrHint() {
        setSectionId(R.layout.screen_qr_hint);
        // Like the other hotspot steps, it hides the bottom bar.
        addFlag(ScreenFlag.NO_BOTTOM_BAR);
    }

    public static ScreenQrHint newInstance() {
        return new ScreenQrHint();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection runs before super.onAttach.
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent-scoped instance that ScreenCameraModelSelection wrote the chosen model into.
        HotspotSharedViewModel model = new ViewModelProvider(requireParentFragment()).get(HotspotSharedViewModel.class);
        TextView text = view.findViewById(R.id.qr_hint_text);
        // The model name fills the hint's placeholder; it is "" if no model was chosen first.
        text.setText(getString(R.string.qr_hint_body, model.getCameraModelName()));
        // Prepare-camera is the next step of the flow.
        view.findViewById(R.id.qr_hint_button).setOnClickListener(v ->
                getNavigation().navigateTo(ScreenPrepareCamera.newInstance()));
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_adding_camera);
    }
}
