/*
 * Builds and holds the application's object graph. A Builder takes the Application and Locale. The
 * constructor keeps the few modules still needed later and calls initialize, which assigns every
 * provider field once, in dependency order. Providers wrapped in DoubleCheck.provider keep one
 * instance for the component's life; the others build a new object on each get(). TrassirApp
 * receives this component, a DispatchingAndroidInjector over three activity subcomponent factories
 * and a DaggerWorkerFactory over thirteen worker factories. Activity and fragment subcomponents
 * reuse the outer providers and add bindings read from the injected instance, while the getters
 * and inject overloads serve code that pulls objects directly.
 */
package dssl.client.di.components;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;

import com.google.common.collect.ImmutableMap;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import dssl.client.MainActivity;
import dssl.client.MainActivity_MembersInjector;
import dssl.client.TrassirApp;
import dssl.client.TrassirApp_MembersInjector;
import dssl.client.archive.ArchiveTimeStore;
import dssl.client.archive.ArchiveTimeStore_Factory;
import dssl.client.auth.Authentication;
import dssl.client.billing.BillingActivity;
import dssl.client.billing.BillingActivity_MembersInjector;
import dssl.client.billing.BillingDoorway_Factory;
import dssl.client.billing.BillingInteractor;
import dssl.client.billing.BillingInteractor_Factory;
import dssl.client.billing.BillingManager;
import dssl.client.billing.BillingPresenter;
import dssl.client.billing.BillingPresenter_Factory;
import dssl.client.billing.legals.LegalAccountInfo;
import dssl.client.billing.workers.PurchaseConfirmationWorker;
import dssl.client.billing.workers.PurchaseConfirmationWorker_Factory;
import dssl.client.billing.workers.PurchaseConfirmationWorker_Factory_Impl;
import dssl.client.billing.workers.RemoveUnconfirmedPurchasesWorker;
import dssl.client.billing.workers.RemoveUnconfirmedPurchasesWorker_Factory;
import dssl.client.billing.workers.RemoveUnconfirmedPurchasesWorker_Factory_Impl;
import dssl.client.billing.workers.SaveUnconfirmedPurchasesWorker;
import dssl.client.billing.workers.SaveUnconfirmedPurchasesWorker_Factory;
import dssl.client.billing.workers.SaveUnconfirmedPurchasesWorker_Factory_Impl;
import dssl.client.camera.setup.HotspotManager;
import dssl.client.channelsgroup.di.ChannelsGroupModule_Companion_ProvideGroupFactory;
import dssl.client.channelsgroup.model.ChannelsGroup;
import dssl.client.channelsgroup.ui.ChannelsGroupViewModel;
import dssl.client.channelsgroup.ui.ChannelsGroupViewModel_Factory;
import dssl.client.channelsgroup.ui.ScreenChannelsGroup;
import dssl.client.channelsgroup.ui.ScreenChannelsGroup_MembersInjector;
import dssl.client.cloud.AlarmGate;
import dssl.client.cloud.AlarmGate_Factory;
import dssl.client.cloud.AlarmsRepository;
import dssl.client.cloud.AlarmsRepository_Factory;
import dssl.client.cloud.AuthorizedSession;
import dssl.client.cloud.AuthorizedSession_Factory;
import dssl.client.cloud.PushRecipientRegistry;
import dssl.client.cloud.PushRecipientRegistry_Factory;
import dssl.client.cloud.UpdatePushRecipientWorker;
import dssl.client.cloud.UpdatePushRecipientWorker_Factory;
import dssl.client.cloud.UpdatePushRecipientWorker_Factory_Impl;
import dssl.client.cloud.export.ArchiveExportManager;
import dssl.client.cloud.export.ArchiveExportManager_Factory;
import dssl.client.cloud.export.ArchiveExportWorker;
import dssl.client.cloud.export.ArchiveExportWorker_Factory;
import dssl.client.cloud.export.ArchiveExportWorker_Factory_Impl;
import dssl.client.cloud.workers.BatchUpdateAlarmStatusWorker;
import dssl.client.cloud.workers.BatchUpdateAlarmStatusWorker_Factory;
import dssl.client.cloud.workers.BatchUpdateAlarmStatusWorker_Factory_Impl;
import dssl.client.cloud.workers.UpdateAlarmSettingsWorker;
import dssl.client.cloud.workers.UpdateAlarmSettingsWorker_Factory;
import dssl.client.cloud.workers.UpdateAlarmSettingsWorker_Factory_Impl;
import dssl.client.cloud.workers.UpdateAlarmStatusWorker;
import dssl.client.cloud.workers.UpdateAlarmStatusWorker_Factory;
import dssl.client.cloud.workers.UpdateAlarmStatusWorker_Factory_Impl;
import dssl.client.data.CameraRepository;
import dssl.client.data.CameraRepository_Factory;
import dssl.client.data.CloudUserRepository;
import dssl.client.data.CloudUserRepository_Factory;
import dssl.client.data.ServerRepository;
import dssl.client.data.ServerRepository_Factory;
import dssl.client.data.TemplateRepository;
import dssl.client.data.TemplateRepository_Factory;
import dssl.client.db.AlarmsDatabase;
import dssl.client.db.MainDatabase;
import dssl.client.db.dao.CameraPlaceholdersDao;
import dssl.client.db.dao.ChannelStatisticsDao;
import dssl.client.db.dao.ChannelsDao;
import dssl.client.db.dao.CloudServerOfflineCapabilitiesDao;
import dssl.client.db.dao.CloudUsersDao;
import dssl.client.db.dao.LicensesDao;
import dssl.client.db.dao.PurchaseDao;
import dssl.client.db.dao.ServersDao;
import dssl.client.db.dao.TemplateChannelsDao;
import dssl.client.db.dao.TemplateDao;
import dssl.client.di.modules.ActivityBindingsModule_BillingActivity;
import dssl.client.di.modules.ActivityBindingsModule_ConfirmationActivity;
import dssl.client.di.modules.ActivityBindingsModule_MainActivity;
import dssl.client.di.modules.AddCloudCameraModule_Companion_ProvideCameraIdScreenFactory;
import dssl.client.di.modules.AddCloudCameraModule_Companion_ProvideCameraNameFactory;
import dssl.client.di.modules.AddCloudCameraModule_Companion_ProvideIsSubscribeFactory;
import dssl.client.di.modules.AlarmsModule;
import dssl.client.di.modules.AlarmsModule_ProvideAlarmDatabaseFactory;
import dssl.client.di.modules.ApiModule;
import dssl.client.di.modules.ApiModule_ProvideLocalThumbnailApiFactory;
import dssl.client.di.modules.ApiModule_ProvideRemoteThumbnailApiFactory;
import dssl.client.di.modules.ApplicationModule;
import dssl.client.di.modules.ApplicationModule_BindContextFactory;
import dssl.client.di.modules.ApplicationModule_ProvideAnalyticsFactory;
import dssl.client.di.modules.ApplicationModule_ProvideFirestoreFactory;
import dssl.client.di.modules.ApplicationModule_ProvideInstanceIdFactory;
import dssl.client.di.modules.ApplicationModule_ProvideLocaleStringFactory;
import dssl.client.di.modules.ApplicationModule_ProvideRemoteConfigFactory;
import dssl.client.di.modules.AuthModule;
import dssl.client.di.modules.AuthModule_ProvideAuthenticatorFactory;
import dssl.client.di.modules.BillingModule;
import dssl.client.di.modules.BillingModule_ProvideBillingManagerFactory;
import dssl.client.di.modules.ChannelTariffChangeModule_Companion_ProvideChannelIdFactory;
import dssl.client.di.modules.ConnectionModule;
import dssl.client.di.modules.ConnectionModule_ProvideCCMFactory;
import dssl.client.di.modules.ConnectionModule_ProvideConnectionFactory;
import dssl.client.di.modules.ConnectionModule_ProvideOkHttpClientFactory;
import dssl.client.di.modules.DaggerViewModelFactory;
import dssl.client.di.modules.DaggerWorkerFactory;
import dssl.client.di.modules.FragmentBindingModule_CameraAddedScreen;
import dssl.client.di.modules.FragmentBindingModule_CameraDiscoveryScreen;
import dssl.client.di.modules.FragmentBindingModule_ChangeTariffScreen;
import dssl.client.di.modules.FragmentBindingModule_ChannelSettingsScreen;
import dssl.client.di.modules.FragmentBindingModule_ChannelsGroupScreen;
import dssl.client.di.modules.FragmentBindingModule_CloudScreen;
import dssl.client.di.modules.FragmentBindingModule_LegalEntityBillingScreen;
import dssl.client.di.modules.FragmentBindingModule_LegalPurchaseScreen;
import dssl.client.di.modules.FragmentBindingModule_ModulesScreen;
import dssl.client.di.modules.FragmentBindingModule_MyServicesScreen;
import dssl.client.di.modules.FragmentBindingModule_NewsDialogFragment;
import dssl.client.di.modules.FragmentBindingModule_NewsFeedScreen;
import dssl.client.di.modules.FragmentBindingModule_NewsScreen;
import dssl.client.di.modules.FragmentBindingModule_ScriptBrowseScreen;
import dssl.client.di.modules.FragmentBindingModule_ServerDiscoveryScreen;
import dssl.client.di.modules.LegalUserPaymentDetailsModule_Companion_ProvideLegalAccountInfoFactory;
import dssl.client.di.modules.RepositoryModule;
import dssl.client.di.modules.RepositoryModule_ProvideCameraDaoFactory;
import dssl.client.di.modules.RepositoryModule_ProvideChannelStatisticsDaoFactory;
import dssl.client.di.modules.RepositoryModule_ProvideChannelsDaoFactory;
import dssl.client.di.modules.RepositoryModule_ProvideCloudServerOfflineCapabilitiesDaoFactory;
import dssl.client.di.modules.RepositoryModule_ProvideCloudUsersDaoFactory;
import dssl.client.di.modules.RepositoryModule_ProvideLicensesDaoFactory;
import dssl.client.di.modules.RepositoryModule_ProvideMainDatabaseFactory;
import dssl.client.di.modules.RepositoryModule_ProvideModulesDaoFactory;
import dssl.client.di.modules.RepositoryModule_ProvidePurchaseDaoFactory;
import dssl.client.di.modules.RepositoryModule_ProvideServersDaoFactory;
import dssl.client.di.modules.RepositoryModule_ProvideTemplateChannelsDaoFactory;
import dssl.client.di.modules.RepositoryModule_ProvideTemplatesDaoFactory;
import dssl.client.di.modules.SettingsModule;
import dssl.client.di.modules.SettingsModule_ProvideSharedPreferencesFactory;
import dssl.client.di.modules.WorkManagerModule_Companion_ProvideWorkManagerFactory;
import dssl.client.di.modules.WorkerAssistedFactory;
import dssl.client.dialogs.EnableTrialDialog;
import dssl.client.dialogs.EnableTrialDialog_MembersInjector;
import dssl.client.events.SubscriptionWindow;
import dssl.client.events.SubscriptionWindow_Factory;
import dssl.client.modules.api.ModulesApi;
import dssl.client.modules.api.ModulesApi_Factory_Factory;
import dssl.client.modules.di.ScriptBrowseModule_Companion_ProvideCookieManagerFactory;
import dssl.client.modules.di.ScriptBrowseModule_Companion_ProvideServerIdFactory;
import dssl.client.modules.di.ScriptBrowseModule_Companion_ProvideUrlFactory;
import dssl.client.modules.repository.ModulesDao;
import dssl.client.modules.repository.ModulesRepositoryImpl;
import dssl.client.modules.repository.ModulesRepositoryImpl_Factory;
import dssl.client.modules.ui.ModulesViewModel;
import dssl.client.modules.ui.ModulesViewModel_Factory;
import dssl.client.modules.ui.ScreenModules;
import dssl.client.modules.ui.ScreenModules_MembersInjector;
import dssl.client.modules.ui.ScreenScriptBrowse;
import dssl.client.modules.ui.ScreenScriptBrowse_MembersInjector;
import dssl.client.modules.ui.ScriptBrowseViewModel;
import dssl.client.modules.ui.ScriptBrowseViewModel_Factory;
import dssl.client.myservices.ui.MyServicesViewModel;
import dssl.client.myservices.ui.MyServicesViewModel_Factory;
import dssl.client.myservices.ui.ScreenMyServices;
import dssl.client.myservices.ui.ScreenMyServices_MembersInjector;
import dssl.client.network.Connection;
import dssl.client.network.LicenseManager;
import dssl.client.network.LicenseManager_Factory;
import dssl.client.network.Tube;
import dssl.client.network.Tube_Factory;
import dssl.client.network.screenshot.ScreenshotManager;
import dssl.client.network.screenshot.ScreenshotManager_Factory;
import dssl.client.network.screenshot.ScreenshotWorker;
import dssl.client.network.screenshot.ScreenshotWorker_Factory;
import dssl.client.network.screenshot.ScreenshotWorker_Factory_Impl;
import dssl.client.network.upload.LicenseUploadWorker;
import dssl.client.network.upload.LicenseUploadWorker_Factory;
import dssl.client.network.upload.LicenseUploadWorker_Factory_Impl;
import dssl.client.news.api.NewsApiClient;
import dssl.client.news.db.NewsDatabase;
import dssl.client.news.di.NewsDialogFragmentModule_Companion_ProvideNewsIdFactory;
import dssl.client.news.di.NewsModule;
import dssl.client.news.di.NewsModule_ProvideNewsApiClientFactory;
import dssl.client.news.di.NewsModule_ProvideNewsDatabaseFactory;
import dssl.client.news.di.NewsModule_ProvideNewsMetadataClientFactory;
import dssl.client.news.di.NewsModule_ProvideNewsRepositoryFactory;
import dssl.client.news.di.NewsScreenModule_Companion_ProvideNewsIdFactory;
import dssl.client.news.repository.NewsMetadataClient;
import dssl.client.news.repository.NewsRepository;
import dssl.client.news.repository.NewsRepositoryImpl;
import dssl.client.news.repository.NewsRepositoryImpl_Factory;
import dssl.client.news.repository.NewsRepositoryNoop;
import dssl.client.news.repository.NewsRepositoryNoop_Factory;
import dssl.client.news.ui.NewsDialogFragment;
import dssl.client.news.ui.NewsDialogFragment_MembersInjector;
import dssl.client.news.ui.NewsFeedScreen;
import dssl.client.news.ui.NewsFeedScreen_MembersInjector;
import dssl.client.news.ui.NewsFeedViewModel;
import dssl.client.news.ui.NewsFeedViewModel_Factory;
import dssl.client.news.ui.NewsScreen;
import dssl.client.news.ui.NewsScreen_MembersInjector;
import dssl.client.news.ui.NewsViewModel;
import dssl.client.news.ui.NewsViewModel_Factory;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Cloud;
import dssl.client.restful.Cloud_Factory;
import dssl.client.restful.DeviceFactory;
import dssl.client.restful.DeviceFactory_Factory;
import dssl.client.restful.Settings;
import dssl.client.restful.Settings_Factory;
import dssl.client.restful.ThumbnailApi;
import dssl.client.screens.ScreenCloud;
import dssl.client.screens.ScreenCloud_MembersInjector;
import dssl.client.screens.ScreenVideo2;
import dssl.client.screens.ScreenVideo2_MembersInjector;
import dssl.client.screens.ScreenVideoPager;
import dssl.client.screens.ScreenVideoPager_MembersInjector;
import dssl.client.screens.alarms.AlarmViewModelFactory;
import dssl.client.screens.alarms.categories.AlarmCategoriesSettingsBottomSheetDialog;
import dssl.client.screens.alarms.categories.AlarmCategoriesSettingsBottomSheetDialog_MembersInjector;
import dssl.client.screens.alarms.categories.AlarmCategoriesSettingsDialog;
import dssl.client.screens.alarms.categories.AlarmCategoriesSettingsDialog_MembersInjector;
import dssl.client.screens.alarms.categories.AlarmCategoriesViewModel;
import dssl.client.screens.alarms.categories.AlarmCategoriesViewModel_Factory;
import dssl.client.screens.alarms.categories.AlarmSettingsViewModel;
import dssl.client.screens.alarms.categories.AlarmSettingsViewModel_Factory;
import dssl.client.screens.alarms.categories.ScreenAlarmCategories;
import dssl.client.screens.alarms.categories.ScreenAlarmCategories_MembersInjector;
import dssl.client.screens.alarms.content.ScreenAlarmContent;
import dssl.client.screens.alarms.content.ScreenAlarmContent_MembersInjector;
import dssl.client.screens.alarms.details.ScreenAlarmDetails;
import dssl.client.screens.alarms.details.ScreenAlarmDetails_MembersInjector;
import dssl.client.screens.alarms.list.AlarmsViewModelFactory;
import dssl.client.screens.alarms.list.ScreenAlarms;
import dssl.client.screens.alarms.list.ScreenAlarms_MembersInjector;
import dssl.client.screens.cloud.AccountTypeFragment;
import dssl.client.screens.cloud.AccountTypeFragment_MembersInjector;
import dssl.client.screens.cloud.CloudRegistrationFormsViewModel;
import dssl.client.screens.cloud.CloudRegistrationFormsViewModel_Factory;
import dssl.client.screens.cloud.CloudRegistrationViewModelFactory;
import dssl.client.screens.cloud.LegalUserPaymentDetailsViewModel;
import dssl.client.screens.cloud.LegalUserPaymentDetailsViewModel_Factory;
import dssl.client.screens.cloud.ScreenCloudRegistration;
import dssl.client.screens.cloud.ScreenCloudRegistrationForms;
import dssl.client.screens.cloud.ScreenCloudRegistrationForms_MembersInjector;
import dssl.client.screens.cloud.ScreenCloudRegistration_MembersInjector;
import dssl.client.screens.cloud.ScreenLegalUserPaymentDetails;
import dssl.client.screens.cloud.ScreenLegalUserPaymentDetails_MembersInjector;
import dssl.client.screens.cloud.UserDataFragment;
import dssl.client.screens.cloud.UserDataFragment_MembersInjector;
import dssl.client.screens.cloud.confirmation.ConfirmationActivity;
import dssl.client.screens.cloud.confirmation.ConfirmationActivity_MembersInjector;
import dssl.client.screens.cloud.confirmation.ConfirmationModule_Companion_ProvideConfirmationUriFactory;
import dssl.client.screens.cloud.confirmation.ConfirmationViewModel;
import dssl.client.screens.cloud.confirmation.ConfirmationViewModel_Factory;
import dssl.client.screens.cloudchannel.settings.ChannelSettingsModule_Companion_ProvideChannelIdFactory;
import dssl.client.screens.cloudchannel.settings.ChannelSettingsViewModel;
import dssl.client.screens.cloudchannel.settings.ChannelSettingsViewModel_Factory;
import dssl.client.screens.cloudchannel.settings.ScreenChannelSettings;
import dssl.client.screens.cloudchannel.settings.ScreenChannelSettings_MembersInjector;
import dssl.client.screens.cloudchannel.tariffs.ChannelTariffChangeViewModel;
import dssl.client.screens.cloudchannel.tariffs.ChannelTariffChangeViewModel_Factory;
import dssl.client.screens.cloudchannel.tariffs.ScreenChannelTariffChange;
import dssl.client.screens.cloudchannel.tariffs.ScreenChannelTariffChange_MembersInjector;
import dssl.client.screens.legal.LegalEntityBillingViewModel;
import dssl.client.screens.legal.LegalEntityBillingViewModel_Factory;
import dssl.client.screens.legal.ScreenLegalEntityBilling;
import dssl.client.screens.legal.ScreenLegalEntityBilling_MembersInjector;
import dssl.client.screens.preference.ScreenSetupDiscovery;
import dssl.client.screens.preference.ScreenSetupDiscovery_MembersInjector;
import dssl.client.screens.setup.AddCameraWorker;
import dssl.client.screens.setup.AddCameraWorker_Factory;
import dssl.client.screens.setup.AddCameraWorker_Factory_Impl;
import dssl.client.screens.setup.CameraAddedViewModel;
import dssl.client.screens.setup.CameraAddedViewModel_Factory;
import dssl.client.screens.setup.EditCameraWorker;
import dssl.client.screens.setup.EditCameraWorker_Factory;
import dssl.client.screens.setup.EditCameraWorker_Factory_Impl;
import dssl.client.screens.setup.ScreenAddManually;
import dssl.client.screens.setup.ScreenAddManually_MembersInjector;
import dssl.client.screens.setup.ScreenCameraAdded;
import dssl.client.screens.setup.ScreenCameraAdded_MembersInjector;
import dssl.client.screens.setup.ScreenCameraDiscovery;
import dssl.client.screens.setup.ScreenCameraDiscovery_MembersInjector;
import dssl.client.screens.setup.hotspot.CameraModelController;
import dssl.client.screens.setup.hotspot.CameraModelController_Factory;
import dssl.client.screens.setup.hotspot.ScreenCameraModelSelection;
import dssl.client.screens.setup.hotspot.ScreenCameraModelSelection_MembersInjector;
import dssl.client.screens.setup.hotspot.ScreenHotspotSetupProgress;
import dssl.client.screens.setup.hotspot.ScreenHotspotSetupProgress_MembersInjector;
import dssl.client.screens.setup.hotspot.ScreenQrHint;
import dssl.client.screens.setup.hotspot.ScreenQrHint_MembersInjector;
import dssl.client.services.ChannelsScanner;
import dssl.client.services.ChannelsScanner_Factory;
import dssl.client.services.CloudPeriodicalScaner;
import dssl.client.services.CloudPeriodicalScaner_Factory;
import dssl.client.services.HealthScanner;
import dssl.client.services.HealthScanner_Factory;
import dssl.client.services.SsdpCameraDiscovery;
import dssl.client.services.SsdpCameraDiscovery_Factory;
import dssl.client.services.SsdpDiscovery;
import dssl.client.services.SsdpDiscovery_Factory;
import dssl.client.services.SsdpServerDiscovery;
import dssl.client.services.SsdpServerDiscovery_Factory;
import dssl.client.services.SurveyNotificationWorker;
import dssl.client.services.SurveyNotificationWorker_Factory;
import dssl.client.services.SurveyNotificationWorker_Factory_Impl;
import dssl.client.util.CloudConnectionManager;

