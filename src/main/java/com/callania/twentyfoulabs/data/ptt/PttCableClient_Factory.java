/*
 * Supplies PttCableClient objects, which need no dependencies, through one shared factory
 * instance.
 */
package com.callania.twentyfoulabs.data.ptt;

import dagger.internal.Factory;

public final class PttCableClient_Factory implements Factory<PttCableClient> {
  @Override
  public PttCableClient get() {
    return newInstance();
  }

  public static PttCableClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PttCableClient newInstance() {
    return new PttCableClient();
  }

  /**
   * The nested holder creates the single factory on first access to INSTANCE, and Java class
   * initialization makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final PttCableClient_Factory INSTANCE = new PttCableClient_Factory();
  }
}
