/*
 * Registers VideoConfigViewModel with Hilt: BindsModule enters it into the ViewModel map under its
 * fully qualified class name, and KeyModule contributes that name to the key set.
 */
package com.callania.twentyfoulabs.ui.screens;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class VideoConfigViewModel_HiltModules {
  private VideoConfigViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.callania.twentyfoulabs.ui.screens.VideoConfigViewModel")
    public abstract ViewModel binds(VideoConfigViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.callania.twentyfoulabs.ui.screens.VideoConfigViewModel";
    }
  }
}
