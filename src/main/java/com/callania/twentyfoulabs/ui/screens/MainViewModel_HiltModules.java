/*
 * Hooks MainViewModel into Hilt's view model map: BindsModule exposes it as a ViewModel under its
 * fully qualified class name, and KeyModule adds the same string to the key set.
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

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.callania.twentyfoulabs.ui.screens.MainViewModel")
    public abstract ViewModel binds(MainViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Has to stay identical to the StringKey on the binds method above, since both entries refer
      // to the one view model.
      return "com.callania.twentyfoulabs.ui.screens.MainViewModel";
    }
  }
}
