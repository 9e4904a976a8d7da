/*
 * Builds AdminLockViewModel objects for Dagger: get() resolves the AdminLockRepository provider
 * and passes the repository to newInstance, which calls the view model constructor.
 */
package com.callania.twentyfoulabs.ui.screens;

import com.callania.twentyfoulabs.data.repository.AdminLockRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminLockViewModel_Factory implements Factory<AdminLockViewModel> {
  private final Provider<AdminLockRepository> repositoryProvider;

  public AdminLockViewModel_Factory(Provider<AdminLockRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AdminLockViewModel get() {
    // The provider is resolved on every call, so whether view models share one repository depends
    // on that binding, not on this class.
    return newInstance(repositoryProvider.get());
  }

  public static AdminLockViewModel_Factory create(
      Provider<AdminLockRepository> repositoryProvider) {
    return new AdminLockViewModel_Factory(repositoryProvider);
  }

  public static AdminLockViewModel newInstance(AdminLockRepository repository) {
    return new AdminLockViewModel(repository);
  }
}
