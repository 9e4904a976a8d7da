/*
 * Registers AdminLockViewModel with Hilt's view model lookup through two modules: BindsModule puts
 * the instance into a ViewModel map keyed by its fully qualified class name, and KeyModule adds
 * the same name to a key set.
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

public final class AdminLockViewModel_HiltModules {
  private AdminLockViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.callania.twentyfoulabs.ui.screens.AdminLockViewModel")
    public abstract ViewModel binds(AdminLockViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must match the StringKey on binds exactly, so the key set and the map entry name the same
      // view model.
      return "com.callania.twentyfoulabs.ui.screens.AdminLockViewModel";
    }
  }
}
