package com.callania.twentyfoulabs.ui.screens;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VideoConfigViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static VideoConfigViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Shared, stateless instance; the holder class delays creating it until first requested.
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the key method ever returns null.
    return Preconditions.checkNotNullFromProvides(VideoConfigViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final VideoConfigViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VideoConfigViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
