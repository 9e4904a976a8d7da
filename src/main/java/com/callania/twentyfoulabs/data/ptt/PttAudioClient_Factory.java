/*
 * Creates PttAudioClient objects from a provided Context, with get() resolving the context and
 * newInstance() calling the constructor.
 */
package com.callania.twentyfoulabs.data.ptt;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PttAudioClient_Factory implements Factory<PttAudioClient> {
  private final Provider<Context> contextProvider;

  public PttAudioClient_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PttAudioClient get() {
    // Returns a new audio client on every call, and the context is fetched again each time.
    return newInstance(contextProvider.get());
  }

  public static PttAudioClient_Factory create(Provider<Context> contextProvider) {
    return new PttAudioClient_Factory(contextProvider);
  }

  public static PttAudioClient newInstance(Context context) {
    return new PttAudioClient(context);
  }
}
