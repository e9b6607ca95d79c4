/*
 * Lets the user add a camera to the cloud account by its serial number and an optional name. The
 * serial field can be prefilled from the fragment's arguments. Pressing the button enqueues an
 * AddCameraWorker job and watches its WorkInfo for the lifetime of the view. A successful job
 * opens the camera-added screen, and any other finished state shows a toast with the worker's
 * error.
 */
package dssl.client.screens.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import javax.inject.Inject;

import dssl.client.TrassirApp;
import dssl.client.R;
import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;
import dssl.client.screens.NestedScreen;

/**
 * Adds a camera to the cloud account by its serial number (prefilled when the camera was found on
 * the network) and a name.
 */
public class ScreenAddManually extends NestedScreen {
    private static final String ARG_SERIAL = "serial";

    @Inject
    Cloud cloud;
    @Inject
    Settings settings;
    @Inject
    WorkManager workManager;
    @Inject
    SharedPreferences preferences;

    public ScreenAddManually() {
        setSectionId(R.layout.screen_add_manually);
    }

    /**
     * Passing null leaves the serial field empty; camera discovery passes the serial of a tapped
     * camera.
     */
    public static ScreenAddManually newInstance(@Nullable String serial) {
        ScreenAddManually screen = new ScreenAddManually();
        Bundle args = new Bundle();
        args.putString(ARG_SERIAL, serial);
        screen.setArguments(args);
        return screen;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection runs before super.onAttach, so the fields are set before the view is built.
        TrassirApp.getInstance().appComponent.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText serial = view.findViewById(R.id.add_manually_serial);
        EditText name = view.findViewById(R.id.add_manually_name);
        Button add = view.findViewById(R.id.add_manually_button);
        // Prefills only on first creation; after recreation the field keeps the text it had, which
        // may already be edited.
        if (savedInstanceState == null && getArguments() != null && getArguments().getString(ARG_SERIAL) != null) {
            serial.setText(getArguments().getString(ARG_SERIAL));
        }
        add.setOnClickListener(v -> {
            String guid = serial.getText().toString().trim();
            // An empty name falls back to the serial, e.g. serial "ABC123" with a blank name is
            // added as "ABC123".
            String cameraName = name.getText().toString().trim().isEmpty() ? guid : name.getText().toString().trim();
            if (guid.isEmpty()) {
                serial.setError(getString(R.string.hint_serial_is_empty));
                return;
            }
            // Disabled until the job finishes, so one press cannot add the same camera twice while
            // it runs.
            add.setEnabled(false);
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AddCameraWorker.class)
                    .setInputData(new Data.Builder()
                            .putString(AddCameraWorker.KEY_GUID, guid)
                            .putString(AddCameraWorker.KEY_NAME, cameraName)
                            .build())
                    .build();
            workManager.enqueue(request);
            // Tied to the view's lifecycle, so the result is not delivered to a view that has been
            // destroyed.
            workManager.getWorkInfoByIdLiveData(request.getId()).observe(getViewLifecycleOwner(), info -> {
                // Enqueued and running states are skipped; only succeeded, failed or cancelled
                // continue.
                if (info == null || !info.getState().isFinished()) return;
                add.setEnabled(true);
                if (info.getState() == WorkInfo.State.SUCCEEDED) {
                    // The last argument gives the camera-added screen false for its subscribe
                    // flag.
                    getNavigation().navigateTo(ScreenCameraAdded.newInstance(cameraName, guid, false));
                } else {
                    // Reads the text AddCameraWorker put under KEY_ERROR, such as "timeout" or the
                    // cloud's error_code.
                    String error = info.getOutputData().getString(AddCameraWorker.KEY_ERROR);
                    Toast.makeText(requireContext(), getString(R.string.camera_not_added, error), Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_adding_camera);
    }
}
