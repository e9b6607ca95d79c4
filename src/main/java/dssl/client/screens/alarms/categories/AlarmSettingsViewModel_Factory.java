/*
 * Builds AlarmSettingsViewModel instances for Dagger from two providers, one for the Cloud and one
 * for the WorkManager. Each get() asks both providers afresh and hands the results to newInstance,
 * so the factory keeps no view model of its own. create is the static way a component builds the
 * factory.
 */
package dssl.client.screens.alarms.categories;

import androidx.work.WorkManager;

import dagger.internal.Factory;
import dssl.client.restful.Cloud;

import javax.inject.Provider;

/** The factory Dagger would generate for the Kotlin {@link AlarmSettingsViewModel}, which it does not process. */
public final class AlarmSettingsViewModel_Factory implements Factory<AlarmSettingsViewModel> {
  private final Provider<Cloud> cloudProvider;

  private final Provider<WorkManager> workManagerProvider;

  public AlarmSettingsViewModel_Factory(Provider<Cloud> cloudProvider,
      Provider<WorkManager> workManagerProvider) {
    this.cloudProvider = cloudProvider;
    this.workManagerProvider = workManagerProvider;
  }

  @Override
  public AlarmSettingsViewModel get() {
    return newInstance(cloudProvider.get(), workManagerProvider.get());
  }

  public static AlarmSettingsViewModel_Factory create(Provider<Cloud> cloudProvider,
      Provider<WorkManager> workManagerProvider) {
    return new AlarmSettingsViewModel_Factory(cloudProvider, workManagerProvider);
  }

  public static AlarmSettingsViewModel newInstance(Cloud cloud, WorkManager workManager) {
    return new AlarmSettingsViewModel(cloud, workManager);
  }
}
