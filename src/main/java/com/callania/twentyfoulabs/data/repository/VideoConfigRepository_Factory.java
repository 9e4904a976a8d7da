/*
 * Produces VideoConfigRepository objects: create() stores a Context provider, and each get()
 * resolves it and calls newInstance, which invokes the constructor.
 */
package com.callania.twentyfoulabs.data.repository;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoConfigRepository_Factory implements Factory<VideoConfigRepository> {
  private final Provider<Context> contextProvider;

  public VideoConfigRepository_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VideoConfigRepository get() {
    // No instance is kept, so each call yields a fresh repository, and any reuse has to happen
    // outside this class.
    return newInstance(contextProvider.get());
  }

  public static VideoConfigRepository_Factory create(Provider<Context> contextProvider) {
    return new VideoConfigRepository_Factory(contextProvider);
  }

  public static VideoConfigRepository newInstance(Context context) {
    return new VideoConfigRepository(context);
  }
}
