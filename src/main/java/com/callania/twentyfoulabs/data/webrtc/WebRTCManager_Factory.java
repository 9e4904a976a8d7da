/*
 * Creates WebRTCManager objects by calling the constructor, taking the Context from the stored
 * provider on each get() call.
 */
package com.callania.twentyfoulabs.data.webrtc;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WebRTCManager_Factory implements Factory<WebRTCManager> {
  private final Provider<Context> contextProvider;

  public WebRTCManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WebRTCManager get() {
    return newInstance(contextProvider.get());
  }

  public static WebRTCManager_Factory create(Provider<Context> contextProvider) {
    return new WebRTCManager_Factory(contextProvider);
  }

  /**
   * Calls the constructor directly, unlike the WebRTCModule factory for the same type, which goes
   * through a provides method.
   */
  public static WebRTCManager newInstance(Context context) {
    return new WebRTCManager(context);
  }
}
