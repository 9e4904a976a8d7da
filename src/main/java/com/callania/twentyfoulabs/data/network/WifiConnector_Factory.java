/*
 * Yields WifiConnector objects built from a Context; get() resolves the context provider and calls
 * newInstance(), which can also be used alone when a context is already at hand.
 */
package com.callania.twentyfoulabs.data.network;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WifiConnector_Factory implements Factory<WifiConnector> {
  private final Provider<Context> contextProvider;

  public WifiConnector_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WifiConnector get() {
    // Each call constructs a separate connector.
    return newInstance(contextProvider.get());
  }

  public static WifiConnector_Factory create(Provider<Context> contextProvider) {
    return new WifiConnector_Factory(contextProvider);
  }

  public static WifiConnector newInstance(Context context) {
    return new WifiConnector(context);
  }
}
