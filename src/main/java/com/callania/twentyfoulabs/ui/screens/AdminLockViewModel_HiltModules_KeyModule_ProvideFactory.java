package com.callania.twentyfoulabs.ui.screens;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AdminLockViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AdminLockViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // One shared, stateless instance; the holder class defers its creation until first use.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the key method ever returns null.
    return Preconditions.checkNotNullFromProvides(AdminLockViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final AdminLockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminLockViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
