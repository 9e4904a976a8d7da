/*
 * Assembles a BackendIntegrationManager from a Context, an AuthSessionStore and a DeviceIdentity,
 * each held as a provider. The path runs from create() storing the providers, to get() resolving
 * them, to newInstance() running the constructor; newInstance() also serves callers that already
 * hold the three objects.
 */
package com.callania.twentyfoulabs.data.backend;

import android.content.Context;

import com.callania.twentyfoulabs.data.auth.AuthSessionStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackendIntegrationManager_Factory implements Factory<BackendIntegrationManager> {
  private final Provider<Context> contextProvider;

  /**
   * Held as a provider rather than an instance, so the store is looked up only when a manager is
   * built.
   */
  private final Provider<AuthSessionStore> authSessionStoreProvider;

  private final Provider<DeviceIdentity> deviceIdentityProvider;

  public BackendIntegrationManager_Factory(Provider<Context> contextProvider,
      Provider<AuthSessionStore> authSessionStoreProvider,
      Provider<DeviceIdentity> deviceIdentityProvider) {
    this.contextProvider = contextProvider;
    this.authSessionStoreProvider = authSessionStoreProvider;
    this.deviceIdentityProvider = deviceIdentityProvider;
  }

  @Override
  public BackendIntegrationManager get() {
    // Builds a fresh manager on each call; whether managers share a store or identity depends on
    // how the providers are scoped.
    return newInstance(contextProvider.get(), authSessionStoreProvider.get(), deviceIdentityProvider.get());
  }

  public static BackendIntegrationManager_Factory create(Provider<Context> contextProvider,
      Provider<AuthSessionStore> authSessionStoreProvider,
      Provider<DeviceIdentity> deviceIdentityProvider) {
    return new BackendIntegrationManager_Factory(contextProvider, authSessionStoreProvider, deviceIdentityProvider);
  }

  public static BackendIntegrationManager newInstance(Context context,
      AuthSessionStore authSessionStore, DeviceIdentity deviceIdentity) {
    return new BackendIntegrationManager(context, authSessionStore, deviceIdentity);
  }
}
