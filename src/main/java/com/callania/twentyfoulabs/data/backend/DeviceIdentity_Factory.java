/*
 * Produces DeviceIdentity objects from a provided Context; get() fetches the context and then
 * delegates to newInstance(), which simply calls the constructor.
 */
package com.callania.twentyfoulabs.data.backend;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceIdentity_Factory implements Factory<DeviceIdentity> {
  private final Provider<Context> contextProvider;

  public DeviceIdentity_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceIdentity get() {
    // Returns a new DeviceIdentity each time, because this class keeps no instance of its own.
    return newInstance(contextProvider.get());
  }

  public static DeviceIdentity_Factory create(Provider<Context> contextProvider) {
    return new DeviceIdentity_Factory(contextProvider);
  }

  public static DeviceIdentity newInstance(Context context) {
    return new DeviceIdentity(context);
  }
}
