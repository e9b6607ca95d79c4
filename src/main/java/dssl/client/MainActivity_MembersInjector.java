/*
 * Fills the dependency fields of a MainActivity from a fixed set of providers. The constructor, or
 * create, only stores the providers, and nothing is obtained from them until injectMembers runs.
 * injectMembers first gives the activity its Android injector, then writes each field through the
 * matching static inject method. Most dependencies are resolved right away with get(). The tube is
 * wrapped in a Lazy, and one news repository is passed as the provider itself, so the activity
 * obtains those two later. The static methods assign directly, so the target fields of
 * MainActivity cannot be private.
 */
package dssl.client;

import androidx.work.WorkManager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.internal.DoubleCheck;

import dssl.client.billing.BillingManager;
import dssl.client.cloud.AlarmsRepository;
import dssl.client.events.SubscriptionWindow;
import dssl.client.network.Connection;
import dssl.client.network.LicenseManager;
import dssl.client.network.Tube;
import dssl.client.news.repository.NewsRepository;
import dssl.client.restful.Cloud;
import dssl.client.restful.Settings;
import dssl.client.services.ChannelsScanner;
import dssl.client.services.CloudPeriodicalScaner;
import dssl.client.services.HealthScanner;
import dssl.client.util.CloudConnectionManager;

import javax.inject.Provider;

