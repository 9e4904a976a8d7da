/*
 * Sets the backend field of an M530CameraActivity from a provider, so an activity created
 * elsewhere still receives its BackendIntegrationManager.
 */
package com.callania.twentyfoulabs.camera;

import com.callania.twentyfoulabs.data.backend.BackendIntegrationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class M530CameraActivity_MembersInjector implements MembersInjector<M530CameraActivity> {
  private final Provider<BackendIntegrationManager> backendProvider;

  public M530CameraActivity_MembersInjector(Provider<BackendIntegrationManager> backendProvider) {
    this.backendProvider = backendProvider;
  }

  public static MembersInjector<M530CameraActivity> create(
      Provider<BackendIntegrationManager> backendProvider) {
    return new M530CameraActivity_MembersInjector(backendProvider);
  }

  @Override
  public void injectMembers(M530CameraActivity instance) {
    // Asks the provider anew on every call, so whether activities share one manager depends on the
    // provider's scope.
    injectBackend(instance, backendProvider.get());
  }

  public static void injectBackend(M530CameraActivity instance, BackendIntegrationManager backend) {
    // Writes the field directly, so the field must be visible from this package; any earlier value
    // is overwritten.
    instance.backend = backend;
  }
}
