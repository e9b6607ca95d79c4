/*
 * Builds AlarmCategoriesViewModel instances for Dagger. The factory stores a Cloud provider and an
 * AlarmsRepository provider. Each get() asks both providers for a value and hands the pair to
 * newInstance, which calls the view model's constructor.
 */
package dssl.client.screens.alarms.categories;

import dagger.internal.Factory;

import dssl.client.cloud.AlarmsRepository;
import dssl.client.restful.Cloud;

import javax.inject.Provider;

public final class AlarmCategoriesViewModel_Factory implements Factory<AlarmCategoriesViewModel> {
  private final Provider<Cloud> cloudProvider;

  private final Provider<AlarmsRepository> repositoryProvider;

  public AlarmCategoriesViewModel_Factory(Provider<Cloud> cloudProvider,
      Provider<AlarmsRepository> repositoryProvider) {
    this.cloudProvider = cloudProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AlarmCategoriesViewModel get() {
    // The providers are consulted on every call, so how often a new Cloud or repository is
    // returned is up to those providers.
    return newInstance(cloudProvider.get(), repositoryProvider.get());
  }

  public static AlarmCategoriesViewModel_Factory create(Provider<Cloud> cloudProvider,
      Provider<AlarmsRepository> repositoryProvider) {
    return new AlarmCategoriesViewModel_Factory(cloudProvider, repositoryProvider);
  }

  /**
   * This static helper needs no factory instance, so callers that already hold both dependencies
   * can build the view model directly.
   */
  public static AlarmCategoriesViewModel newInstance(Cloud cloud, AlarmsRepository repository) {
    return new AlarmCategoriesViewModel(cloud, repository);
  }
}