/**
 * One injector can serve any number of activities, and each injectMembers call asks the providers
 * again; whether two activities share an object depends on how each provider is scoped.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Supplies the dispatching injector for the activity base class; it is set through the
   * DaggerAppCompatActivity injector rather than a method of this class.
   */
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<FirebaseRemoteConfig> remoteConfigProvider;

  /**
   * Read only through DoubleCheck.lazy in injectMembers, so no Tube is created during injection.
   */
  private final Provider<Tube> tubeProvider;

  private final Provider<Connection> mConnectionProvider;

  private final Provider<Cloud> mCloudProvider;

  private final Provider<CloudPeriodicalScaner> cloudPeriodicalScannerProvider;

  private final Provider<CloudConnectionManager> cloudConnectionManagerProvider;

  private final Provider<LicenseManager> licenseManagerProvider;

  private final Provider<SubscriptionWindow> mSubscriptionWindowProvider;

  private final Provider<Settings> mSettingsProvider;

  private final Provider<WorkManager> mWorkManagerProvider;

  private final Provider<FirebaseFirestore> mFirestoreProvider;

  private final Provider<HealthScanner> healthScannerProvider;

  private final Provider<ChannelsScanner> channelsScannerProvider;

  /**
   * Two providers share the type NewsRepository: this one is handed to the activity as is, while
   * newsRepositoryProvider2 is resolved to an instance during injection.
   */
  private final Provider<NewsRepository> newsRepositoryProvider;

  private final Provider<AlarmsRepository> alarmsRepositoryProvider;

  private final Provider<NewsRepository> newsRepositoryProvider2;

  /**
   * Stores the providers without calling them, so building the injector creates no dependencies.
   * Argument order matters: the two NewsRepository providers have the same type, so swapping them
   * would still compile but would change which one reaches the activity as a provider and which as
   * an instance.
   */
  public MainActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<BillingManager> billingManagerProvider,
      Provider<FirebaseRemoteConfig> remoteConfigProvider, Provider<Tube> tubeProvider,
      Provider<Connection> mConnectionProvider, Provider<Cloud> mCloudProvider,
      Provider<CloudPeriodicalScaner> cloudPeriodicalScannerProvider,
      Provider<CloudConnectionManager> cloudConnectionManagerProvider,
      Provider<LicenseManager> licenseManagerProvider,
      Provider<SubscriptionWindow> mSubscriptionWindowProvider, Provider<Settings> mSettingsProvider,
      Provider<WorkManager> mWorkManagerProvider, Provider<FirebaseFirestore> mFirestoreProvider,
      Provider<HealthScanner> healthScannerProvider,
      Provider<ChannelsScanner> channelsScannerProvider,
      Provider<NewsRepository> newsRepositoryProvider,
      Provider<AlarmsRepository> alarmsRepositoryProvider,
      Provider<NewsRepository> newsRepositoryProvider2) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.billingManagerProvider = billingManagerProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.tubeProvider = tubeProvider;
    this.mConnectionProvider = mConnectionProvider;
    this.mCloudProvider = mCloudProvider;
    this.cloudPeriodicalScannerProvider = cloudPeriodicalScannerProvider;
    this.cloudConnectionManagerProvider = cloudConnectionManagerProvider;
    this.licenseManagerProvider = licenseManagerProvider;
    this.mSubscriptionWindowProvider = mSubscriptionWindowProvider;
    this.mSettingsProvider = mSettingsProvider;
    this.mWorkManagerProvider = mWorkManagerProvider;
    this.mFirestoreProvider = mFirestoreProvider;
    this.healthScannerProvider = healthScannerProvider;
    this.channelsScannerProvider = channelsScannerProvider;
    this.newsRepositoryProvider = newsRepositoryProvider;
    this.alarmsRepositoryProvider = alarmsRepositoryProvider;
    this.newsRepositoryProvider2 = newsRepositoryProvider2;
  }

  /**
   * Static factory with the same parameter list as the constructor, passed through in the same
   * order.
   */
  public static MembersInjector<MainActivity> create(
      Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider,
      Provider<BillingManager> billingManagerProvider,
      Provider<FirebaseRemoteConfig> remoteConfigProvider, Provider<Tube> tubeProvider,
      Provider<Connection> mConnectionProvider, Provider<Cloud> mCloudProvider,
      Provider<CloudPeriodicalScaner> cloudPeriodicalScannerProvider,
      Provider<CloudConnectionManager> cloudConnectionManagerProvider,
      Provider<LicenseManager> licenseManagerProvider,
      Provider<SubscriptionWindow> mSubscriptionWindowProvider, Provider<Settings> mSettingsProvider,
      Provider<WorkManager> mWorkManagerProvider, Provider<FirebaseFirestore> mFirestoreProvider,
      Provider<HealthScanner> healthScannerProvider,
      Provider<ChannelsScanner> channelsScannerProvider,
      Provider<NewsRepository> newsRepositoryProvider,
      Provider<AlarmsRepository> alarmsRepositoryProvider,
      Provider<NewsRepository> newsRepositoryProvider2) {
    return new MainActivity_MembersInjector(androidInjectorProvider, billingManagerProvider, remoteConfigProvider, tubeProvider, mConnectionProvider, mCloudProvider, cloudPeriodicalScannerProvider, cloudConnectionManagerProvider, licenseManagerProvider, mSubscriptionWindowProvider, mSettingsProvider, mWorkManagerProvider, mFirestoreProvider, healthScannerProvider, channelsScannerProvider, newsRepositoryProvider, alarmsRepositoryProvider, newsRepositoryProvider2);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The base-class injector runs first, so the Android injector is set before the activity's own
    // fields; each later line is a separate assignment that does not depend on the others.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    injectBillingManager(instance, billingManagerProvider.get());
    injectRemoteConfig(instance, remoteConfigProvider.get());
    // DoubleCheck.lazy defers the first get() on tubeProvider until the activity calls get() on
    // the Lazy, and later calls return that same Tube.
    injectTube(instance, DoubleCheck.lazy(tubeProvider));
    injectMConnection(instance, mConnectionProvider.get());
    injectMCloud(instance, mCloudProvider.get());
    injectCloudPeriodicalScanner(instance, cloudPeriodicalScannerProvider.get());
    injectCloudConnectionManager(instance, cloudConnectionManagerProvider.get());
    injectLicenseManager(instance, licenseManagerProvider.get());
    injectMSubscriptionWindow(instance, mSubscriptionWindowProvider.get());
    injectMSettings(instance, mSettingsProvider.get());
    injectMWorkManager(instance, mWorkManagerProvider.get());
    injectMFirestore(instance, mFirestoreProvider.get());
    injectHealthScanner(instance, healthScannerProvider.get());
    injectChannelsScanner(instance, channelsScannerProvider.get());
    // The provider itself is stored, not a value, so the activity decides when to ask for a
    // NewsRepository. Compare the last line, where newsRepositoryProvider2 is resolved now.
    injectNewsRepositoryProvider(instance, newsRepositoryProvider);
    injectAlarmsRepository(instance, alarmsRepositoryProvider.get());
    injectNewsRepository(instance, newsRepositoryProvider2.get());
  }

  /**
   * Each static inject method is a plain field assignment with no null check, so passing null
   * leaves the field null.
   */
  public static void injectBillingManager(MainActivity instance, BillingManager billingManager) {
    instance.billingManager = billingManager;
  }

  public static void injectRemoteConfig(MainActivity instance,
      FirebaseRemoteConfig remoteConfig) {
    instance.remoteConfig = remoteConfig;
  }

  /**
   * Takes the Lazy wrapper rather than a Tube, so a caller outside injectMembers has to wrap the
   * provider itself.
   */
  public static void injectTube(MainActivity instance, Lazy<Tube> tube) {
    instance.tube = tube;
  }

  public static void injectMConnection(MainActivity instance, Connection mConnection) {
    instance.mConnection = mConnection;
  }

  public static void injectMCloud(MainActivity instance, Cloud mCloud) {
    instance.mCloud = mCloud;
  }

  public static void injectCloudPeriodicalScanner(MainActivity instance,
      CloudPeriodicalScaner cloudPeriodicalScanner) {
    instance.cloudPeriodicalScanner = cloudPeriodicalScanner;
  }

  public static void injectCloudConnectionManager(MainActivity instance,
      CloudConnectionManager cloudConnectionManager) {
    instance.cloudConnectionManager = cloudConnectionManager;
  }

  public static void injectLicenseManager(MainActivity instance,
      LicenseManager licenseManager) {
    instance.licenseManager = licenseManager;
  }

  public static void injectMSubscriptionWindow(MainActivity instance,
      SubscriptionWindow mSubscriptionWindow) {
    instance.mSubscriptionWindow = mSubscriptionWindow;
  }

  public static void injectMSettings(MainActivity instance, Settings mSettings) {
    instance.mSettings = mSettings;
  }

  public static void injectMWorkManager(MainActivity instance, WorkManager mWorkManager) {
    instance.mWorkManager = mWorkManager;
  }

  public static void injectMFirestore(MainActivity instance, FirebaseFirestore mFirestore) {
    instance.mFirestore = mFirestore;
  }

  public static void injectHealthScanner(MainActivity instance, HealthScanner healthScanner) {
    instance.healthScanner = healthScanner;
  }

  public static void injectChannelsScanner(MainActivity instance, ChannelsScanner channelsScanner) {
    instance.channelsScanner = channelsScanner;
  }

  /**
   * Stores the Provider object; the activity gets an instance by calling get() on it.
   */
  public static void injectNewsRepositoryProvider(MainActivity instance,
      Provider<NewsRepository> newsRepositoryProvider) {
    instance.newsRepositoryProvider = newsRepositoryProvider;
  }

  public static void injectAlarmsRepository(MainActivity instance,
      AlarmsRepository alarmsRepository) {
    instance.alarmsRepository = alarmsRepository;
  }

  public static void injectNewsRepository(MainActivity instance,
      NewsRepository newsRepository) {
    instance.newsRepository = newsRepository;
  }
}
