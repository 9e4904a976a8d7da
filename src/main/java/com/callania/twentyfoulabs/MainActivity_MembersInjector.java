/*
 * Fills three fields of a MainActivity from providers supplied at construction. injectMembers
 * takes one value from each provider, in the order device controller, auth session store, then PTT
 * manager. It hands each value to a static setter that writes straight into the activity's field,
 * which requires those fields to be visible from this package. The static setters can also be
 * called alone with an already-resolved value. The injector holds no state beyond the three
 * providers, so one instance can serve any number of activities.
 */
package com.callania.twentyfoulabs;

import com.callania.twentyfoulabs.data.auth.AuthSessionStore;
import com.callania.twentyfoulabs.data.device.M530DeviceController;
import com.callania.twentyfoulabs.data.ptt.PttManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<M530DeviceController> deviceControllerProvider;

  private final Provider<AuthSessionStore> authSessionStoreProvider;

  private final Provider<PttManager> pttManagerProvider;

  public MainActivity_MembersInjector(Provider<M530DeviceController> deviceControllerProvider,
      Provider<AuthSessionStore> authSessionStoreProvider,
      Provider<PttManager> pttManagerProvider) {
    this.deviceControllerProvider = deviceControllerProvider;
    this.authSessionStoreProvider = authSessionStoreProvider;
    this.pttManagerProvider = pttManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<M530DeviceController> deviceControllerProvider,
      Provider<AuthSessionStore> authSessionStoreProvider,
      Provider<PttManager> pttManagerProvider) {
    return new MainActivity_MembersInjector(deviceControllerProvider, authSessionStoreProvider, pttManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each get() goes through the provider, so whether repeated injections share one instance
    // depends on how the binding is scoped, not on this class.
    injectDeviceController(instance, deviceControllerProvider.get());
    injectAuthSessionStore(instance, authSessionStoreProvider.get());
    injectPttManager(instance, pttManagerProvider.get());
  }

  public static void injectDeviceController(MainActivity instance,
      M530DeviceController deviceController) {
    instance.deviceController = deviceController;
  }

  public static void injectAuthSessionStore(MainActivity instance,
      AuthSessionStore authSessionStore) {
    instance.authSessionStore = authSessionStore;
  }

  public static void injectPttManager(MainActivity instance, PttManager pttManager) {
    instance.pttManager = pttManager;
  }
}
