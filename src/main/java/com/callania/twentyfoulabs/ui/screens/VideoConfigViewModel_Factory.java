/*
 * Builds VideoConfigViewModel from a VideoConfigRepository and a WebRTCManager: get() resolves
 * both providers, repository first, and hands them to newInstance, which calls the constructor.
 * create() wraps the two providers in a new factory.
 */
package com.callania.twentyfoulabs.ui.screens;

import com.callania.twentyfoulabs.data.repository.VideoConfigRepository;
import com.callania.twentyfoulabs.data.webrtc.WebRTCManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoConfigViewModel_Factory implements Factory<VideoConfigViewModel> {
  private final Provider<VideoConfigRepository> repositoryProvider;

  /**
   * Which WebRTCManager arrives depends on the binding behind this provider. Two factories exist
   * for that type: one calls the constructor and one goes through WebRTCModule.
   */
  private final Provider<WebRTCManager> webrtcManagerProvider;

  public VideoConfigViewModel_Factory(Provider<VideoConfigRepository> repositoryProvider,
      Provider<WebRTCManager> webrtcManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.webrtcManagerProvider = webrtcManagerProvider;
  }

  @Override
  public VideoConfigViewModel get() {
    return newInstance(repositoryProvider.get(), webrtcManagerProvider.get());
  }

  public static VideoConfigViewModel_Factory create(
      Provider<VideoConfigRepository> repositoryProvider,
      Provider<WebRTCManager> webrtcManagerProvider) {
    return new VideoConfigViewModel_Factory(repositoryProvider, webrtcManagerProvider);
  }

  public static VideoConfigViewModel newInstance(VideoConfigRepository repository,
      WebRTCManager webrtcManager) {
    return new VideoConfigViewModel(repository, webrtcManager);
  }
}
