/*
 * Builds AdminLockRepository objects for Dagger: get() resolves the stored Context provider and
 * hands the Context to newInstance, which calls the constructor.
 */
package com.callania.twentyfoulabs.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminLockRepository_Factory implements Factory<AdminLockRepository> {
  /**
   * Nothing is cached here, so every get() asks this provider again and constructs a new
   * repository.
   */
  private final Provider<Context> contextProvider;

  public AdminLockRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AdminLockRepository get() {
    return newInstance(contextProvider.get());
  }

  public static AdminLockRepository_Factory create(Provider<Context> contextProvider) {
    return new AdminLockRepository_Factory(contextProvider);
  }

  public static AdminLockRepository newInstance(Context context) {
    return new AdminLockRepository(context);
  }
}
