/*
 * Constructs an M530DeviceController from a Context, a BackendIntegrationManager and a
 * DeviceIdentity. create() or the constructor captures the providers, and only get() resolves
 * them, passing the results in that fixed order to newInstance(); newInstance() also lets callers
 * supply the three objects themselves.
 */
package com.callania.twentyfoulabs.data.device;

import android.content.Context;

import com.callania.twentyfoulabs.data.backend.BackendIntegrationManager;
import com.callania.twentyfoulabs.data.backend.DeviceIdentity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class M530DeviceController_Factory implements Factory<M530DeviceController> {
  private final Provider<Context> contextProvider;

  private final Provider<BackendIntegrationManager> backendProvider;

  private final Provider<DeviceIdentity> deviceIdentityProvider;

  public M530DeviceController_Factory(Provider<Context> contextProvider,
      Provider<BackendIntegrationManager> backendProvider,
      Provider<DeviceIdentity> deviceIdentityProvider) {
    this.contextProvider = contextProvider;
    this.backendProvider = backendProvider;
    this.deviceIdentityProvider = deviceIdentityProvider;
  }

  @Override
  public M530DeviceController get() {
    // Resolution happens per call, so each get() yields a separate controller, while whether it
    // shares the backend or identity with other objects depends on those providers.
    return newInstance(contextProvider.get(), backendProvider.get(), deviceIdentityProvider.get());
  }

  public static M530DeviceController_Factory create(Provider<Context> contextProvider,
      Provider<BackendIntegrationManager> backendProvider,
      Provider<DeviceIdentity> deviceIdentityProvider) {
    return new M530DeviceController_Factory(contextProvider, backendProvider, deviceIdentityProvider);
  }

  public static M530DeviceController newInstance(Context context,
      BackendIntegrationManager backend, DeviceIdentity deviceIdentity) {
    return new M530DeviceController(context, backend, deviceIdentity);
  }
}
