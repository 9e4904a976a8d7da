/*
 * Registers ConnectionSettingsViewModel for Hilt's view model creation: BindsModule maps its fully
 * qualified class name to the view model as a ViewModel, and KeyModule adds that same name to the
 * key set.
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

public final class ConnectionSettingsViewModel_HiltModules {
  private ConnectionSettingsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.callania.twentyfoulabs.ui.screens.ConnectionSettingsViewModel")
    public abstract ViewModel binds(ConnectionSettingsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.callania.twentyfoulabs.ui.screens.ConnectionSettingsViewModel";
    }
  }
}
