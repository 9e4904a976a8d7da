package com.callania.twentyfoulabs.ui.screens;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConnectionSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ConnectionSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the single shared instance; the holder delays its creation until first use.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails with an exception if the key method returns null.
    return Preconditions.checkNotNullFromProvides(ConnectionSettingsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ConnectionSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectionSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
