/*
 * Fills the deviceController field of an M530PttReceiver: injectMembers resolves the controller
 * provider and passes the result to the static injectDeviceController, which assigns the field.
 */
package com.callania.twentyfoulabs.receiver;

import com.callania.twentyfoulabs.data.device.M530DeviceController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class M530PttReceiver_MembersInjector implements MembersInjector<M530PttReceiver> {
  private final Provider<M530DeviceController> deviceControllerProvider;

  public M530PttReceiver_MembersInjector(
      Provider<M530DeviceController> deviceControllerProvider) {
    this.deviceControllerProvider = deviceControllerProvider;
  }

  public static MembersInjector<M530PttReceiver> create(
      Provider<M530DeviceController> deviceControllerProvider) {
    return new M530PttReceiver_MembersInjector(deviceControllerProvider);
  }

  @Override
  public void injectMembers(M530PttReceiver instance) {
    // Injection works on a receiver that already exists, so deviceController is set only once this
    // method has run for that receiver.
    injectDeviceController(instance, deviceControllerProvider.get());
  }

  public static void injectDeviceController(M530PttReceiver instance,
      M530DeviceController deviceController) {
    // Direct assignment from another class means the field cannot be private.
    instance.deviceController = deviceController;
  }
}
