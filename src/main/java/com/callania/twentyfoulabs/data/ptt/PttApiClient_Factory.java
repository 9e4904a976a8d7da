/*
 * Builds PttApiClient objects from a DeviceIdentity provider, resolving the identity inside get()
 * and handing it to newInstance(), the plain constructor path.
 */
package com.callania.twentyfoulabs.data.ptt;

import com.callania.twentyfoulabs.data.backend.DeviceIdentity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PttApiClient_Factory implements Factory<PttApiClient> {
  private final Provider<DeviceIdentity> deviceIdentityProvider;

  public PttApiClient_Factory(Provider<DeviceIdentity> deviceIdentityProvider) {
    this.deviceIdentityProvider = deviceIdentityProvider;
  }

  @Override
  public PttApiClient get() {
    // Nothing is cached, so repeated calls return distinct clients built with whatever identity
    // the provider gives.
    return newInstance(deviceIdentityProvider.get());
  }

  public static PttApiClient_Factory create(Provider<DeviceIdentity> deviceIdentityProvider) {
    return new PttApiClient_Factory(deviceIdentityProvider);
  }

  public static PttApiClient newInstance(DeviceIdentity deviceIdentity) {
    return new PttApiClient(deviceIdentity);
  }
}
