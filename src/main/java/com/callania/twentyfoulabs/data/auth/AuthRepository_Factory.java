/*
 * Builds AuthRepository objects from three providers for the API client, the session store and the
 * device identity. get() resolves all three in constructor order and hands them to newInstance(),
 * which callers holding ready instances can use directly; create() only wraps the providers.
 */
package com.callania.twentyfoulabs.data.auth;

import com.callania.twentyfoulabs.data.backend.DeviceIdentity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<AuthApiClient> apiProvider;

  private final Provider<AuthSessionStore> storeProvider;

  private final Provider<DeviceIdentity> deviceIdentityProvider;

  public AuthRepository_Factory(Provider<AuthApiClient> apiProvider,
      Provider<AuthSessionStore> storeProvider, Provider<DeviceIdentity> deviceIdentityProvider) {
    this.apiProvider = apiProvider;
    this.storeProvider = storeProvider;
    this.deviceIdentityProvider = deviceIdentityProvider;
  }

  @Override
  public AuthRepository get() {
    // Providers are resolved left to right on every call, so a new repository results each time,
    // and a failing provider stops construction before the constructor runs.
    return newInstance(apiProvider.get(), storeProvider.get(), deviceIdentityProvider.get());
  }

  public static AuthRepository_Factory create(Provider<AuthApiClient> apiProvider,
      Provider<AuthSessionStore> storeProvider,
      Provider<DeviceIdentity> deviceIdentityProvider) {
    return new AuthRepository_Factory(apiProvider, storeProvider, deviceIdentityProvider);
  }

  public static AuthRepository newInstance(AuthApiClient api, AuthSessionStore store,
      DeviceIdentity deviceIdentity) {
    return new AuthRepository(api, store, deviceIdentity);
  }
}
