/*
 * Makes an AuthSessionStore from an Android Context supplied by a provider; get() looks up the
 * context each time, and newInstance() takes one directly.
 */
package com.callania.twentyfoulabs.data.auth;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthSessionStore_Factory implements Factory<AuthSessionStore> {
  private final Provider<Context> contextProvider;

  public AuthSessionStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthSessionStore get() {
    // No caching happens here, so two calls yield two distinct stores.
    return newInstance(contextProvider.get());
  }

  public static AuthSessionStore_Factory create(Provider<Context> contextProvider) {
    return new AuthSessionStore_Factory(contextProvider);
  }

  public static AuthSessionStore newInstance(Context context) {
    return new AuthSessionStore(context);
  }
}
