package dssl.client.network.screenshot;

import androidx.work.WorkManager;

import javax.inject.Inject;
import javax.inject.Singleton;

import dssl.client.restful.Settings;

/**
 * The screenshots' manager that the object graph builds. No screen asks it for a screenshot yet,
 * so it holds only what the graph gives it.
 */
@Singleton
public class ScreenshotManager {

    private final WorkManager workManager;
    private final Settings settings;

    @Inject
    public ScreenshotManager(WorkManager workManager, Settings settings) {
        this.workManager = workManager;
        this.settings = settings;
    }
}
