/*
 * Holds the name of a camera just added to the cloud account, so the screen can show and change
 * it. The name is exposed as LiveData and seeded from the injected CAMERA_NAME value. A rename
 * updates that LiveData at once and hands the cloud call to WorkManager as an EditCameraWorker
 * job, so the request can still run after the screen has gone.
 */
package dssl.client.screens.setup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import javax.inject.Inject;
import javax.inject.Named;

import dssl.client.di.modules.AddCloudCameraModule;
import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;

/**
 * The camera just added to the cloud: its name, which can be changed.
 */
public class CameraAddedViewModel extends ViewModel {
    private final String cameraId;
    private final boolean isSubscribe;
    private final Cloud cloud;
    private final Settings settings;
    private final WorkManager workManager;
    private final MutableLiveData<String> cameraName = new MutableLiveData<>();

    @Inject
    public CameraAddedViewModel(@Named(AddCloudCameraModule.CAMERA_NAME) String cameraName,
                                @Named(AddCloudCameraModule.CAMERA_ID_SCREEN) String cameraId,
                                Boolean isSubscribe, Cloud cloud, Settings settings, WorkManager workManager) {
        this.cameraId = cameraId;
        this.isSubscribe = isSubscribe;
        this.cloud = cloud;
        this.settings = settings;
        this.workManager = workManager;
        // setValue is used here, so the ViewModel has to be built on the main thread.
        this.cameraName.setValue(cameraName);
    }

    public LiveData<String> getCameraName() {
        return cameraName;
    }

    /**
     * Ignores null, blank or unchanged names. Typing "Door" when the name is already "Door"
     * enqueues nothing, but " Door" counts as different and is sent untrimmed.
     */
    public void rename(String name) {
        if (name == null || name.trim().isEmpty() || name.equals(cameraName.getValue())) return;
        // The new name is shown right away, before the worker's outcome is known, and a failed
        // rename does not revert it.
        cameraName.setValue(name);
        // cameraId is the serial number the worker sends as device_guid.
        workManager.enqueue(new OneTimeWorkRequest.Builder(EditCameraWorker.class)
                .setInputData(new Data.Builder()
                        .putString(EditCameraWorker.KEY_GUID, cameraId)
                        .putString(EditCameraWorker.KEY_NAME, name)
                        .build())
                .build());
    }
}
