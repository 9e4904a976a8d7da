/*
 * Declares the single method that injects dependencies into an existing M530PttReceiver.
 */
package com.callania.twentyfoulabs.receiver;

public interface M530PttReceiver_GeneratedInjector {
  void injectM530PttReceiver(M530PttReceiver receiver);
}