import java.util.Locale;
import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerApplicationComponent implements ApplicationComponent {
  // Kept after construction because getContext() passes it, together with the stored Application,
  // to the module's bindContext method on every call instead of going through bindContextProvider.
  private final ApplicationModule applicationModule;

  // The Builder's Application instance. getContext() pairs it with applicationModule, and
  // initialize separately wraps it in applicationProvider for the database and Context bindings.
  private final Application application;

  // Kept only for sharedPreferences(), which calls the module's provider method directly each time
  // a ScreenAddManually is injected, rather than reading provideSharedPreferencesProvider.
  private final SettingsModule settingsModule;

  // Kept only for newsRepository(), which hands this module the remote config and both repository
  // candidates each time MainActivity is injected.
  private final NewsModule newsModule;

  // Each get() returns a new MainActivitySubcomponentFactory. This is one of the three values in
  // the activity-level injector map, and the MainActivity subcomponent's own map repeats it.
  private Provider<ActivityBindingsModule_MainActivity.MainActivitySubcomponent.Factory> mainActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingsModule_ConfirmationActivity.ConfirmationActivitySubcomponent.Factory> confirmationActivitySubcomponentFactoryProvider;

  private Provider<ActivityBindingsModule_BillingActivity.BillingActivitySubcomponent.Factory> billingActivitySubcomponentFactoryProvider;

  // InstanceFactory over the builder's Application, so every get() returns that same instance. The
  // MainDatabase binding reads it directly instead of the Context binding.
  private Provider<Application> applicationProvider;

  // Unscoped: each get() calls the module's bindContext again. Nearly every binding that needs a
  // Context is wired to this provider.
  private Provider<Context> bindContextProvider;

  // DoubleCheck-wrapped, so the locale string is computed on the first get() and reused for the
  // component's whole life. The authenticator is its only consumer.
  private Provider<String> provideLocaleStringProvider;

  // Unscoped, so each consumer's get() calls the module again. PushRecipientRegistry,
  // AlarmsRepository and the authenticator are wired to it.
  private Provider<SharedPreferences> provideSharedPreferencesProvider;

  // Unscoped: each worker that asks for Authentication receives the result of a new module call.
  // It is built from Context, SharedPreferences and the cached locale string.
  private Provider<Authentication> provideAuthenticatorProvider;

  // Holds the dependency providers for PurchaseConfirmationWorker. The next field wraps it as the
  // assisted factory that the worker map stores under the worker's class.
  private PurchaseConfirmationWorker_Factory purchaseConfirmationWorkerProvider;

  // The assisted factory provider for PurchaseConfirmationWorker, cast to a raw Provider so it
  // fits the worker map's Provider<WorkerAssistedFactory<?>> value type.
  private Provider<PurchaseConfirmationWorker.Factory> purchaseConfirmationWorkerFactoryProvider;

  // One MainDatabase per component. Every DAO provider derives from it, LicenseManager receives it
  // directly, and getDatabase() returns this same instance.
  private Provider<MainDatabase> provideMainDatabaseProvider;

  // Scoped DAO shared by the remove and save unconfirmed-purchase workers, so both work against
  // one PurchaseDao object.
  private Provider<PurchaseDao> providePurchaseDaoProvider;

  private RemoveUnconfirmedPurchasesWorker_Factory removeUnconfirmedPurchasesWorkerProvider;

  private Provider<RemoveUnconfirmedPurchasesWorker.Factory> removeUnconfirmedPurchasesWorkerFactoryProvider;

  private SaveUnconfirmedPurchasesWorker_Factory saveUnconfirmedPurchasesWorkerProvider;

  private Provider<SaveUnconfirmedPurchasesWorker.Factory> saveUnconfirmedPurchasesWorkerFactoryProvider;

  // Single Connection shared by every DeviceFactory, Settings, Cloud, MainActivity and
  // getConnection().
  private Provider<Connection> provideConnectionProvider;

  // Unscoped WorkManager binding over bindContextProvider. workManager() reaches the same module
  // method through getContext() instead of through this field.
  private Provider<WorkManager> provideWorkManagerProvider;

  // Scoped registry built from the unscoped SharedPreferences and WorkManager providers. Cloud is
  // its only consumer here.
  private Provider<PushRecipientRegistry> pushRecipientRegistryProvider;

  // Starts as an empty DelegateFactory and receives its scoped Cloud_Factory only after
  // AlarmsRepository exists. Every cloud-facing binding holds this provider, so all of them
  // resolve to one Cloud.
  private Provider<Cloud> cloudProvider;

  private Provider<CloudUsersDao> provideCloudUsersDaoProvider;

  private Provider<ServersDao> provideServersDaoProvider;

  private Provider<ChannelsDao> provideChannelsDaoProvider;

  private Provider<CloudServerOfflineCapabilitiesDao> provideCloudServerOfflineCapabilitiesDaoProvider;

  // Scoped, so each DeviceFactory, MainActivity and getSubscriptionWindow() share one
  // SubscriptionWindow.
  private Provider<SubscriptionWindow> subscriptionWindowProvider;

  // Scoped Tube built from Context and the Cloud delegate. MainActivity and getDeviceFactory()
  // receive it as a Lazy, so it is built only when first used.
  private Provider<Tube> tubeProvider;

  // Unscoped: each get() builds a new DeviceFactory over the same Connection, SubscriptionWindow
  // and Tube. For example, the connection manager and Settings each receive their own
  // DeviceFactory when they are first built.
  private Provider<DeviceFactory> deviceFactoryProvider;

  // Unscoped: the connection manager, Settings and Cloud each receive a separate ServerRepository,
  // although all of them share the same four scoped DAOs.
  private Provider<ServerRepository> serverRepositoryProvider;

  // Scoped CloudConnectionManager built from Context, a ServerRepository, the Cloud delegate and a
  // DeviceFactory. getCloudConnectionManager() and MainActivity share it.
  private Provider<CloudConnectionManager> provideCCMProvider;

  private Provider<CameraPlaceholdersDao> provideCameraDaoProvider;

  private Provider<ChannelStatisticsDao> provideChannelStatisticsDaoProvider;

  // Unscoped; Settings and Cloud each receive their own CameraRepository. cameraRepository()
  // builds yet another for each video screen injection, all over the same three DAOs.
  private Provider<CameraRepository> cameraRepositoryProvider;

  private Provider<TemplateDao> provideTemplatesDaoProvider;

  private Provider<TemplateChannelsDao> provideTemplateChannelsDaoProvider;

  // Unscoped repository over the two scoped template DAOs. Settings is its one consumer through
  // this field, while getTemplateRepository() builds its own.
  private Provider<TemplateRepository> templateRepositoryProvider;

  // Scoped FirebaseAnalytics shared by Settings, the survey worker, HealthScanner, the
  // tariff-change ViewModel and BillingActivity.
  private Provider<FirebaseAnalytics> provideAnalyticsProvider;

  // Scoped Settings. Its factory takes the Cloud delegate, while Cloud's factory takes this
  // provider. Most screens and several workers read this one instance.
  private Provider<Settings> settingsProvider;

  // Unscoped repository over the scoped cloud users DAO. Only Cloud's factory consumes it, so one
  // is built when Cloud is first built.
  private Provider<CloudUserRepository> cloudUserRepositoryProvider;

  // The second cycle-breaking delegate. AlarmGate needs it before AuthorizedSession's own inputs,
  // Cloud and the OkHttpClient, have been wired.
  private Provider<AuthorizedSession> authorizedSessionProvider;

  // Unscoped, but only the scoped AlarmsRepository consumes it, so one AlarmGate is built when
  // that repository is first requested.
  private Provider<AlarmGate> alarmGateProvider;

  // Scoped alarm database built from the Context binding and the alarms module.
  private Provider<AlarmsDatabase> provideAlarmDatabaseProvider;

  // Scoped. Cloud, two alarm-status workers, AlarmCategoriesViewModel, both alarm ViewModel
  // factories and MainActivity share this one AlarmsRepository.
  private Provider<AlarmsRepository> alarmsRepositoryProvider;

  // Scoped OkHttpClient used by AuthorizedSession, ScreenshotWorker and getOkHttpClient().
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private UpdatePushRecipientWorker_Factory updatePushRecipientWorkerProvider;

  private Provider<UpdatePushRecipientWorker.Factory> updatePushRecipientWorkerFactoryProvider;

  private UpdateAlarmStatusWorker_Factory updateAlarmStatusWorkerProvider;

  private Provider<UpdateAlarmStatusWorker.Factory> updateAlarmStatusWorkerFactoryProvider;

  private UpdateAlarmSettingsWorker_Factory updateAlarmSettingsWorkerProvider;

  private Provider<UpdateAlarmSettingsWorker.Factory> updateAlarmSettingsWorkerFactoryProvider;

  private BatchUpdateAlarmStatusWorker_Factory batchUpdateAlarmStatusWorkerProvider;

  private Provider<BatchUpdateAlarmStatusWorker.Factory> batchUpdateAlarmStatusWorkerFactoryProvider;

  // Scoped export manager. ArchiveExportWorker and getArchiveExportManager() share it.
  private Provider<ArchiveExportManager> archiveExportManagerProvider;

  private ArchiveExportWorker_Factory archiveExportWorkerProvider;

  private Provider<ArchiveExportWorker.Factory> archiveExportWorkerFactoryProvider;

  // Unscoped, so each survey-notification or license-upload worker gets the result of a new module
  // call.
  private Provider<String> provideInstanceIdProvider;

  private SurveyNotificationWorker_Factory surveyNotificationWorkerProvider;

  private Provider<SurveyNotificationWorker.Factory> surveyNotificationWorkerFactoryProvider;

  private EditCameraWorker_Factory editCameraWorkerProvider;

  private Provider<EditCameraWorker.Factory> editCameraWorkerFactoryProvider;

  private AddCameraWorker_Factory addCameraWorkerProvider;

  private Provider<AddCameraWorker.Factory> addCameraWorkerFactoryProvider;

  // One FirebaseRemoteConfig per component. Workers, ViewModels, TrassirApp, MainActivity,
  // UserDataFragment and the news repository choice all receive it.
  private Provider<FirebaseRemoteConfig> provideRemoteConfigProvider;

  private Provider<LicensesDao> provideLicensesDaoProvider;

  private LicenseUploadWorker_Factory licenseUploadWorkerProvider;

  private Provider<LicenseUploadWorker.Factory> licenseUploadWorkerFactoryProvider;

  private Provider<ScreenshotManager> screenshotManagerProvider;

  private ScreenshotWorker_Factory screenshotWorkerProvider;

  private Provider<ScreenshotWorker.Factory> screenshotWorkerFactoryProvider;

  // Two bindings of the same ThumbnailApi type, kept apart by their separate module methods.
  // getLocalThumbnailApi() and getRemoteThumbnailApi() expose them, and each is cached after the
  // first call.
  private Provider<ThumbnailApi> provideLocalThumbnailApiProvider;

  private Provider<ThumbnailApi> provideRemoteThumbnailApiProvider;

  // Scoped store with no dependencies. getArchiveTimeStore() returns the same instance on every
  // call.
  private Provider<ArchiveTimeStore> archiveTimeStoreProvider;

  // This field and the next two hold unscoped ViewModel providers, so each get() builds a new
  // ViewModel. All three appear in every ViewModel map, including those of the subcomponents.
  private Provider<AlarmCategoriesViewModel> alarmCategoriesViewModelProvider;

  private Provider<AlarmSettingsViewModel> alarmSettingsViewModelProvider;

  // InstanceFactory over the builder's Locale. CloudRegistrationFormsViewModel is its only
  // consumer.
  private Provider<Locale> localeProvider;

  private Provider<CloudRegistrationFormsViewModel> cloudRegistrationFormsViewModelProvider;

  // Scoped, so ScreenCameraModelSelection and ScreenQrHint receive the same CameraModelController.
  private Provider<CameraModelController> cameraModelControllerProvider;

  // Scoped billing manager shared by MainActivity, BillingActivity and each BillingInteractor.
  private Provider<BillingManager> provideBillingManagerProvider;

  private Provider<CloudPeriodicalScaner> cloudPeriodicalScanerProvider;

  // Scoped manager built from remote config, Settings, MainDatabase and WorkManager, and injected
  // into MainActivity.
  private Provider<LicenseManager> licenseManagerProvider;

  private Provider<FirebaseFirestore> provideFirestoreProvider;

  private Provider<HealthScanner> healthScannerProvider;

  private Provider<ChannelsScanner> channelsScannerProvider;

  // Unscoped news clients. Only the scoped NewsRepositoryImpl consumes them, so each client is
  // built once, when that repository is.
  private Provider<NewsMetadataClient> provideNewsMetadataClientProvider;

  private Provider<NewsApiClient> provideNewsApiClientProvider;

  private Provider<NewsDatabase> provideNewsDatabaseProvider;

  // Both news repository candidates are scoped. Whichever one the news module returns, repeated
  // calls see the same instance.
  private Provider<NewsRepositoryImpl> newsRepositoryImplProvider;

  private Provider<NewsRepositoryNoop> newsRepositoryNoopProvider;

  // Unscoped: each get() runs the module's choice again with the cached remote config.
  // MainActivity keeps the provider and NewsViewModel factories hold it.
  private Provider<NewsRepository> provideNewsRepositoryProvider;

  // Scoped at component level, so the ModulesRepositoryImpl built inside each ScreenModules
  // subcomponent uses the same DAO.
  private Provider<ModulesDao> provideModulesDaoProvider;

  private Provider<ModulesApi.Factory> modulesApiFactoryProvider;

  // One SsdpDiscovery shared by the server and camera discovery singletons below.
  private Provider<SsdpDiscovery> ssdpDiscoveryProvider;

  private Provider<SsdpServerDiscovery> ssdpServerDiscoveryProvider;

  private Provider<SsdpCameraDiscovery> ssdpCameraDiscoveryProvider;

  // Stores the four values read after construction, then passes all nine modules and both builder
  // values to initialize. The other six modules and the Locale live on only inside the factories
  // built there.
  private DaggerApplicationComponent(ApplicationModule applicationModuleParam,
      AuthModule authModuleParam, ConnectionModule connectionModuleParam,
      RepositoryModule repositoryModuleParam, BillingModule billingModuleParam,
      SettingsModule settingsModuleParam, AlarmsModule alarmsModuleParam,
      NewsModule newsModuleParam, ApiModule apiModuleParam, Application applicationParam,
      Locale localeParam) {
    this.applicationModule = applicationModuleParam;
    this.application = applicationParam;
    this.settingsModule = settingsModuleParam;
    this.newsModule = newsModuleParam;
    // Every provider field is assigned in this one call and stays null until it returns.
    initialize(applicationModuleParam, authModuleParam, connectionModuleParam, repositoryModuleParam, billingModuleParam, settingsModuleParam, alarmsModuleParam, newsModuleParam, apiModuleParam, applicationParam, localeParam);

  }

  // Entry point for the graph. The returned builder needs both application(...) and locale(...)
  // before build().
  public static ApplicationComponent.Builder builder() {
    return new Builder();
  }

  // Activity-level map with three keys. Each subcomponent factory provider is cast to a raw
  // Provider so it fits the AndroidInjector.Factory<?> value type.
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>of(MainActivity.class, (Provider) mainActivitySubcomponentFactoryProvider, ConfirmationActivity.class, (Provider) confirmationActivitySubcomponentFactoryProvider, BillingActivity.class, (Provider) billingActivitySubcomponentFactoryProvider);
  }

  // Builds a new DispatchingAndroidInjector on each call from the class-keyed map and an empty
  // string-keyed map. Lookup is by the injected object's class, so here only MainActivity,
  // ConfirmationActivity and BillingActivity resolve.
  private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
    return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  // Maps thirteen worker classes to their assisted factories. The expected size matches the
  // thirteen put calls, and ImmutableMap's builder throws IllegalArgumentException at build() if a
  // class is added twice.
  private Map<Class<? extends ListenableWorker>, Provider<WorkerAssistedFactory<?>>> mapOfClassOfAndProviderOfWorkerAssistedFactoryOf(
      ) {
    return ImmutableMap.<Class<? extends ListenableWorker>, Provider<WorkerAssistedFactory<?>>>builderWithExpectedSize(13).put(PurchaseConfirmationWorker.class, (Provider) purchaseConfirmationWorkerFactoryProvider).put(RemoveUnconfirmedPurchasesWorker.class, (Provider) removeUnconfirmedPurchasesWorkerFactoryProvider).put(SaveUnconfirmedPurchasesWorker.class, (Provider) saveUnconfirmedPurchasesWorkerFactoryProvider).put(UpdatePushRecipientWorker.class, (Provider) updatePushRecipientWorkerFactoryProvider).put(UpdateAlarmStatusWorker.class, (Provider) updateAlarmStatusWorkerFactoryProvider).put(UpdateAlarmSettingsWorker.class, (Provider) updateAlarmSettingsWorkerFactoryProvider).put(BatchUpdateAlarmStatusWorker.class, (Provider) batchUpdateAlarmStatusWorkerFactoryProvider).put(ArchiveExportWorker.class, (Provider) archiveExportWorkerFactoryProvider).put(SurveyNotificationWorker.class, (Provider) surveyNotificationWorkerFactoryProvider).put(EditCameraWorker.class, (Provider) editCameraWorkerFactoryProvider).put(AddCameraWorker.class, (Provider) addCameraWorkerFactoryProvider).put(LicenseUploadWorker.class, (Provider) licenseUploadWorkerFactoryProvider).put(ScreenshotWorker.class, (Provider) screenshotWorkerFactoryProvider).build();
  }

  // A new DaggerWorkerFactory over a newly built worker map. injectTrassirApp is its only caller,
  // so one is made per app injection.
  private DaggerWorkerFactory daggerWorkerFactory() {
    return new DaggerWorkerFactory(mapOfClassOfAndProviderOfWorkerAssistedFactoryOf());
  }

  // Base map with three ViewModel entries. Each screen subcomponent that owns a ViewModel repeats
  // these three keys and adds one of its own, giving four. ImmutableMap.of throws
  // IllegalArgumentException if any key repeats.
  private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
      ) {
    return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) cloudRegistrationFormsViewModelProvider);
  }

  // New factory per call, so each injected screen holds its own DaggerViewModelFactory over a new
  // map built from the same shared providers.
  private DaggerViewModelFactory daggerViewModelFactory() {
    return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
  }

  // Receives the AlarmsRepository provider itself rather than an instance. That provider is
  // scoped, so every get() inside the factory yields the same repository. ScreenAlarmContent and
  // ScreenAlarmDetails use it.
  private AlarmViewModelFactory alarmViewModelFactory() {
    return new AlarmViewModelFactory(alarmsRepositoryProvider);
  }

  // Same input as alarmViewModelFactory() but a different factory type, used only by ScreenAlarms.
  private AlarmsViewModelFactory alarmsViewModelFactory() {
    return new AlarmsViewModelFactory(alarmsRepositoryProvider);
  }

  // Receives the Cloud delegate provider, which resolves to the single Cloud once initialize has
  // set its delegate. Only ScreenCloudRegistration uses it.
  private CloudRegistrationViewModelFactory cloudRegistrationViewModelFactory() {
    return new CloudRegistrationViewModelFactory(cloudProvider);
  }

  // Calls the module method with getContext() on every call instead of reusing
  // provideWorkManagerProvider. ScreenAddManually, ScreenHotspotSetupProgress and MainActivity
  // receive their WorkManager here.
  private WorkManager workManager() {
    return WorkManagerModule_Companion_ProvideWorkManagerFactory.provideWorkManager(getContext());
  }

  // Direct module call per injection with a freshly bound Context. ScreenAddManually is its only
  // caller.
  private SharedPreferences sharedPreferences() {
    return SettingsModule_ProvideSharedPreferencesFactory.provideSharedPreferences(settingsModule, getContext());
  }

  // A new CameraRepository per call over the three scoped DAOs. For example, injecting
  // ScreenVideoPager and then ScreenVideo2 gives two repositories that share one ChannelsDao.
  private CameraRepository cameraRepository() {
    return new CameraRepository(provideCameraDaoProvider.get(), provideChannelsDaoProvider.get(), provideChannelStatisticsDaoProvider.get());
  }

  // Reads the scoped remote config now and passes both candidate providers to the news module,
  // whose method decides what to return. MainActivity receives the result at injection time.
  private NewsRepository newsRepository() {
    return NewsModule_ProvideNewsRepositoryFactory.provideNewsRepository(newsModule, provideRemoteConfigProvider.get(), newsRepositoryImplProvider, newsRepositoryNoopProvider);
  }

  // Assigns providers so that each factory receives only fields assigned above it. The two
  // DelegateFactory fields are the exception: they are passed around empty and filled later.
  // Factories only capture providers here, so nothing is instantiated until a get() after
  // construction.
  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam,
      final AuthModule authModuleParam, final ConnectionModule connectionModuleParam,
      final RepositoryModule repositoryModuleParam, final BillingModule billingModuleParam,
      final SettingsModule settingsModuleParam, final AlarmsModule alarmsModuleParam,
      final NewsModule newsModuleParam, final ApiModule apiModuleParam,
      final Application applicationParam, final Locale localeParam) {
    // Anonymous provider: each get() returns a new factory with no fields. Each create() call on
    // that factory then builds a new subcomponent bound to one activity instance.
    this.mainActivitySubcomponentFactoryProvider = new Provider<ActivityBindingsModule_MainActivity.MainActivitySubcomponent.Factory>() {

      @Override public ActivityBindingsModule_MainActivity.MainActivitySubcomponent.Factory get() {
        return new MainActivitySubcomponentFactory();
      }
    };
    this.confirmationActivitySubcomponentFactoryProvider = new Provider<ActivityBindingsModule_ConfirmationActivity.ConfirmationActivitySubcomponent.Factory>() {

      @Override public ActivityBindingsModule_ConfirmationActivity.ConfirmationActivitySubcomponent.Factory get() {
        return new ConfirmationActivitySubcomponentFactory();
      }
    };
    this.billingActivitySubcomponentFactoryProvider = new Provider<ActivityBindingsModule_BillingActivity.BillingActivitySubcomponent.Factory>() {

      @Override public ActivityBindingsModule_BillingActivity.BillingActivitySubcomponent.Factory get() {
        return new BillingActivitySubcomponentFactory();
      }
    };
    // InstanceFactory returns the same Application on every get().
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // Unscoped, so bindings built from it call the module's bindContext each time they are
    // constructed.
    this.bindContextProvider = ApplicationModule_BindContextFactory.create(applicationModuleParam, applicationProvider);
    // The locale string is computed once on first get() and then reused for the component's life.
    this.provideLocaleStringProvider = DoubleCheck.provider(ApplicationModule_ProvideLocaleStringFactory.create(applicationModuleParam, bindContextProvider));
    this.provideSharedPreferencesProvider = SettingsModule_ProvideSharedPreferencesFactory.create(settingsModuleParam, bindContextProvider);
    // Wired to Context, SharedPreferences and the cached locale string. Being unscoped, each
    // consumer builds its own Authentication.
    this.provideAuthenticatorProvider = AuthModule_ProvideAuthenticatorFactory.create(authModuleParam, bindContextProvider, provideSharedPreferencesProvider, provideLocaleStringProvider);
    // Workers follow a two-step pattern: X_Factory.create captures the dependency providers, then
    // X_Factory_Impl.create wraps that as the assisted factory provider stored in the worker map.
    this.purchaseConfirmationWorkerProvider = PurchaseConfirmationWorker_Factory.create(provideAuthenticatorProvider);
    this.purchaseConfirmationWorkerFactoryProvider = (Provider) PurchaseConfirmationWorker_Factory_Impl.create(purchaseConfirmationWorkerProvider);
    // Built from the Application provider rather than the Context binding, and cached so that all
    // DAOs share one database.
    this.provideMainDatabaseProvider = DoubleCheck.provider(RepositoryModule_ProvideMainDatabaseFactory.create(repositoryModuleParam, applicationProvider));
    // Every DAO provider follows this shape: scoped, and derived from the single MainDatabase.
    this.providePurchaseDaoProvider = DoubleCheck.provider(RepositoryModule_ProvidePurchaseDaoFactory.create(repositoryModuleParam, provideMainDatabaseProvider));
    this.removeUnconfirmedPurchasesWorkerProvider = RemoveUnconfirmedPurchasesWorker_Factory.create(providePurchaseDaoProvider);
    this.removeUnconfirmedPurchasesWorkerFactoryProvider = (Provider) RemoveUnconfirmedPurchasesWorker_Factory_Impl.create(removeUnconfirmedPurchasesWorkerProvider);
    this.saveUnconfirmedPurchasesWorkerProvider = SaveUnconfirmedPurchasesWorker_Factory.create(providePurchaseDaoProvider);
    this.saveUnconfirmedPurchasesWorkerFactoryProvider = (Provider) SaveUnconfirmedPurchasesWorker_Factory_Impl.create(saveUnconfirmedPurchasesWorkerProvider);
    // Connection takes only the module and is cached after the first get().
    this.provideConnectionProvider = DoubleCheck.provider(ConnectionModule_ProvideConnectionFactory.create(connectionModuleParam));
    // The qualified field is the same bindContextProvider. Because this binding is unscoped, every
    // consumer's get() runs the WorkManager module method again.
    this.provideWorkManagerProvider = WorkManagerModule_Companion_ProvideWorkManagerFactory.create(DaggerApplicationComponent.this.bindContextProvider);
    // The registry itself is scoped but holds the unscoped SharedPreferences and WorkManager
    // providers.
    this.pushRecipientRegistryProvider = DoubleCheck.provider(PushRecipientRegistry_Factory.create(provideSharedPreferencesProvider, provideWorkManagerProvider));
    // Cloud and AuthorizedSession take part in dependency cycles, so they start as delegates filled in below.
    this.cloudProvider = new DelegateFactory<>();
    this.provideCloudUsersDaoProvider = DoubleCheck.provider(RepositoryModule_ProvideCloudUsersDaoFactory.create(repositoryModuleParam, provideMainDatabaseProvider));
    this.provideServersDaoProvider = DoubleCheck.provider(RepositoryModule_ProvideServersDaoFactory.create(repositoryModuleParam, provideMainDatabaseProvider));
    this.provideChannelsDaoProvider = DoubleCheck.provider(RepositoryModule_ProvideChannelsDaoFactory.create(repositoryModuleParam, provideMainDatabaseProvider));
    this.provideCloudServerOfflineCapabilitiesDaoProvider = DoubleCheck.provider(RepositoryModule_ProvideCloudServerOfflineCapabilitiesDaoFactory.create(repositoryModuleParam, provideMainDatabaseProvider));
    this.subscriptionWindowProvider = DoubleCheck.provider(SubscriptionWindow_Factory.create());
    // Tube receives the still-empty Cloud delegate. This works because no get() runs before the
    // delegate is set further down.
    this.tubeProvider = DoubleCheck.provider(Tube_Factory.create(bindContextProvider, cloudProvider));
    // Unscoped DeviceFactory over the scoped Connection, SubscriptionWindow and Tube.
    this.deviceFactoryProvider = DeviceFactory_Factory.create(provideConnectionProvider, subscriptionWindowProvider, tubeProvider);
    this.serverRepositoryProvider = ServerRepository_Factory.create(provideCloudUsersDaoProvider, provideServersDaoProvider, provideChannelsDaoProvider, provideCloudServerOfflineCapabilitiesDaoProvider, deviceFactoryProvider);
    // The connection manager is the first scoped consumer of both the Cloud delegate and a
    // ServerRepository.
    this.provideCCMProvider = DoubleCheck.provider(ConnectionModule_ProvideCCMFactory.create(connectionModuleParam, bindContextProvider, serverRepositoryProvider, cloudProvider, deviceFactoryProvider));
    this.provideCameraDaoProvider = DoubleCheck.provider(RepositoryModule_ProvideCameraDaoFactory.create(repositoryModuleParam, provideMainDatabaseProvider));
    this.provideChannelStatisticsDaoProvider = DoubleCheck.provider(RepositoryModule_ProvideChannelStatisticsDaoFactory.create(repositoryModuleParam, provideMainDatabaseProvider));
    // Unscoped CameraRepository factory over three scoped DAOs. Settings and Cloud are its
    // consumers.
    this.cameraRepositoryProvider = CameraRepository_Factory.create(provideCameraDaoProvider, provideChannelsDaoProvider, provideChannelStatisticsDaoProvider);
    this.provideTemplatesDaoProvider = DoubleCheck.provider(RepositoryModule_ProvideTemplatesDaoFactory.create(repositoryModuleParam, provideMainDatabaseProvider));
    this.provideTemplateChannelsDaoProvider = DoubleCheck.provider(RepositoryModule_ProvideTemplateChannelsDaoFactory.create(repositoryModuleParam, provideMainDatabaseProvider));
    this.templateRepositoryProvider = TemplateRepository_Factory.create(provideTemplatesDaoProvider, provideTemplateChannelsDaoProvider);
    this.provideAnalyticsProvider = DoubleCheck.provider(ApplicationModule_ProvideAnalyticsFactory.create(applicationModuleParam, bindContextProvider));
    // Settings holds the Cloud delegate, while Cloud's factory below takes settingsProvider. The
    // DelegateFactory lets this loop be wired before either object exists.
    this.settingsProvider = DoubleCheck.provider(Settings_Factory.create(bindContextProvider, cloudProvider, provideConnectionProvider, provideCCMProvider, serverRepositoryProvider, cameraRepositoryProvider, templateRepositoryProvider, deviceFactoryProvider, provideAnalyticsProvider));
    this.cloudUserRepositoryProvider = CloudUserRepository_Factory.create(provideCloudUsersDaoProvider);
    // Created empty before alarmGateProvider. AlarmGate, which Cloud reaches through
    // AlarmsRepository, needs AuthorizedSession, and AuthorizedSession itself needs Cloud.
    this.authorizedSessionProvider = new DelegateFactory<>();
    this.alarmGateProvider = AlarmGate_Factory.create(authorizedSessionProvider);
    this.provideAlarmDatabaseProvider = DoubleCheck.provider(AlarmsModule_ProvideAlarmDatabaseFactory.create(alarmsModuleParam, bindContextProvider));
    // AlarmsRepository is the last of Cloud's dependencies to be wired, and it refers back to
    // cloudProvider.
    this.alarmsRepositoryProvider = DoubleCheck.provider(AlarmsRepository_Factory.create(alarmGateProvider, provideAlarmDatabaseProvider, provideWorkManagerProvider, provideSharedPreferencesProvider, cloudProvider));
    // Fills the Cloud delegate with a scoped factory. DelegateFactory accepts a delegate only
    // once, and a get() on cloudProvider before this point would throw IllegalStateException.
    DelegateFactory.setDelegate(cloudProvider, DoubleCheck.provider(Cloud_Factory.create(bindContextProvider, provideConnectionProvider, pushRecipientRegistryProvider, settingsProvider, deviceFactoryProvider, serverRepositoryProvider, cameraRepositoryProvider, cloudUserRepositoryProvider, alarmsRepositoryProvider)));
    // Wired here because AuthorizedSession, on the next line, is its first consumer in this order.
    this.provideOkHttpClientProvider = DoubleCheck.provider(ConnectionModule_ProvideOkHttpClientFactory.create(connectionModuleParam));
    // Closes the second cycle once both the Cloud and OkHttpClient providers exist.
    DelegateFactory.setDelegate(authorizedSessionProvider, DoubleCheck.provider(AuthorizedSession_Factory.create(cloudProvider, provideOkHttpClientProvider)));
    this.updatePushRecipientWorkerProvider = UpdatePushRecipientWorker_Factory.create(authorizedSessionProvider);
    this.updatePushRecipientWorkerFactoryProvider = (Provider) UpdatePushRecipientWorker_Factory_Impl.create(updatePushRecipientWorkerProvider);
    // The two alarm-status workers share the scoped AlarmsRepository, while the alarm-settings
    // worker below takes Authentication instead.
    this.updateAlarmStatusWorkerProvider = UpdateAlarmStatusWorker_Factory.create(alarmsRepositoryProvider);
    this.updateAlarmStatusWorkerFactoryProvider = (Provider) UpdateAlarmStatusWorker_Factory_Impl.create(updateAlarmStatusWorkerProvider);
    this.updateAlarmSettingsWorkerProvider = UpdateAlarmSettingsWorker_Factory.create(provideAuthenticatorProvider);
    this.updateAlarmSettingsWorkerFactoryProvider = (Provider) UpdateAlarmSettingsWorker_Factory_Impl.create(updateAlarmSettingsWorkerProvider);
    this.batchUpdateAlarmStatusWorkerProvider = BatchUpdateAlarmStatusWorker_Factory.create(alarmsRepositoryProvider);
    this.batchUpdateAlarmStatusWorkerFactoryProvider = (Provider) BatchUpdateAlarmStatusWorker_Factory_Impl.create(batchUpdateAlarmStatusWorkerProvider);
    // Scoped export manager. Its worker, on the next line, receives the manager, WorkManager and
    // the Cloud delegate.
    this.archiveExportManagerProvider = DoubleCheck.provider(ArchiveExportManager_Factory.create(provideWorkManagerProvider, cloudProvider, tubeProvider));
    this.archiveExportWorkerProvider = ArchiveExportWorker_Factory.create(provideWorkManagerProvider, archiveExportManagerProvider, cloudProvider);
    this.archiveExportWorkerFactoryProvider = (Provider) ArchiveExportWorker_Factory_Impl.create(archiveExportWorkerProvider);
    // Unscoped instance-id binding. The survey and license-upload workers each read it when built.
    this.provideInstanceIdProvider = ApplicationModule_ProvideInstanceIdFactory.create(applicationModuleParam);
    this.surveyNotificationWorkerProvider = SurveyNotificationWorker_Factory.create(provideWorkManagerProvider, provideAnalyticsProvider, cloudProvider, provideInstanceIdProvider);
    this.surveyNotificationWorkerFactoryProvider = (Provider) SurveyNotificationWorker_Factory_Impl.create(surveyNotificationWorkerProvider);
    this.editCameraWorkerProvider = EditCameraWorker_Factory.create(cloudProvider);
    this.editCameraWorkerFactoryProvider = (Provider) EditCameraWorker_Factory_Impl.create(editCameraWorkerProvider);
    // The add-camera worker takes Authentication, Cloud and Settings, while the edit-camera worker
    // above needs only Cloud.
    this.addCameraWorkerProvider = AddCameraWorker_Factory.create(provideAuthenticatorProvider, cloudProvider, settingsProvider);
    this.addCameraWorkerFactoryProvider = (Provider) AddCameraWorker_Factory_Impl.create(addCameraWorkerProvider);
    // Remote config needs nothing beyond the module, and it is cached once built.
    this.provideRemoteConfigProvider = DoubleCheck.provider(ApplicationModule_ProvideRemoteConfigFactory.create(applicationModuleParam));
    this.provideLicensesDaoProvider = DoubleCheck.provider(RepositoryModule_ProvideLicensesDaoFactory.create(repositoryModuleParam, provideMainDatabaseProvider));
    // License uploads combine remote config, the scoped licenses DAO and the instance id.
    this.licenseUploadWorkerProvider = LicenseUploadWorker_Factory.create(provideRemoteConfigProvider, provideLicensesDaoProvider, provideInstanceIdProvider);
    this.licenseUploadWorkerFactoryProvider = (Provider) LicenseUploadWorker_Factory_Impl.create(licenseUploadWorkerProvider);
    // Scoped screenshot manager. The screenshot worker also receives the OkHttpClient.
    this.screenshotManagerProvider = DoubleCheck.provider(ScreenshotManager_Factory.create(provideWorkManagerProvider, settingsProvider));
    this.screenshotWorkerProvider = ScreenshotWorker_Factory.create(provideWorkManagerProvider, screenshotManagerProvider, provideOkHttpClientProvider);
    this.screenshotWorkerFactoryProvider = (Provider) ScreenshotWorker_Factory_Impl.create(screenshotWorkerProvider);
    this.provideLocalThumbnailApiProvider = DoubleCheck.provider(ApiModule_ProvideLocalThumbnailApiFactory.create(apiModuleParam));
    this.provideRemoteThumbnailApiProvider = DoubleCheck.provider(ApiModule_ProvideRemoteThumbnailApiFactory.create(apiModuleParam));
    this.archiveTimeStoreProvider = DoubleCheck.provider(ArchiveTimeStore_Factory.create());
    // ViewModel providers take the Cloud delegate and shared singletons. Being unscoped, each
    // get() builds a new ViewModel.
    this.alarmCategoriesViewModelProvider = AlarmCategoriesViewModel_Factory.create(cloudProvider, alarmsRepositoryProvider);
    this.alarmSettingsViewModelProvider = AlarmSettingsViewModel_Factory.create(cloudProvider, provideWorkManagerProvider);
    // Wraps the builder's Locale so it can be injected like any other dependency.
    this.localeProvider = InstanceFactory.create(localeParam);
    this.cloudRegistrationFormsViewModelProvider = CloudRegistrationFormsViewModel_Factory.create(localeProvider);
    this.cameraModelControllerProvider = DoubleCheck.provider(CameraModelController_Factory.create(bindContextProvider));
    // Billing manager is scoped and receives the Cloud delegate and WorkManager provider.
    this.provideBillingManagerProvider = DoubleCheck.provider(BillingModule_ProvideBillingManagerFactory.create(billingModuleParam, cloudProvider, provideWorkManagerProvider));
    // Scoped periodic scanner over Cloud, injected into MainActivity.
    this.cloudPeriodicalScanerProvider = DoubleCheck.provider(CloudPeriodicalScaner_Factory.create(cloudProvider));
    this.licenseManagerProvider = DoubleCheck.provider(LicenseManager_Factory.create(provideRemoteConfigProvider, settingsProvider, provideMainDatabaseProvider, provideWorkManagerProvider));
    this.provideFirestoreProvider = DoubleCheck.provider(ApplicationModule_ProvideFirestoreFactory.create(applicationModuleParam));
    // Scoped health scanner over Context, Settings, Cloud and analytics, injected into
    // MainActivity.
    this.healthScannerProvider = DoubleCheck.provider(HealthScanner_Factory.create(bindContextProvider, settingsProvider, cloudProvider, provideAnalyticsProvider));
    this.channelsScannerProvider = DoubleCheck.provider(ChannelsScanner_Factory.create(settingsProvider));
    // The news metadata and API clients are unscoped, but only the scoped NewsRepositoryImpl
    // consumes them.
    this.provideNewsMetadataClientProvider = NewsModule_ProvideNewsMetadataClientFactory.create(newsModuleParam, bindContextProvider);
    this.provideNewsApiClientProvider = NewsModule_ProvideNewsApiClientFactory.create(newsModuleParam, provideRemoteConfigProvider);
    this.provideNewsDatabaseProvider = DoubleCheck.provider(NewsModule_ProvideNewsDatabaseFactory.create(newsModuleParam, bindContextProvider));
    this.newsRepositoryImplProvider = DoubleCheck.provider(NewsRepositoryImpl_Factory.create(provideNewsMetadataClientProvider, provideNewsApiClientProvider, provideNewsDatabaseProvider));
    this.newsRepositoryNoopProvider = DoubleCheck.provider(NewsRepositoryNoop_Factory.create());
    // The repository choice stays unscoped, so each get() calls the news module with the cached
    // remote config and both scoped candidates.
    this.provideNewsRepositoryProvider = NewsModule_ProvideNewsRepositoryFactory.create(newsModuleParam, provideRemoteConfigProvider, newsRepositoryImplProvider, newsRepositoryNoopProvider);
    this.provideModulesDaoProvider = DoubleCheck.provider(RepositoryModule_ProvideModulesDaoFactory.create(repositoryModuleParam, provideMainDatabaseProvider));
    // Scoped ModulesApi.Factory shared by each ScreenModules subcomponent's repository.
    this.modulesApiFactoryProvider = DoubleCheck.provider(ModulesApi_Factory_Factory.create());
    this.ssdpDiscoveryProvider = DoubleCheck.provider(SsdpDiscovery_Factory.create());
    // Both discovery singletons wrap the one scoped SsdpDiscovery, so the server and camera
    // screens use the same underlying discovery object.
    this.ssdpServerDiscoveryProvider = DoubleCheck.provider(SsdpServerDiscovery_Factory.create(ssdpDiscoveryProvider));
    this.ssdpCameraDiscoveryProvider = DoubleCheck.provider(SsdpCameraDiscovery_Factory.create(ssdpDiscoveryProvider));
  }

  // Called with the application instance. It sets the app's injector, component, worker factory
  // and remote config.
  @Override
  public void inject(TrassirApp trassirApp) {
    injectTrassirApp(trassirApp);
  }

  // Returns the scoped MainDatabase, building it on the first call.
  @Override
  public MainDatabase getDatabase() {
    return provideMainDatabaseProvider.get();
  }

  // Builds a new ServerRepository on each call from directly fetched scoped DAOs and a new
  // DeviceFactory from getDeviceFactory(). Two calls give two repositories over the same DAOs.
  @Override
  public ServerRepository getServerRepository() {
    return new ServerRepository(provideCloudUsersDaoProvider.get(), provideServersDaoProvider.get(), provideChannelsDaoProvider.get(), provideCloudServerOfflineCapabilitiesDaoProvider.get(), getDeviceFactory());
  }

  // New TemplateRepository per call over the two scoped template DAOs.
  @Override
  public TemplateRepository getTemplateRepository() {
    return new TemplateRepository(provideTemplatesDaoProvider.get(), provideTemplateChannelsDaoProvider.get());
  }

  // Scoped connection manager. The first call builds it, after which the same instance is
  // returned.
  @Override
  public CloudConnectionManager getCloudConnectionManager() {
    return provideCCMProvider.get();
  }

  // New DeviceFactory per call. Tube is passed through DoubleCheck.lazy, so it is fetched only on
  // the Lazy's first get(). Since tubeProvider is scoped, that is the shared Tube.
  @Override
  public DeviceFactory getDeviceFactory() {
    return new DeviceFactory(provideConnectionProvider.get(), subscriptionWindowProvider.get(), DoubleCheck.lazy(tubeProvider));
  }

  // Returns the single Settings instance, building it on first use.
  @Override
  public Settings getSettings() {
    return settingsProvider.get();
  }

  @Override
  public Connection getConnection() {
    return provideConnectionProvider.get();
  }

  // Calls the module's bindContext with the stored Application each time. Nothing is cached here.
  @Override
  public Context getContext() {
    return ApplicationModule_BindContextFactory.bindContext(applicationModule, application);
  }

  // Resolves through the Cloud delegate to the one scoped Cloud. This works only after
  // construction, when the delegate is set.
  @Override
  public Cloud getCloud() {
    return cloudProvider.get();
  }

  @Override
  public ArchiveExportManager getArchiveExportManager() {
    return archiveExportManagerProvider.get();
  }

  @Override
  public ScreenshotManager getScreenshotManager() {
    return screenshotManagerProvider.get();
  }

  // Hands out the scoped provider itself, so callers can put off building Settings and still
  // receive the one shared instance.
  @Override
  public Provider<Settings> getSettingsProvider() {
    return settingsProvider;
  }

  // Shared SubscriptionWindow, the same one every DeviceFactory holds.
  @Override
  public SubscriptionWindow getSubscriptionWindow() {
    return subscriptionWindowProvider.get();
  }

  @Override
  public ThumbnailApi getLocalThumbnailApi() {
    return provideLocalThumbnailApiProvider.get();
  }

  @Override
  public ThumbnailApi getRemoteThumbnailApi() {
    return provideRemoteThumbnailApiProvider.get();
  }

  // Shared OkHttpClient, the same one AuthorizedSession and ScreenshotWorker use.
  @Override
  public OkHttpClient getOkHttpClient() {
    return provideOkHttpClientProvider.get();
  }

  @Override
  public ArchiveTimeStore getArchiveTimeStore() {
    return archiveTimeStoreProvider.get();
  }

  // The inject overloads from here on serve screens and dialogs outside the injector maps. Each
  // delegates to a private injectX method that sets that type's fields.
  @Override
  public void inject(ScreenAlarmCategories fragment) {
    injectScreenAlarmCategories(fragment);
  }

  @Override
  public void inject(ScreenAlarmContent fragment) {
    injectScreenAlarmContent(fragment);
  }

  @Override
  public void inject(ScreenAlarms fragment) {
    injectScreenAlarms(fragment);
  }

  @Override
  public void inject(ScreenAlarmDetails fragment) {
    injectScreenAlarmDetails(fragment);
  }

  @Override
  public void inject(AlarmCategoriesSettingsBottomSheetDialog dialog) {
    injectAlarmCategoriesSettingsBottomSheetDialog(dialog);
  }

  @Override
  public void inject(AlarmCategoriesSettingsDialog dialog) {
    injectAlarmCategoriesSettingsDialog(dialog);
  }

  @Override
  public void inject(ScreenCloudRegistrationForms fragment) {
    injectScreenCloudRegistrationForms(fragment);
  }

  @Override
  public void inject(AccountTypeFragment fragment) {
    injectAccountTypeFragment(fragment);
  }

  @Override
  public void inject(UserDataFragment fragment) {
    injectUserDataFragment(fragment);
  }

  @Override
  public void inject(ScreenCloudRegistration screenCloudRegistration) {
    injectScreenCloudRegistration(screenCloudRegistration);
  }

  @Override
  public void inject(ScreenAddManually fragment) {
    injectScreenAddManually(fragment);
  }

  @Override
  public void inject(ScreenCameraModelSelection fragment) {
    injectScreenCameraModelSelection(fragment);
  }

  @Override
  public void inject(ScreenQrHint fragment) {
    injectScreenQrHint(fragment);
  }

  @Override
  public void inject(ScreenHotspotSetupProgress fragment) {
    injectScreenHotspotSetupProgress(fragment);
  }

  @Override
  public void inject(ScreenVideoPager fragment) {
    injectScreenVideoPager(fragment);
  }

  @Override
  public void inject(ScreenVideo2 fragment) {
    injectScreenVideo2(fragment);
  }

  @Override
  public void inject(EnableTrialDialog dialog) {
    injectEnableTrialDialog(dialog);
  }

  // Sets four fields: the activity-level dispatcher, this component, a new worker factory and the
  // scoped remote config. The fragment factories live only in MainActivity's subcomponent map, not
  // in the map given to the app.
  private TrassirApp injectTrassirApp(TrassirApp instance) {
    DaggerApplication_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
    // Passing this lets the app call the getters and inject overloads directly.
    TrassirApp_MembersInjector.injectAppComponent(instance, this);
    TrassirApp_MembersInjector.injectWorkerFactory(instance, daggerWorkerFactory());
    TrassirApp_MembersInjector.injectRemoteConfig(instance, provideRemoteConfigProvider.get());
    return instance;
  }

  // Uses the base three-entry ViewModel map, which holds AlarmCategoriesViewModel,
  // AlarmSettingsViewModel and CloudRegistrationFormsViewModel.
  private ScreenAlarmCategories injectScreenAlarmCategories(ScreenAlarmCategories instance) {
    ScreenAlarmCategories_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
    return instance;
  }

  // Receives an AlarmViewModelFactory rather than the map-based factory. ScreenAlarmDetails gets
  // the same kind below.
  private ScreenAlarmContent injectScreenAlarmContent(ScreenAlarmContent instance) {
    ScreenAlarmContent_MembersInjector.injectViewModelFactory(instance, alarmViewModelFactory());
    return instance;
  }

  // ScreenAlarms is the only screen given an AlarmsViewModelFactory.
  private ScreenAlarms injectScreenAlarms(ScreenAlarms instance) {
    ScreenAlarms_MembersInjector.injectViewModelFactory(instance, alarmsViewModelFactory());
    return instance;
  }

  private ScreenAlarmDetails injectScreenAlarmDetails(ScreenAlarmDetails instance) {
    ScreenAlarmDetails_MembersInjector.injectViewModelFactory(instance, alarmViewModelFactory());
    return instance;
  }

  // Both alarm category dialogs, like ScreenAlarmCategories, get a new map-based factory over the
  // base three entries.
  private AlarmCategoriesSettingsBottomSheetDialog injectAlarmCategoriesSettingsBottomSheetDialog(
      AlarmCategoriesSettingsBottomSheetDialog instance) {
    AlarmCategoriesSettingsBottomSheetDialog_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
    return instance;
  }

  private AlarmCategoriesSettingsDialog injectAlarmCategoriesSettingsDialog(
      AlarmCategoriesSettingsDialog instance) {
    AlarmCategoriesSettingsDialog_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
    return instance;
  }

  // Registration form screens draw CloudRegistrationFormsViewModel from the base map. Its provider
  // builds a new ViewModel on each get().
  private ScreenCloudRegistrationForms injectScreenCloudRegistrationForms(
      ScreenCloudRegistrationForms instance) {
    ScreenCloudRegistrationForms_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
    return instance;
  }

  private AccountTypeFragment injectAccountTypeFragment(AccountTypeFragment instance) {
    AccountTypeFragment_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
    return instance;
  }

  // Besides the ViewModel factory, this fragment receives the scoped remote config.
  private UserDataFragment injectUserDataFragment(UserDataFragment instance) {
    UserDataFragment_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
    UserDataFragment_MembersInjector.injectRemoteConfig(instance, provideRemoteConfigProvider.get());
    return instance;
  }

  // Gets the Cloud-backed CloudRegistrationViewModelFactory rather than the map-based one.
  private ScreenCloudRegistration injectScreenCloudRegistration(
      ScreenCloudRegistration instance) {
    ScreenCloudRegistration_MembersInjector.injectViewModelFactory(instance, cloudRegistrationViewModelFactory());
    return instance;
  }

  // Four fields, all resolved at injection: the Cloud and Settings singletons, plus a WorkManager
  // and SharedPreferences from direct module calls.
  private ScreenAddManually injectScreenAddManually(ScreenAddManually instance) {
    ScreenAddManually_MembersInjector.injectCloud(instance, cloudProvider.get());
    ScreenAddManually_MembersInjector.injectSettings(instance, settingsProvider.get());
    ScreenAddManually_MembersInjector.injectWorkManager(instance, workManager());
    ScreenAddManually_MembersInjector.injectPreferences(instance, sharedPreferences());
    return instance;
  }

  // Both hotspot screens receive the scoped CameraModelController, so a selection made on one is
  // held by the same controller the other sees.
  private ScreenCameraModelSelection injectScreenCameraModelSelection(
      ScreenCameraModelSelection instance) {
    ScreenCameraModelSelection_MembersInjector.injectModelsController(instance, cameraModelControllerProvider.get());
    return instance;
  }

  private ScreenQrHint injectScreenQrHint(ScreenQrHint instance) {
    ScreenQrHint_MembersInjector.injectCameraModelController(instance, cameraModelControllerProvider.get());
    return instance;
  }

  // HotspotManager is constructed directly with no arguments, so each injection gets a new one.
  // WorkManager comes from a direct module call.
  private ScreenHotspotSetupProgress injectScreenHotspotSetupProgress(
      ScreenHotspotSetupProgress instance) {
    ScreenHotspotSetupProgress_MembersInjector.injectHotspotManager(instance, new HotspotManager());
    ScreenHotspotSetupProgress_MembersInjector.injectWorkManager(instance, workManager());
    return instance;
  }

  // Cloud is the shared singleton, while cameraRepository() builds a new repository per injection.
  private ScreenVideoPager injectScreenVideoPager(ScreenVideoPager instance) {
    ScreenVideoPager_MembersInjector.injectCloud(instance, cloudProvider.get());
    ScreenVideoPager_MembersInjector.injectCameraRepository(instance, cameraRepository());
    return instance;
  }

  // Same as ScreenVideoPager plus the shared Settings.
  private ScreenVideo2 injectScreenVideo2(ScreenVideo2 instance) {
    ScreenVideo2_MembersInjector.injectCloud(instance, cloudProvider.get());
    ScreenVideo2_MembersInjector.injectSettings(instance, settingsProvider.get());
    ScreenVideo2_MembersInjector.injectCameraRepository(instance, cameraRepository());
    return instance;
  }

  // The trial dialog needs only the shared Cloud.
  private EnableTrialDialog injectEnableTrialDialog(EnableTrialDialog instance) {
    EnableTrialDialog_MembersInjector.injectCloud(instance, cloudProvider.get());
    return instance;
  }

  // Rejects a null activity with NullPointerException before building a subcomponent bound to it.
  private final class MainActivitySubcomponentFactory implements ActivityBindingsModule_MainActivity.MainActivitySubcomponent.Factory {
    @Override
    public ActivityBindingsModule_MainActivity.MainActivitySubcomponent create(MainActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new MainActivitySubcomponentImpl(arg0);
    }
  }

  // Same null check as the other activity factories. Each create() call yields a new
  // ConfirmationActivity subcomponent.
  private final class ConfirmationActivitySubcomponentFactory implements ActivityBindingsModule_ConfirmationActivity.ConfirmationActivitySubcomponent.Factory {
    @Override
    public ActivityBindingsModule_ConfirmationActivity.ConfirmationActivitySubcomponent create(
        ConfirmationActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new ConfirmationActivitySubcomponentImpl(arg0);
    }
  }

  // Same null check. A new BillingActivity subcomponent, with its own scoped presenter, is built
  // per call.
  private final class BillingActivitySubcomponentFactory implements ActivityBindingsModule_BillingActivity.BillingActivitySubcomponent.Factory {
    @Override
    public ActivityBindingsModule_BillingActivity.BillingActivitySubcomponent create(
        BillingActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new BillingActivitySubcomponentImpl(arg0);
    }
  }

  // Graph for one MainActivity: fifteen fragment subcomponent factories plus an eighteen-entry
  // injector map. initialize ignores the activity argument and only installs factory providers.
  private final class MainActivitySubcomponentImpl implements ActivityBindingsModule_MainActivity.MainActivitySubcomponent {
    private Provider<FragmentBindingModule_ChannelSettingsScreen.ScreenChannelSettingsSubcomponent.Factory> screenChannelSettingsSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_ChangeTariffScreen.ScreenChannelTariffChangeSubcomponent.Factory> screenChannelTariffChangeSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_LegalEntityBillingScreen.ScreenLegalEntityBillingSubcomponent.Factory> screenLegalEntityBillingSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_LegalPurchaseScreen.ScreenLegalUserPaymentDetailsSubcomponent.Factory> screenLegalUserPaymentDetailsSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_ModulesScreen.ScreenModulesSubcomponent.Factory> screenModulesSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_ScriptBrowseScreen.ScreenScriptBrowseSubcomponent.Factory> screenScriptBrowseSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_ServerDiscoveryScreen.ScreenSetupDiscoverySubcomponent.Factory> screenSetupDiscoverySubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_CameraDiscoveryScreen.ScreenCameraDiscoverySubcomponent.Factory> screenCameraDiscoverySubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_NewsDialogFragment.NewsDialogFragmentSubcomponent.Factory> newsDialogFragmentSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_NewsFeedScreen.NewsFeedScreenSubcomponent.Factory> newsFeedScreenSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_NewsScreen.NewsScreenSubcomponent.Factory> newsScreenSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_MyServicesScreen.ScreenMyServicesSubcomponent.Factory> screenMyServicesSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_CloudScreen.ScreenCloudSubcomponent.Factory> screenCloudSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_ChannelsGroupScreen.ScreenChannelsGroupSubcomponent.Factory> screenChannelsGroupSubcomponentFactoryProvider;

    private Provider<FragmentBindingModule_CameraAddedScreen.ScreenCameraAddedSubcomponent.Factory> screenCameraAddedSubcomponentFactoryProvider;

    private MainActivitySubcomponentImpl(MainActivity arg0) {

      initialize(arg0);

    }

    /**
     * Eighteen keys: the three activity factories from the outer component followed by this
     * subcomponent's fifteen fragment factories, 3 + 15 = 18, matching the expected size.
     */
    private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
        ) {
      return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(18).put(MainActivity.class, (Provider) mainActivitySubcomponentFactoryProvider).put(ConfirmationActivity.class, (Provider) confirmationActivitySubcomponentFactoryProvider).put(BillingActivity.class, (Provider) billingActivitySubcomponentFactoryProvider).put(ScreenChannelSettings.class, (Provider) screenChannelSettingsSubcomponentFactoryProvider).put(ScreenChannelTariffChange.class, (Provider) screenChannelTariffChangeSubcomponentFactoryProvider).put(ScreenLegalEntityBilling.class, (Provider) screenLegalEntityBillingSubcomponentFactoryProvider).put(ScreenLegalUserPaymentDetails.class, (Provider) screenLegalUserPaymentDetailsSubcomponentFactoryProvider).put(ScreenModules.class, (Provider) screenModulesSubcomponentFactoryProvider).put(ScreenScriptBrowse.class, (Provider) screenScriptBrowseSubcomponentFactoryProvider).put(ScreenSetupDiscovery.class, (Provider) screenSetupDiscoverySubcomponentFactoryProvider).put(ScreenCameraDiscovery.class, (Provider) screenCameraDiscoverySubcomponentFactoryProvider).put(NewsDialogFragment.class, (Provider) newsDialogFragmentSubcomponentFactoryProvider).put(NewsFeedScreen.class, (Provider) newsFeedScreenSubcomponentFactoryProvider).put(NewsScreen.class, (Provider) newsScreenSubcomponentFactoryProvider).put(ScreenMyServices.class, (Provider) screenMyServicesSubcomponentFactoryProvider).put(ScreenCloud.class, (Provider) screenCloudSubcomponentFactoryProvider).put(ScreenChannelsGroup.class, (Provider) screenChannelsGroupSubcomponentFactoryProvider).put(ScreenCameraAdded.class, (Provider) screenCameraAddedSubcomponentFactoryProvider).build();
    }

    /**
     * New dispatcher per call over the eighteen-entry map. It resolves the three activities and
     * fifteen fragment classes by the injected object's class.
     */
    private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
      return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
    }

    /**
     * Each provider builds a new factory per get(), and each factory's create() builds a new
     * fragment subcomponent, so fragment-level bindings belong to a single fragment instance.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final MainActivity arg0) {
      this.screenChannelSettingsSubcomponentFactoryProvider = new Provider<FragmentBindingModule_ChannelSettingsScreen.ScreenChannelSettingsSubcomponent.Factory>() {

        @Override public FragmentBindingModule_ChannelSettingsScreen.ScreenChannelSettingsSubcomponent.Factory get() {
          return new ScreenChannelSettingsSubcomponentFactory();
        }
      };
      this.screenChannelTariffChangeSubcomponentFactoryProvider = new Provider<FragmentBindingModule_ChangeTariffScreen.ScreenChannelTariffChangeSubcomponent.Factory>() {

        @Override public FragmentBindingModule_ChangeTariffScreen.ScreenChannelTariffChangeSubcomponent.Factory get() {
          return new ScreenChannelTariffChangeSubcomponentFactory();
        }
      };
      this.screenLegalEntityBillingSubcomponentFactoryProvider = new Provider<FragmentBindingModule_LegalEntityBillingScreen.ScreenLegalEntityBillingSubcomponent.Factory>() {

        @Override public FragmentBindingModule_LegalEntityBillingScreen.ScreenLegalEntityBillingSubcomponent.Factory get() {
          return new ScreenLegalEntityBillingSubcomponentFactory();
        }
      };
      this.screenLegalUserPaymentDetailsSubcomponentFactoryProvider = new Provider<FragmentBindingModule_LegalPurchaseScreen.ScreenLegalUserPaymentDetailsSubcomponent.Factory>() {

        @Override public FragmentBindingModule_LegalPurchaseScreen.ScreenLegalUserPaymentDetailsSubcomponent.Factory get() {
          return new ScreenLegalUserPaymentDetailsSubcomponentFactory();
        }
      };
      this.screenModulesSubcomponentFactoryProvider = new Provider<FragmentBindingModule_ModulesScreen.ScreenModulesSubcomponent.Factory>() {

        @Override public FragmentBindingModule_ModulesScreen.ScreenModulesSubcomponent.Factory get() {
          return new ScreenModulesSubcomponentFactory();
        }
      };
      this.screenScriptBrowseSubcomponentFactoryProvider = new Provider<FragmentBindingModule_ScriptBrowseScreen.ScreenScriptBrowseSubcomponent.Factory>() {

        @Override public FragmentBindingModule_ScriptBrowseScreen.ScreenScriptBrowseSubcomponent.Factory get() {
          return new ScreenScriptBrowseSubcomponentFactory();
        }
      };
      this.screenSetupDiscoverySubcomponentFactoryProvider = new Provider<FragmentBindingModule_ServerDiscoveryScreen.ScreenSetupDiscoverySubcomponent.Factory>() {

        @Override public FragmentBindingModule_ServerDiscoveryScreen.ScreenSetupDiscoverySubcomponent.Factory get() {
          return new ScreenSetupDiscoverySubcomponentFactory();
        }
      };
      this.screenCameraDiscoverySubcomponentFactoryProvider = new Provider<FragmentBindingModule_CameraDiscoveryScreen.ScreenCameraDiscoverySubcomponent.Factory>() {

        @Override public FragmentBindingModule_CameraDiscoveryScreen.ScreenCameraDiscoverySubcomponent.Factory get() {
          return new ScreenCameraDiscoverySubcomponentFactory();
        }
      };
      this.newsDialogFragmentSubcomponentFactoryProvider = new Provider<FragmentBindingModule_NewsDialogFragment.NewsDialogFragmentSubcomponent.Factory>() {

        @Override public FragmentBindingModule_NewsDialogFragment.NewsDialogFragmentSubcomponent.Factory get() {
          return new NewsDialogFragmentSubcomponentFactory();
        }
      };
      this.newsFeedScreenSubcomponentFactoryProvider = new Provider<FragmentBindingModule_NewsFeedScreen.NewsFeedScreenSubcomponent.Factory>() {

        @Override public FragmentBindingModule_NewsFeedScreen.NewsFeedScreenSubcomponent.Factory get() {
          return new NewsFeedScreenSubcomponentFactory();
        }
      };
      this.newsScreenSubcomponentFactoryProvider = new Provider<FragmentBindingModule_NewsScreen.NewsScreenSubcomponent.Factory>() {

        @Override public FragmentBindingModule_NewsScreen.NewsScreenSubcomponent.Factory get() {
          return new NewsScreenSubcomponentFactory();
        }
      };
      this.screenMyServicesSubcomponentFactoryProvider = new Provider<FragmentBindingModule_MyServicesScreen.ScreenMyServicesSubcomponent.Factory>() {

        @Override public FragmentBindingModule_MyServicesScreen.ScreenMyServicesSubcomponent.Factory get() {
          return new ScreenMyServicesSubcomponentFactory();
        }
      };
      this.screenCloudSubcomponentFactoryProvider = new Provider<FragmentBindingModule_CloudScreen.ScreenCloudSubcomponent.Factory>() {

        @Override public FragmentBindingModule_CloudScreen.ScreenCloudSubcomponent.Factory get() {
          return new ScreenCloudSubcomponentFactory();
        }
      };
      this.screenChannelsGroupSubcomponentFactoryProvider = new Provider<FragmentBindingModule_ChannelsGroupScreen.ScreenChannelsGroupSubcomponent.Factory>() {

        @Override public FragmentBindingModule_ChannelsGroupScreen.ScreenChannelsGroupSubcomponent.Factory get() {
          return new ScreenChannelsGroupSubcomponentFactory();
        }
      };
      this.screenCameraAddedSubcomponentFactoryProvider = new Provider<FragmentBindingModule_CameraAddedScreen.ScreenCameraAddedSubcomponent.Factory>() {

        @Override public FragmentBindingModule_CameraAddedScreen.ScreenCameraAddedSubcomponent.Factory get() {
          return new ScreenCameraAddedSubcomponentFactory();
        }
      };
    }

    @Override
    public void inject(MainActivity arg0) {
      injectMainActivity(arg0);
    }

    /**
     * The androidInjector field is set first from this subcomponent's eighteen-entry dispatcher.
     * The activity's own fields follow, mostly component-level singletons.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      MainActivity_MembersInjector.injectBillingManager(instance, provideBillingManagerProvider.get());
      MainActivity_MembersInjector.injectRemoteConfig(instance, provideRemoteConfigProvider.get());
      // Tube goes in as a Lazy over the scoped provider, so it is built on first use rather than
      // at injection.
      MainActivity_MembersInjector.injectTube(instance, DoubleCheck.lazy(tubeProvider));
      MainActivity_MembersInjector.injectMConnection(instance, provideConnectionProvider.get());
      MainActivity_MembersInjector.injectMCloud(instance, cloudProvider.get());
      MainActivity_MembersInjector.injectCloudPeriodicalScanner(instance, cloudPeriodicalScanerProvider.get());
      MainActivity_MembersInjector.injectCloudConnectionManager(instance, provideCCMProvider.get());
      MainActivity_MembersInjector.injectLicenseManager(instance, licenseManagerProvider.get());
      MainActivity_MembersInjector.injectMSubscriptionWindow(instance, subscriptionWindowProvider.get());
      MainActivity_MembersInjector.injectMSettings(instance, settingsProvider.get());
      // WorkManager comes from a direct module call, not from provideWorkManagerProvider.
      MainActivity_MembersInjector.injectMWorkManager(instance, workManager());
      MainActivity_MembersInjector.injectMFirestore(instance, provideFirestoreProvider.get());
      MainActivity_MembersInjector.injectHealthScanner(instance, healthScannerProvider.get());
      MainActivity_MembersInjector.injectChannelsScanner(instance, channelsScannerProvider.get());
      // Receives both the unscoped NewsRepository provider, which reruns the module's choice per
      // get(), and one repository chosen now through newsRepository().
      MainActivity_MembersInjector.injectNewsRepositoryProvider(instance, provideNewsRepositoryProvider);
      MainActivity_MembersInjector.injectAlarmsRepository(instance, alarmsRepositoryProvider.get());
      MainActivity_MembersInjector.injectNewsRepository(instance, newsRepository());
      return instance;
    }

    /**
     * Fragment factories all follow this shape: a null check, then a new subcomponent bound to
     * that fragment.
     */
    private final class ScreenChannelSettingsSubcomponentFactory implements FragmentBindingModule_ChannelSettingsScreen.ScreenChannelSettingsSubcomponent.Factory {
      @Override
      public FragmentBindingModule_ChannelSettingsScreen.ScreenChannelSettingsSubcomponent create(
          ScreenChannelSettings arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenChannelSettingsSubcomponentImpl(arg0);
      }
    }

    /**
     * Binds the fragment instance so the ChannelId can be read from it. ChannelSettingsViewModel
     * is built from that id plus the shared Cloud and Settings.
     */
    private final class ScreenChannelSettingsSubcomponentImpl implements FragmentBindingModule_ChannelSettingsScreen.ScreenChannelSettingsSubcomponent {
      private Provider<ScreenChannelSettings> screenChannelSettingsProvider;

      private Provider<ChannelId> provideChannelIdProvider;

      private Provider<ChannelSettingsViewModel> channelSettingsViewModelProvider;

      private ScreenChannelSettingsSubcomponentImpl(ScreenChannelSettings arg0) {

        initialize(arg0);

      }

      /**
       * The three shared entries from the outer component plus ChannelSettingsViewModel, four in
       * all.
       */
      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, ChannelSettingsViewModel.class, (Provider) channelSettingsViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final ScreenChannelSettings arg0) {
        // InstanceFactory over this fragment, so the id provider always reads the fragment this
        // subcomponent was created for.
        this.screenChannelSettingsProvider = InstanceFactory.<ScreenChannelSettings>create(arg0);
        // Unscoped: the module method runs on every get(), that is, each time a
        // ChannelSettingsViewModel is built.
        this.provideChannelIdProvider = ChannelSettingsModule_Companion_ProvideChannelIdFactory.create(screenChannelSettingsProvider);
        this.channelSettingsViewModelProvider = ChannelSettingsViewModel_Factory.create(provideChannelIdProvider, DaggerApplicationComponent.this.cloudProvider, DaggerApplicationComponent.this.settingsProvider);
      }

      @Override
      public void inject(ScreenChannelSettings arg0) {
        injectScreenChannelSettings(arg0);
      }

      private ScreenChannelSettings injectScreenChannelSettings(
          ScreenChannelSettings instance) {
        ScreenChannelSettings_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        return instance;
      }
    }

    private final class ScreenChannelTariffChangeSubcomponentFactory implements FragmentBindingModule_ChangeTariffScreen.ScreenChannelTariffChangeSubcomponent.Factory {
      @Override
      public FragmentBindingModule_ChangeTariffScreen.ScreenChannelTariffChangeSubcomponent create(
          ScreenChannelTariffChange arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenChannelTariffChangeSubcomponentImpl(arg0);
      }
    }

    /**
     * Like the channel settings subcomponent, it reads a ChannelId from the bound fragment, but
     * through a different module.
     */
    private final class ScreenChannelTariffChangeSubcomponentImpl implements FragmentBindingModule_ChangeTariffScreen.ScreenChannelTariffChangeSubcomponent {
      private Provider<ScreenChannelTariffChange> screenChannelTariffChangeProvider;

      private Provider<ChannelId> provideChannelIdProvider;

      private Provider<ChannelTariffChangeViewModel> channelTariffChangeViewModelProvider;

      private ScreenChannelTariffChangeSubcomponentImpl(ScreenChannelTariffChange arg0) {

        initialize(arg0);

      }

      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, ChannelTariffChangeViewModel.class, (Provider) channelTariffChangeViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final ScreenChannelTariffChange arg0) {
        this.screenChannelTariffChangeProvider = InstanceFactory.<ScreenChannelTariffChange>create(arg0);
        this.provideChannelIdProvider = ChannelTariffChangeModule_Companion_ProvideChannelIdFactory.create(screenChannelTariffChangeProvider);
        // Adds analytics and remote config to the id, Cloud and Settings inputs.
        this.channelTariffChangeViewModelProvider = ChannelTariffChangeViewModel_Factory.create(provideChannelIdProvider, DaggerApplicationComponent.this.cloudProvider, DaggerApplicationComponent.this.settingsProvider, DaggerApplicationComponent.this.provideAnalyticsProvider, DaggerApplicationComponent.this.provideRemoteConfigProvider);
      }

      @Override
      public void inject(ScreenChannelTariffChange arg0) {
        injectScreenChannelTariffChange(arg0);
      }

      private ScreenChannelTariffChange injectScreenChannelTariffChange(
          ScreenChannelTariffChange instance) {
        ScreenChannelTariffChange_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        // settingsProvider here is the outer component's scoped field, so the fragment gets the
        // shared Settings alongside its ViewModel factory.
        ScreenChannelTariffChange_MembersInjector.injectSettings(instance, settingsProvider.get());
        return instance;
      }
    }

    private final class ScreenLegalEntityBillingSubcomponentFactory implements FragmentBindingModule_LegalEntityBillingScreen.ScreenLegalEntityBillingSubcomponent.Factory {
      @Override
      public FragmentBindingModule_LegalEntityBillingScreen.ScreenLegalEntityBillingSubcomponent create(
          ScreenLegalEntityBilling arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenLegalEntityBillingSubcomponentImpl(arg0);
      }
    }

    /**
     * The fragment argument is unused. The ViewModel depends only on the shared Cloud.
     */
    private final class ScreenLegalEntityBillingSubcomponentImpl implements FragmentBindingModule_LegalEntityBillingScreen.ScreenLegalEntityBillingSubcomponent {
      private Provider<LegalEntityBillingViewModel> legalEntityBillingViewModelProvider;

      private ScreenLegalEntityBillingSubcomponentImpl(ScreenLegalEntityBilling arg0) {

        initialize(arg0);

      }

      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        // Four entries: the shared three plus LegalEntityBillingViewModel.
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, LegalEntityBillingViewModel.class, (Provider) legalEntityBillingViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final ScreenLegalEntityBilling arg0) {
        this.legalEntityBillingViewModelProvider = LegalEntityBillingViewModel_Factory.create(DaggerApplicationComponent.this.cloudProvider);
      }

      @Override
      public void inject(ScreenLegalEntityBilling arg0) {
        injectScreenLegalEntityBilling(arg0);
      }

      private ScreenLegalEntityBilling injectScreenLegalEntityBilling(
          ScreenLegalEntityBilling instance) {
        ScreenLegalEntityBilling_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        return instance;
      }
    }

    private final class ScreenLegalUserPaymentDetailsSubcomponentFactory implements FragmentBindingModule_LegalPurchaseScreen.ScreenLegalUserPaymentDetailsSubcomponent.Factory {
      @Override
      public FragmentBindingModule_LegalPurchaseScreen.ScreenLegalUserPaymentDetailsSubcomponent create(
          ScreenLegalUserPaymentDetails arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenLegalUserPaymentDetailsSubcomponentImpl(arg0);
      }
    }

    /**
     * LegalAccountInfo is derived from Cloud through a module method, not from the fragment, which
     * initialize ignores.
     */
    private final class ScreenLegalUserPaymentDetailsSubcomponentImpl implements FragmentBindingModule_LegalPurchaseScreen.ScreenLegalUserPaymentDetailsSubcomponent {
      private Provider<LegalAccountInfo> provideLegalAccountInfoProvider;

      private Provider<LegalUserPaymentDetailsViewModel> legalUserPaymentDetailsViewModelProvider;

      private ScreenLegalUserPaymentDetailsSubcomponentImpl(
          ScreenLegalUserPaymentDetails arg0) {

        initialize(arg0);

      }

      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, LegalUserPaymentDetailsViewModel.class, (Provider) legalUserPaymentDetailsViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final ScreenLegalUserPaymentDetails arg0) {
        // Unscoped: each LegalUserPaymentDetailsViewModel built gets a LegalAccountInfo from a new
        // module call on Cloud.
        this.provideLegalAccountInfoProvider = LegalUserPaymentDetailsModule_Companion_ProvideLegalAccountInfoFactory.create(DaggerApplicationComponent.this.cloudProvider);
        this.legalUserPaymentDetailsViewModelProvider = LegalUserPaymentDetailsViewModel_Factory.create(provideLegalAccountInfoProvider);
      }

      @Override
      public void inject(ScreenLegalUserPaymentDetails arg0) {
        injectScreenLegalUserPaymentDetails(arg0);
      }

      private ScreenLegalUserPaymentDetails injectScreenLegalUserPaymentDetails(
          ScreenLegalUserPaymentDetails instance) {
        ScreenLegalUserPaymentDetails_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        return instance;
      }
    }

    private final class ScreenModulesSubcomponentFactory implements FragmentBindingModule_ModulesScreen.ScreenModulesSubcomponent.Factory {
      @Override
      public FragmentBindingModule_ModulesScreen.ScreenModulesSubcomponent create(
          ScreenModules arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenModulesSubcomponentImpl(arg0);
      }
    }

    /**
     * ModulesRepositoryImpl is unscoped here, so each ModulesViewModel gets its own repository
     * over the component-wide DAO and API factory.
     */
    private final class ScreenModulesSubcomponentImpl implements FragmentBindingModule_ModulesScreen.ScreenModulesSubcomponent {
      private Provider<ModulesRepositoryImpl> modulesRepositoryImplProvider;

      private Provider<ModulesViewModel> modulesViewModelProvider;

      private ScreenModulesSubcomponentImpl(ScreenModules arg0) {

        initialize(arg0);

      }

      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, ModulesViewModel.class, (Provider) modulesViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final ScreenModules arg0) {
        this.modulesRepositoryImplProvider = ModulesRepositoryImpl_Factory.create(DaggerApplicationComponent.this.provideModulesDaoProvider, DaggerApplicationComponent.this.modulesApiFactoryProvider);
        // The repository provider is passed as a raw Provider alongside the shared Settings.
        this.modulesViewModelProvider = ModulesViewModel_Factory.create(DaggerApplicationComponent.this.settingsProvider, (Provider) modulesRepositoryImplProvider);
      }

      @Override
      public void inject(ScreenModules arg0) {
        injectScreenModules(arg0);
      }

      private ScreenModules injectScreenModules(ScreenModules instance) {
        ScreenModules_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        return instance;
      }
    }

    private final class ScreenScriptBrowseSubcomponentFactory implements FragmentBindingModule_ScriptBrowseScreen.ScreenScriptBrowseSubcomponent.Factory {
      @Override
      public FragmentBindingModule_ScriptBrowseScreen.ScreenScriptBrowseSubcomponent create(
          ScreenScriptBrowse arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenScriptBrowseSubcomponentImpl(arg0);
      }
    }

    /**
     * Reads both a server id and a URL from the bound fragment. The ViewModel combines them with
     * Settings.
     */
    private final class ScreenScriptBrowseSubcomponentImpl implements FragmentBindingModule_ScriptBrowseScreen.ScreenScriptBrowseSubcomponent {
      private Provider<ScreenScriptBrowse> screenScriptBrowseProvider;

      private Provider<Integer> provideServerIdProvider;

      private Provider<String> provideUrlProvider;

      private Provider<ScriptBrowseViewModel> scriptBrowseViewModelProvider;

      private ScreenScriptBrowseSubcomponentImpl(ScreenScriptBrowse arg0) {

        initialize(arg0);

      }

      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, ScriptBrowseViewModel.class, (Provider) scriptBrowseViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final ScreenScriptBrowse arg0) {
        this.screenScriptBrowseProvider = InstanceFactory.<ScreenScriptBrowse>create(arg0);
        // Both providers below read from the same fragment and are unscoped, so each ViewModel
        // build reads them again.
        this.provideServerIdProvider = ScriptBrowseModule_Companion_ProvideServerIdFactory.create(screenScriptBrowseProvider);
        this.provideUrlProvider = ScriptBrowseModule_Companion_ProvideUrlFactory.create(screenScriptBrowseProvider);
        this.scriptBrowseViewModelProvider = ScriptBrowseViewModel_Factory.create(DaggerApplicationComponent.this.settingsProvider, provideServerIdProvider, provideUrlProvider);
      }

      @Override
      public void inject(ScreenScriptBrowse arg0) {
        injectScreenScriptBrowse(arg0);
      }

      private ScreenScriptBrowse injectScreenScriptBrowse(ScreenScriptBrowse instance) {
        // The cookie manager comes from a no-argument module method called at each injection. It
        // is set before the ViewModel factory.
        ScreenScriptBrowse_MembersInjector.injectCookieManager(instance, ScriptBrowseModule_Companion_ProvideCookieManagerFactory.provideCookieManager());
        ScreenScriptBrowse_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        return instance;
      }
    }

    private final class ScreenSetupDiscoverySubcomponentFactory implements FragmentBindingModule_ServerDiscoveryScreen.ScreenSetupDiscoverySubcomponent.Factory {
      @Override
      public FragmentBindingModule_ServerDiscoveryScreen.ScreenSetupDiscoverySubcomponent create(
          ScreenSetupDiscovery arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenSetupDiscoverySubcomponentImpl(arg0);
      }
    }

    /**
     * Holds no state: the constructor ignores the fragment, and injection pulls only
     * component-level objects.
     */
    private final class ScreenSetupDiscoverySubcomponentImpl implements FragmentBindingModule_ServerDiscoveryScreen.ScreenSetupDiscoverySubcomponent {
      private ScreenSetupDiscoverySubcomponentImpl(ScreenSetupDiscovery arg0) {

      }

      @Override
      public void inject(ScreenSetupDiscovery arg0) {
        injectScreenSetupDiscovery(arg0);
      }

      private ScreenSetupDiscovery injectScreenSetupDiscovery(ScreenSetupDiscovery instance) {
        ScreenSetupDiscovery_MembersInjector.injectCloud(instance, cloudProvider.get());
        ScreenSetupDiscovery_MembersInjector.injectSettings(instance, settingsProvider.get());
        // getServerRepository() builds a new repository for each injection of this screen.
        ScreenSetupDiscovery_MembersInjector.injectRepository(instance, getServerRepository());
        // The server discovery singleton shares its SsdpDiscovery with the camera discovery
        // screen's binding.
        ScreenSetupDiscovery_MembersInjector.injectDiscovery(instance, ssdpServerDiscoveryProvider.get());
        return instance;
      }
    }

    private final class ScreenCameraDiscoverySubcomponentFactory implements FragmentBindingModule_CameraDiscoveryScreen.ScreenCameraDiscoverySubcomponent.Factory {
      @Override
      public FragmentBindingModule_CameraDiscoveryScreen.ScreenCameraDiscoverySubcomponent create(
          ScreenCameraDiscovery arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenCameraDiscoverySubcomponentImpl(arg0);
      }
    }

    /**
     * Holds no state. Injection gives the shared Cloud and the scoped camera discovery.
     */
    private final class ScreenCameraDiscoverySubcomponentImpl implements FragmentBindingModule_CameraDiscoveryScreen.ScreenCameraDiscoverySubcomponent {
      private ScreenCameraDiscoverySubcomponentImpl(ScreenCameraDiscovery arg0) {

      }

      @Override
      public void inject(ScreenCameraDiscovery arg0) {
        injectScreenCameraDiscovery(arg0);
      }

      private ScreenCameraDiscovery injectScreenCameraDiscovery(ScreenCameraDiscovery instance) {
        ScreenCameraDiscovery_MembersInjector.injectCloud(instance, cloudProvider.get());
        ScreenCameraDiscovery_MembersInjector.injectDiscovery(instance, ssdpCameraDiscoveryProvider.get());
        return instance;
      }
    }

    private final class NewsDialogFragmentSubcomponentFactory implements FragmentBindingModule_NewsDialogFragment.NewsDialogFragmentSubcomponent.Factory {
      @Override
      public FragmentBindingModule_NewsDialogFragment.NewsDialogFragmentSubcomponent create(
          NewsDialogFragment arg0) {
        Preconditions.checkNotNull(arg0);
        return new NewsDialogFragmentSubcomponentImpl(arg0);
      }
    }

    /**
     * Reads a Long news id from the bound dialog fragment and pairs it with the unscoped
     * NewsRepository provider.
     */
    private final class NewsDialogFragmentSubcomponentImpl implements FragmentBindingModule_NewsDialogFragment.NewsDialogFragmentSubcomponent {
      private Provider<NewsDialogFragment> newsDialogFragmentProvider;

      private Provider<Long> provideNewsIdProvider;

      private Provider<NewsViewModel> newsViewModelProvider;

      private NewsDialogFragmentSubcomponentImpl(NewsDialogFragment arg0) {

        initialize(arg0);

      }

      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, NewsViewModel.class, (Provider) newsViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final NewsDialogFragment arg0) {
        this.newsDialogFragmentProvider = InstanceFactory.<NewsDialogFragment>create(arg0);
        this.provideNewsIdProvider = NewsDialogFragmentModule_Companion_ProvideNewsIdFactory.create(newsDialogFragmentProvider);
        // Each NewsViewModel built triggers a new module choice of NewsRepository, because that
        // provider is unscoped.
        this.newsViewModelProvider = NewsViewModel_Factory.create(provideNewsIdProvider, DaggerApplicationComponent.this.provideNewsRepositoryProvider);
      }

      @Override
      public void inject(NewsDialogFragment arg0) {
        injectNewsDialogFragment(arg0);
      }

      private NewsDialogFragment injectNewsDialogFragment(NewsDialogFragment instance) {
        NewsDialogFragment_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        return instance;
      }
    }

    private final class NewsFeedScreenSubcomponentFactory implements FragmentBindingModule_NewsFeedScreen.NewsFeedScreenSubcomponent.Factory {
      @Override
      public FragmentBindingModule_NewsFeedScreen.NewsFeedScreenSubcomponent create(
          NewsFeedScreen arg0) {
        Preconditions.checkNotNull(arg0);
        return new NewsFeedScreenSubcomponentImpl(arg0);
      }
    }

    /**
     * No fragment binding: the feed ViewModel depends only on the NewsRepository provider.
     */
    private final class NewsFeedScreenSubcomponentImpl implements FragmentBindingModule_NewsFeedScreen.NewsFeedScreenSubcomponent {
      private Provider<NewsFeedViewModel> newsFeedViewModelProvider;

      private NewsFeedScreenSubcomponentImpl(NewsFeedScreen arg0) {

        initialize(arg0);

      }

      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, NewsFeedViewModel.class, (Provider) newsFeedViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final NewsFeedScreen arg0) {
        this.newsFeedViewModelProvider = NewsFeedViewModel_Factory.create(DaggerApplicationComponent.this.provideNewsRepositoryProvider);
      }

      @Override
      public void inject(NewsFeedScreen arg0) {
        injectNewsFeedScreen(arg0);
      }

      private NewsFeedScreen injectNewsFeedScreen(NewsFeedScreen instance) {
        NewsFeedScreen_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        return instance;
      }
    }

    private final class NewsScreenSubcomponentFactory implements FragmentBindingModule_NewsScreen.NewsScreenSubcomponent.Factory {
      @Override
      public FragmentBindingModule_NewsScreen.NewsScreenSubcomponent create(NewsScreen arg0) {
        Preconditions.checkNotNull(arg0);
        return new NewsScreenSubcomponentImpl(arg0);
      }
    }

    /**
     * Builds the same NewsViewModel type as the dialog subcomponent, but takes the id from
     * NewsScreen through its own module.
     */
    private final class NewsScreenSubcomponentImpl implements FragmentBindingModule_NewsScreen.NewsScreenSubcomponent {
      private Provider<NewsScreen> newsScreenProvider;

      private Provider<Long> provideNewsIdProvider;

      private Provider<NewsViewModel> newsViewModelProvider;

      private NewsScreenSubcomponentImpl(NewsScreen arg0) {

        initialize(arg0);

      }

      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, NewsViewModel.class, (Provider) newsViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final NewsScreen arg0) {
        this.newsScreenProvider = InstanceFactory.<NewsScreen>create(arg0);
        this.provideNewsIdProvider = NewsScreenModule_Companion_ProvideNewsIdFactory.create(newsScreenProvider);
        this.newsViewModelProvider = NewsViewModel_Factory.create(provideNewsIdProvider, DaggerApplicationComponent.this.provideNewsRepositoryProvider);
      }

      @Override
      public void inject(NewsScreen arg0) {
        injectNewsScreen(arg0);
      }

      private NewsScreen injectNewsScreen(NewsScreen instance) {
        NewsScreen_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        return instance;
      }
    }

    private final class ScreenMyServicesSubcomponentFactory implements FragmentBindingModule_MyServicesScreen.ScreenMyServicesSubcomponent.Factory {
      @Override
      public FragmentBindingModule_MyServicesScreen.ScreenMyServicesSubcomponent create(
          ScreenMyServices arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenMyServicesSubcomponentImpl(arg0);
      }
    }

    /**
     * The fragment argument is unused. The ViewModel depends on Cloud and remote config.
     */
    private final class ScreenMyServicesSubcomponentImpl implements FragmentBindingModule_MyServicesScreen.ScreenMyServicesSubcomponent {
      private Provider<MyServicesViewModel> myServicesViewModelProvider;

      private ScreenMyServicesSubcomponentImpl(ScreenMyServices arg0) {

        initialize(arg0);

      }

      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, MyServicesViewModel.class, (Provider) myServicesViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final ScreenMyServices arg0) {
        this.myServicesViewModelProvider = MyServicesViewModel_Factory.create(DaggerApplicationComponent.this.cloudProvider, DaggerApplicationComponent.this.provideRemoteConfigProvider);
      }

      @Override
      public void inject(ScreenMyServices arg0) {
        injectScreenMyServices(arg0);
      }

      private ScreenMyServices injectScreenMyServices(ScreenMyServices instance) {
        ScreenMyServices_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        return instance;
      }
    }

    private final class ScreenCloudSubcomponentFactory implements FragmentBindingModule_CloudScreen.ScreenCloudSubcomponent.Factory {
      @Override
      public FragmentBindingModule_CloudScreen.ScreenCloudSubcomponent create(ScreenCloud arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenCloudSubcomponentImpl(arg0);
      }
    }

    /**
     * Holds no state. Injection sets only the shared Cloud.
     */
    private final class ScreenCloudSubcomponentImpl implements FragmentBindingModule_CloudScreen.ScreenCloudSubcomponent {
      private ScreenCloudSubcomponentImpl(ScreenCloud arg0) {

      }

      @Override
      public void inject(ScreenCloud arg0) {
        injectScreenCloud(arg0);
      }

      private ScreenCloud injectScreenCloud(ScreenCloud instance) {
        ScreenCloud_MembersInjector.injectCloud(instance, cloudProvider.get());
        return instance;
      }
    }

    private final class ScreenChannelsGroupSubcomponentFactory implements FragmentBindingModule_ChannelsGroupScreen.ScreenChannelsGroupSubcomponent.Factory {
      @Override
      public FragmentBindingModule_ChannelsGroupScreen.ScreenChannelsGroupSubcomponent create(
          ScreenChannelsGroup arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenChannelsGroupSubcomponentImpl(arg0);
      }
    }

    /**
     * Reads a ChannelsGroup from the bound fragment and pairs it with the shared Settings.
     */
    private final class ScreenChannelsGroupSubcomponentImpl implements FragmentBindingModule_ChannelsGroupScreen.ScreenChannelsGroupSubcomponent {
      private Provider<ScreenChannelsGroup> screenChannelsGroupProvider;

      private Provider<ChannelsGroup> provideGroupProvider;

      private Provider<ChannelsGroupViewModel> channelsGroupViewModelProvider;

      private ScreenChannelsGroupSubcomponentImpl(ScreenChannelsGroup arg0) {

        initialize(arg0);

      }

      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, ChannelsGroupViewModel.class, (Provider) channelsGroupViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final ScreenChannelsGroup arg0) {
        this.screenChannelsGroupProvider = InstanceFactory.<ScreenChannelsGroup>create(arg0);
        this.provideGroupProvider = ChannelsGroupModule_Companion_ProvideGroupFactory.create(screenChannelsGroupProvider);
        this.channelsGroupViewModelProvider = ChannelsGroupViewModel_Factory.create(provideGroupProvider, DaggerApplicationComponent.this.settingsProvider);
      }

      @Override
      public void inject(ScreenChannelsGroup arg0) {
        injectScreenChannelsGroup(arg0);
      }

      private ScreenChannelsGroup injectScreenChannelsGroup(ScreenChannelsGroup instance) {
        ScreenChannelsGroup_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        return instance;
      }
    }

    private final class ScreenCameraAddedSubcomponentFactory implements FragmentBindingModule_CameraAddedScreen.ScreenCameraAddedSubcomponent.Factory {
      @Override
      public FragmentBindingModule_CameraAddedScreen.ScreenCameraAddedSubcomponent create(
          ScreenCameraAdded arg0) {
        Preconditions.checkNotNull(arg0);
        return new ScreenCameraAddedSubcomponentImpl(arg0);
      }
    }

    /**
     * Reads three values from the bound fragment: a camera name, a camera id and a subscribe flag.
     */
    private final class ScreenCameraAddedSubcomponentImpl implements FragmentBindingModule_CameraAddedScreen.ScreenCameraAddedSubcomponent {
      private Provider<ScreenCameraAdded> screenCameraAddedProvider;

      private Provider<String> provideCameraNameProvider;

      private Provider<String> provideCameraIdScreenProvider;

      private Provider<Boolean> provideIsSubscribeProvider;

      private Provider<CameraAddedViewModel> cameraAddedViewModelProvider;

      private ScreenCameraAddedSubcomponentImpl(ScreenCameraAdded arg0) {

        initialize(arg0);

      }

      private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
          ) {
        return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, CameraAddedViewModel.class, (Provider) cameraAddedViewModelProvider);
      }

      private DaggerViewModelFactory daggerViewModelFactory() {
        return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final ScreenCameraAdded arg0) {
        this.screenCameraAddedProvider = InstanceFactory.<ScreenCameraAdded>create(arg0);
        this.provideCameraNameProvider = AddCloudCameraModule_Companion_ProvideCameraNameFactory.create(screenCameraAddedProvider);
        this.provideCameraIdScreenProvider = AddCloudCameraModule_Companion_ProvideCameraIdScreenFactory.create(screenCameraAddedProvider);
        this.provideIsSubscribeProvider = AddCloudCameraModule_Companion_ProvideIsSubscribeFactory.create(screenCameraAddedProvider);
        // The three fragment values are joined by Cloud, Settings and the unscoped WorkManager
        // provider. All six are unscoped except Cloud and Settings.
        this.cameraAddedViewModelProvider = CameraAddedViewModel_Factory.create(provideCameraNameProvider, provideCameraIdScreenProvider, provideIsSubscribeProvider, DaggerApplicationComponent.this.cloudProvider, DaggerApplicationComponent.this.settingsProvider, DaggerApplicationComponent.this.provideWorkManagerProvider);
      }

      @Override
      public void inject(ScreenCameraAdded arg0) {
        injectScreenCameraAdded(arg0);
      }

      private ScreenCameraAdded injectScreenCameraAdded(ScreenCameraAdded instance) {
        ScreenCameraAdded_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
        return instance;
      }
    }
  }

  // Binds the activity so a confirmation Uri can be read from it. ConfirmationViewModel is built
  // from that Uri alone.
  private final class ConfirmationActivitySubcomponentImpl implements ActivityBindingsModule_ConfirmationActivity.ConfirmationActivitySubcomponent {
    private Provider<ConfirmationActivity> activityProvider;

    private Provider<Uri> provideConfirmationUriProvider;

    private Provider<ConfirmationViewModel> confirmationViewModelProvider;

    private ConfirmationActivitySubcomponentImpl(ConfirmationActivity arg0) {

      initialize(arg0);

    }

    private Map<Class<? extends ViewModel>, Provider<ViewModel>> mapOfClassOfAndProviderOfViewModel(
        ) {
      // Four entries: the shared three plus ConfirmationViewModel.
      return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(AlarmCategoriesViewModel.class, (Provider) DaggerApplicationComponent.this.alarmCategoriesViewModelProvider, AlarmSettingsViewModel.class, (Provider) DaggerApplicationComponent.this.alarmSettingsViewModelProvider, CloudRegistrationFormsViewModel.class, (Provider) DaggerApplicationComponent.this.cloudRegistrationFormsViewModelProvider, ConfirmationViewModel.class, (Provider) confirmationViewModelProvider);
    }

    private DaggerViewModelFactory daggerViewModelFactory() {
      return new DaggerViewModelFactory(mapOfClassOfAndProviderOfViewModel());
    }

    @SuppressWarnings("unchecked")
    private void initialize(final ConfirmationActivity arg0) {
      this.activityProvider = InstanceFactory.<ConfirmationActivity>create(arg0);
      this.provideConfirmationUriProvider = ConfirmationModule_Companion_ProvideConfirmationUriFactory.create(activityProvider);
      this.confirmationViewModelProvider = ConfirmationViewModel_Factory.create(provideConfirmationUriProvider);
    }

    @Override
    public void inject(ConfirmationActivity arg0) {
      injectConfirmationActivity(arg0);
    }

    private ConfirmationActivity injectConfirmationActivity(ConfirmationActivity instance) {
      // Calls the outer component's dispatcher, whose map holds only the three activity keys.
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      ConfirmationActivity_MembersInjector.injectViewModelFactory(instance, daggerViewModelFactory());
      return instance;
    }
  }

  // Interactor and presenter are scoped inside this subcomponent, so one BillingActivity sees one
  // of each, and a new activity instance gets new ones.
  private final class BillingActivitySubcomponentImpl implements ActivityBindingsModule_BillingActivity.BillingActivitySubcomponent {
    private Provider<BillingInteractor> billingInteractorProvider;

    private Provider<BillingPresenter> billingPresenterProvider;

    private BillingActivitySubcomponentImpl(BillingActivity arg0) {

      initialize(arg0);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final BillingActivity arg0) {
      this.billingInteractorProvider = DoubleCheck.provider(BillingInteractor_Factory.create(DaggerApplicationComponent.this.cloudProvider, DaggerApplicationComponent.this.provideBillingManagerProvider));
      // The presenter takes the scoped interactor, the shared Cloud and an unscoped BillingDoorway
      // factory.
      this.billingPresenterProvider = DoubleCheck.provider(BillingPresenter_Factory.create(billingInteractorProvider, DaggerApplicationComponent.this.cloudProvider, BillingDoorway_Factory.create()));
    }

    @Override
    public void inject(BillingActivity arg0) {
      injectBillingActivity(arg0);
    }

    private BillingActivity injectBillingActivity(BillingActivity instance) {
      // Like ConfirmationActivity, this uses the outer three-key dispatcher. The presenter,
      // billing manager and analytics follow.
      DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
      BillingActivity_MembersInjector.injectPresenter(instance, billingPresenterProvider.get());
      BillingActivity_MembersInjector.injectBillingManager(instance, provideBillingManagerProvider.get());
      BillingActivity_MembersInjector.injectAnalytics(instance, provideAnalyticsProvider.get());
      return instance;
    }
  }

  // Collects the two required instances. Modules cannot be set from outside and are created new in
  // build().
  private static final class Builder implements ApplicationComponent.Builder {
    private Application application;

    private Locale locale;

    @Override
    public Builder application(Application applicationParam) {
      // A null argument throws NullPointerException here rather than at build().
      this.application = Preconditions.checkNotNull(applicationParam);
      return this;
    }

    @Override
    public Builder locale(Locale localeParam) {
      // Same immediate null check as application(...).
      this.locale = Preconditions.checkNotNull(localeParam);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException naming the type if either setter was
     * never called. Calling build twice yields two independent components, each with its own
     * singletons.
     */
    @Override
    public ApplicationComponent build() {
      Preconditions.checkBuilderRequirement(application, Application.class);
      Preconditions.checkBuilderRequirement(locale, Locale.class);
      // Creates a new instance of each of the nine modules for every component, then passes both
      // bound values last.
      return new DaggerApplicationComponent(new ApplicationModule(), new AuthModule(), new ConnectionModule(), new RepositoryModule(), new BillingModule(), new SettingsModule(), new AlarmsModule(), new NewsModule(), new ApiModule(), application, locale);
    }
  }
}
