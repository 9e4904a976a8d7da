/*
 * Makes AuthViewModel reachable by name: BindsModule binds it into a ViewModel map under its fully
 * qualified class name, and KeyModule contributes that name to the view model key set.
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

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.callania.twentyfoulabs.ui.screens.AuthViewModel")
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.callania.twentyfoulabs.ui.screens.AuthViewModel";
    }
  }
}
