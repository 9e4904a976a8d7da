/*
 * Constructs ConnectionSettingsViewModel from two dependencies: get() resolves the
 * NetworkConfigRepository provider and then the WifiConnector provider, and passes both to
 * newInstance, which calls the constructor. create() bundles the two providers into a new factory.
 */
package com.callania.twentyfoulabs.ui.screens;

import com.callania.twentyfoulabs.data.network.WifiConnector;
import com.callania.twentyfoulabs.data.repository.NetworkConfigRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectionSettingsViewModel_Factory implements Factory<ConnectionSettingsViewModel> {
  private final Provider<NetworkConfigRepository> repositoryProvider;

  private final Provider<WifiConnector> wifiConnectorProvider;

  /**
   * The argument order follows the view model constructor, with the repository first and the
   * connector second. The two provider types differ, so a swap will not compile. Adding a
   * dependency means updating the constructor, create, get and newInstance together.
   */
  public ConnectionSettingsViewModel_Factory(Provider<NetworkConfigRepository> repositoryProvider,
      Provider<WifiConnector> wifiConnectorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.wifiConnectorProvider = wifiConnectorProvider;
  }

  @Override
  public ConnectionSettingsViewModel get() {
    return newInstance(repositoryProvider.get(), wifiConnectorProvider.get());
  }

  public static ConnectionSettingsViewModel_Factory create(
      Provider<NetworkConfigRepository> repositoryProvider,
      Provider<WifiConnector> wifiConnectorProvider) {
    return new ConnectionSettingsViewModel_Factory(repositoryProvider, wifiConnectorProvider);
  }

  public static ConnectionSettingsViewModel newInstance(NetworkConfigRepository repository,
      WifiConnector wifiConnector) {
    return new ConnectionSettingsViewModel(repository, wifiConnector);
  }
}
