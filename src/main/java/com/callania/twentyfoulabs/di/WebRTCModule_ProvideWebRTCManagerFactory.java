/*
 * Supplies a WebRTCManager through the provides method of the WebRTCModule singleton, not through
 * a constructor: get() resolves the Context provider, and provideWebRTCManager forwards it to
 * WebRTCModule.INSTANCE and checks the result.
 */
package com.callania.twentyfoulabs.di;

import android.content.Context;

import com.callania.twentyfoulabs.data.webrtc.WebRTCManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WebRTCModule_ProvideWebRTCManagerFactory implements Factory<WebRTCManager> {
  private final Provider<Context> contextProvider;

  public WebRTCModule_ProvideWebRTCManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WebRTCManager get() {
    return provideWebRTCManager(contextProvider.get());
  }

  public static WebRTCModule_ProvideWebRTCManagerFactory create(
      Provider<Context> contextProvider) {
    return new WebRTCModule_ProvideWebRTCManagerFactory(contextProvider);
  }

  public static WebRTCManager provideWebRTCManager(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null manager never reaches dependants.
    return Preconditions.checkNotNullFromProvides(WebRTCModule.INSTANCE.provideWebRTCManager(context));
  }
}
