/*
 * Provides values read from ScreenCameraAdded: its camera name and id screen as Named strings, and
 * its subscribe flag as a Boolean. The static provides sit in Companion, pulled in through
 * includes, so the abstract module needs no instance. ScreenCameraAdded must be bound in the graph
 * that uses it.
 */
package dssl.client.di.modules;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;
import dssl.client.screens.setup.ScreenCameraAdded;

@Module(includes = AddCloudCameraModule.Companion.class)
public abstract class AddCloudCameraModule {
    /**
     * Qualifier names used with Named at injection sites to tell the two strings apart.
     */
    public static final String CAMERA_NAME = "cameraName";
    public static final String CAMERA_ID_SCREEN = "cameraIdScreen";

    @Module
    public static final class Companion {
        @Provides
        @Named(CAMERA_NAME)
        static String provideCameraName(ScreenCameraAdded screen) {
            return screen.getCameraName();
        }

        @Provides
        @Named(CAMERA_ID_SCREEN)
        static String provideCameraIdScreen(ScreenCameraAdded screen) {
            return screen.getCameraIdScreen();
        }

        /**
         * This Boolean is unqualified, so a second unqualified Boolean binding in the same graph
         * would be a duplicate binding.
         */
        @Provides
        static Boolean provideIsSubscribe(ScreenCameraAdded screen) {
            return screen.isSubscribe();
        }
    }
}
