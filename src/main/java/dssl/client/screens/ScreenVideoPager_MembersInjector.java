package dssl.client.screens;

import dssl.client.data.CameraRepository;
import dssl.client.restful.Cloud;

/**
 * Members injection of the Kotlin {@link ScreenVideoPager}, which Dagger's processor does not
 * see: the calls the checked-in component makes.
 */
public final class ScreenVideoPager_MembersInjector {

    private ScreenVideoPager_MembersInjector() {}

    public static void injectCloud(ScreenVideoPager instance, Cloud cloud) {
        instance.cloud = cloud;
    }

    public static void injectCameraRepository(ScreenVideoPager instance, CameraRepository cameraRepository) {
        instance.cameraRepository = cameraRepository;
    }
}
