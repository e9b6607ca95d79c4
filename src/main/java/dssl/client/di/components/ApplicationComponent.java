/*
 * Declares what the application graph offers. The getters hand objects to code that is not
 * injected, and the inject methods fill the fields of screens and dialogs that do not go through
 * AndroidInjector. inject(TrassirApp) is the AndroidInjector entry point for the application. The
 * nested Builder takes the Application and Locale before build creates the graph.
 */
package dssl.client.di.components;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import javax.inject.Provider;

import dagger.android.AndroidInjector;
import dssl.client.TrassirApp;
import dssl.client.archive.ArchiveTimeStore;
import dssl.client.cloud.export.ArchiveExportManager;
import dssl.client.data.ServerRepository;
import dssl.client.data.TemplateRepository;
import dssl.client.db.MainDatabase;
import dssl.client.dialogs.EnableTrialDialog;
import dssl.client.events.SubscriptionWindow;
import dssl.client.network.Connection;
import dssl.client.network.screenshot.ScreenshotManager;
import dssl.client.restful.Cloud;
import dssl.client.restful.DeviceFactory;
import dssl.client.restful.Settings;
import dssl.client.restful.ThumbnailApi;
import dssl.client.screens.ScreenVideo2;
import dssl.client.screens.ScreenVideoPager;
import dssl.client.screens.alarms.categories.AlarmCategoriesSettingsBottomSheetDialog;
import dssl.client.screens.alarms.categories.AlarmCategoriesSettingsDialog;
import dssl.client.screens.alarms.categories.ScreenAlarmCategories;
import dssl.client.screens.alarms.content.ScreenAlarmContent;
import dssl.client.screens.alarms.details.ScreenAlarmDetails;
import dssl.client.screens.alarms.list.ScreenAlarms;
import dssl.client.screens.cloud.AccountTypeFragment;
import dssl.client.screens.cloud.ScreenCloudRegistration;
import dssl.client.screens.cloud.ScreenCloudRegistrationForms;
import dssl.client.screens.cloud.UserDataFragment;
import dssl.client.screens.setup.ScreenAddManually;
import dssl.client.screens.setup.hotspot.ScreenCameraModelSelection;
import dssl.client.screens.setup.hotspot.ScreenHotspotSetupProgress;
import dssl.client.screens.setup.hotspot.ScreenQrHint;
import dssl.client.util.CloudConnectionManager;
import okhttp3.OkHttpClient;

/**
 * The application's object graph. Its implementation, DaggerApplicationComponent, is checked in, so
 * this interface carries no @Component and Dagger never regenerates it; its modules are
 * ApplicationModule, AuthModule, ConnectionModule, RepositoryModule, BillingModule, SettingsModule,
 * AlarmsModule, NewsModule, ApiModule, WorkManagerModule and ActivityBindingsModule.
 */
public interface ApplicationComponent extends AndroidInjector<TrassirApp> {
    /**
     * Overrides AndroidInjector's method, so the application is injected through this component.
     */
    @Override
    void inject(TrassirApp trassirApp);

    /**
     * The same graph that serves TemplateRepository, so its DAOs reach this database.
     */
    MainDatabase getDatabase();

    ServerRepository getServerRepository();

    TemplateRepository getTemplateRepository();

    CloudConnectionManager getCloudConnectionManager();

    DeviceFactory getDeviceFactory();

    Settings getSettings();

    Connection getConnection();

    Context getContext();

    Cloud getCloud();

    ArchiveExportManager getArchiveExportManager();

    ScreenshotManager getScreenshotManager();

    /**
     * Lets a caller fetch Settings at the point of use instead of keeping one captured reference.
     */
    Provider<Settings> getSettingsProvider();

    SubscriptionWindow getSubscriptionWindow();

    /**
     * The local and remote ThumbnailApi getters share a return type and differ only by method.
     */
    ThumbnailApi getLocalThumbnailApi();

    ThumbnailApi getRemoteThumbnailApi();

    OkHttpClient getOkHttpClient();

    ArchiveTimeStore getArchiveTimeStore();

    /**
     * Members injection for alarm screens and dialogs; each overload fills only fields of its
     * declared type.
     */
    void inject(ScreenAlarmCategories fragment);

    void inject(ScreenAlarmContent fragment);

    void inject(ScreenAlarms fragment);

    void inject(ScreenAlarmDetails fragment);

    void inject(AlarmCategoriesSettingsBottomSheetDialog dialog);

    void inject(AlarmCategoriesSettingsDialog dialog);

    void inject(ScreenCloudRegistrationForms fragment);

    void inject(AccountTypeFragment fragment);

    void inject(UserDataFragment fragment);

    void inject(ScreenCloudRegistration screenCloudRegistration);

    void inject(ScreenAddManually fragment);

    void inject(ScreenCameraModelSelection fragment);

    void inject(ScreenQrHint fragment);

    void inject(ScreenHotspotSetupProgress fragment);

    void inject(ScreenVideoPager fragment);

    void inject(ScreenVideo2 fragment);

    void inject(EnableTrialDialog dialog);

    /**
     * application and locale must be given before build, since they are the graph's outside
     * inputs.
     */
    interface Builder {
        Builder application(Application application);

        Builder locale(Locale locale);

        ApplicationComponent build();
    }
}
