/*
 * Creates NetworkFallbackManager instances from a Context and a NetworkMonitor. get() takes each
 * from its provider and passes them to newInstance(), which wraps the constructor.
 */
package com.callania.twentyfoulabs.data.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkFallbackManager_Factory implements Factory<NetworkFallbackManager> {
  private final Provider<Context> contextProvider;

  /**
   * The monitor is obtained per build, so a fallback manager receives whatever instance the
   * provider returns at that moment.
   */
  private final Provider<NetworkMonitor> networkMonitorProvider;

  public NetworkFallbackManager_Factory(Provider<Context> contextProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    this.contextProvider = contextProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public NetworkFallbackManager get() {
    // The context is resolved before the monitor, matching the constructor's parameter order.
    return newInstance(contextProvider.get(), networkMonitorProvider.get());
  }

  public static NetworkFallbackManager_Factory create(Provider<Context> contextProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    return new NetworkFallbackManager_Factory(contextProvider, networkMonitorProvider);
  }

  public static NetworkFallbackManager newInstance(Context context,
      NetworkMonitor networkMonitor) {
    return new NetworkFallbackManager(context, networkMonitor);
  }
}
