/*
 * Builds AuthApiClient instances from a DeviceIdentity provider, either through get(), which pulls
 * the identity at call time, or through newInstance() when the caller already holds one.
 */
package com.callania.twentyfoulabs.data.auth;

import com.callania.twentyfoulabs.data.backend.DeviceIdentity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthApiClient_Factory implements Factory<AuthApiClient> {
  private final Provider<DeviceIdentity> deviceIdentityProvider;

  public AuthApiClient_Factory(Provider<DeviceIdentity> deviceIdentityProvider) {
    this.deviceIdentityProvider = deviceIdentityProvider;
  }

  @Override
  public AuthApiClient get() {
    // Each call builds a new client, because the factory itself caches nothing.
    return newInstance(deviceIdentityProvider.get());
  }

  public static AuthApiClient_Factory create(Provider<DeviceIdentity> deviceIdentityProvider) {
    return new AuthApiClient_Factory(deviceIdentityProvider);
  }

  public static AuthApiClient newInstance(DeviceIdentity deviceIdentity) {
    return new AuthApiClient(deviceIdentity);
  }
}
