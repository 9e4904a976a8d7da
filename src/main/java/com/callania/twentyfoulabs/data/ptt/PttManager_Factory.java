/*
 * Builds a PttManager from an API client, a cable client and an audio client, each held as a
 * provider. get() resolves the three in that order and passes them to newInstance(), which callers
 * holding ready clients may use directly.
 */
package com.callania.twentyfoulabs.data.ptt;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PttManager_Factory implements Factory<PttManager> {
  private final Provider<PttApiClient> apiClientProvider;

  private final Provider<PttCableClient> cableClientProvider;

  private final Provider<PttAudioClient> audioClientProvider;

  public PttManager_Factory(Provider<PttApiClient> apiClientProvider,
      Provider<PttCableClient> cableClientProvider,
      Provider<PttAudioClient> audioClientProvider) {
    this.apiClientProvider = apiClientProvider;
    this.cableClientProvider = cableClientProvider;
    this.audioClientProvider = audioClientProvider;
  }

  @Override
  public PttManager get() {
    // A new manager is made per call; whether its clients are shared depends on the scope of the
    // providers, not on this class.
    return newInstance(apiClientProvider.get(), cableClientProvider.get(), audioClientProvider.get());
  }

  public static PttManager_Factory create(Provider<PttApiClient> apiClientProvider,
      Provider<PttCableClient> cableClientProvider,
      Provider<PttAudioClient> audioClientProvider) {
    return new PttManager_Factory(apiClientProvider, cableClientProvider, audioClientProvider);
  }

  public static PttManager newInstance(PttApiClient apiClient, PttCableClient cableClient,
      PttAudioClient audioClient) {
    return new PttManager(apiClient, cableClient, audioClient);
  }
}
