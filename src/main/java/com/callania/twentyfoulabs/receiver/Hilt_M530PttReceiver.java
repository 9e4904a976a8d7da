package com.callania.twentyfoulabs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hand-written stand-in for the base class the Hilt Gradle plugin would generate for
 * {@code @AndroidEntryPoint M530PttReceiver}: the first onReceive injects the receiver through the
 * application's SingletonC. Subclasses call super.onReceive first.
 */
public abstract class Hilt_M530PttReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((M530PttReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context))
              .injectM530PttReceiver(UnsafeCasts.<M530PttReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }
}
