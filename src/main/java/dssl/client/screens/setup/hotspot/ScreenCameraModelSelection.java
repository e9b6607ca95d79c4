/*
 * First step of the hotspot set-up, a list of camera model names from CameraModelController.
 * Tapping one stores the model's name, speaker and LED flags in the HotspotSharedViewModel kept by
 * the parent fragment. The later steps read from that same parent-scoped ViewModel. The tap then
 * moves on to the QR-code hint.
 */
package dssl.client.screens.setup.hotspot;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dssl.client.TrassirApp;
import dssl.client.R;
import dssl.client.screens.NestedScreen;

/**
 * The hotspot set-up's first step: which camera model is set up.
 */
public class ScreenCameraModelSelection extends NestedScreen {
    @Inject
    CameraModelController modelsController;

    public ScreenCameraModelSelection() {
        setSectionId(R.layout.screen_camera_model_selection);
        // Screens of this flow hide the bottom bar.
        addFlag(ScreenFlag.NO_BOTTOM_BAR);
    }

    public static ScreenCameraModelSelection newInstance() {
        return new ScreenCameraModelSelection();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection runs before super.onAttach so modelsController is ready for onViewCreated.
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Can throw IllegalStateException if the models resource cannot be read.
        List<CameraModelController.CameraModel> models = modelsController.getModels();
        List<String> names = new ArrayList<>();
        // Names are added in the models' order, so a list position indexes both lists.
        for (CameraModelController.CameraModel model : models) names.add(model.name);
        ListView list = view.findViewById(R.id.camera_model_list);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, item, position, id) -> {
            // Taken from the parent fragment, not this screen, so the choice outlives this step
            // and the next screens find it.
            new ViewModelProvider(requireParentFragment()).get(HotspotSharedViewModel.class)
                    .selectModel(models.get(position));
            getNavigation().navigateTo(ScreenQrHint.newInstance());
        });
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_adding_camera);
    }
}
