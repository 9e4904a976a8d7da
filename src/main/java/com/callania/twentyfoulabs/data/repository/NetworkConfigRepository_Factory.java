/*
 * Supplies NetworkConfigRepository objects to Dagger: create() wraps a Context provider in a new
 * factory, and get() resolves that provider and passes the Context to the static newInstance,
 * which runs the constructor.
 */
package com.callania.twentyfoulabs.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NetworkConfigRepository_Factory implements Factory<NetworkConfigRepository> {
  private final Provider<Context> contextProvider;

  public NetworkConfigRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkConfigRepository get() {
    return newInstance(contextProvider.get());
  }

  public static NetworkConfigRepository_Factory create(Provider<Context> contextProvider) {
    return new NetworkConfigRepository_Factory(contextProvider);
  }

  /**
   * Static, so code that already holds a Context can build the repository without any provider.
   */
  public static NetworkConfigRepository newInstance(Context context) {
    return new NetworkConfigRepository(context);
  }
}
