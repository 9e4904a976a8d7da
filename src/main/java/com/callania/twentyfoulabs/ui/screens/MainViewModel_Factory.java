/*
 * Assembles MainViewModel from seven dependencies: three repositories, the network fallback
 * manager, the WebRTC manager, the M530 device controller and a Context. create() and the
 * constructor only store providers, and nothing is resolved until get() runs. get() then asks each
 * provider in field order and passes the results to newInstance, which calls the view model
 * constructor with the same order.
 */
package com.callania.twentyfoulabs.ui.screens;

import android.content.Context;

import com.callania.twentyfoulabs.data.device.M530DeviceController;
import com.callania.twentyfoulabs.data.network.NetworkFallbackManager;
import com.callania.twentyfoulabs.data.repository.AdminLockRepository;
import com.callania.twentyfoulabs.data.repository.NetworkConfigRepository;
import com.callania.twentyfoulabs.data.repository.VideoConfigRepository;
import com.callania.twentyfoulabs.data.webrtc.WebRTCManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  /**
   * Despite the general name, this holds the NetworkConfigRepository provider, separate from the
   * admin lock and video config repository providers below.
   */
  private final Provider<NetworkConfigRepository> repositoryProvider;

  private final Provider<NetworkFallbackManager> networkFallbackManagerProvider;

  private final Provider<AdminLockRepository> adminLockRepositoryProvider;

  private final Provider<VideoConfigRepository> videoConfigRepositoryProvider;

  private final Provider<WebRTCManager> webrtcManagerProvider;

  private final Provider<M530DeviceController> deviceControllerProvider;

  /**
   * Whatever Context this provider returns is handed through unchanged, and this class does not
   * check which kind of Context it is.
   */
  private final Provider<Context> appContextProvider;

  /**
   * Only stores the providers without calling them, so building the factory creates no dependency,
   * and each get() resolves all seven afresh.
   */
  public MainViewModel_Factory(Provider<NetworkConfigRepository> repositoryProvider,
      Provider<NetworkFallbackManager> networkFallbackManagerProvider,
      Provider<AdminLockRepository> adminLockRepositoryProvider,
      Provider<VideoConfigRepository> videoConfigRepositoryProvider,
      Provider<WebRTCManager> webrtcManagerProvider,
      Provider<M530DeviceController> deviceControllerProvider,
      Provider<Context> appContextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.networkFallbackManagerProvider = networkFallbackManagerProvider;
    this.adminLockRepositoryProvider = adminLockRepositoryProvider;
    this.videoConfigRepositoryProvider = videoConfigRepositoryProvider;
    this.webrtcManagerProvider = webrtcManagerProvider;
    this.deviceControllerProvider = deviceControllerProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public MainViewModel get() {
    // Java evaluates arguments left to right, so if one provider throws, the later ones are never
    // asked and no view model is built.
    return newInstance(repositoryProvider.get(), networkFallbackManagerProvider.get(), adminLockRepositoryProvider.get(), videoConfigRepositoryProvider.get(), webrtcManagerProvider.get(), deviceControllerProvider.get(), appContextProvider.get());
  }

  public static MainViewModel_Factory create(Provider<NetworkConfigRepository> repositoryProvider,
      Provider<NetworkFallbackManager> networkFallbackManagerProvider,
      Provider<AdminLockRepository> adminLockRepositoryProvider,
      Provider<VideoConfigRepository> videoConfigRepositoryProvider,
      Provider<WebRTCManager> webrtcManagerProvider,
      Provider<M530DeviceController> deviceControllerProvider,
      Provider<Context> appContextProvider) {
    return new MainViewModel_Factory(repositoryProvider, networkFallbackManagerProvider, adminLockRepositoryProvider, videoConfigRepositoryProvider, webrtcManagerProvider, deviceControllerProvider, appContextProvider);
  }

  /**
   * Parameter order must match the MainViewModel constructor. All seven types differ, so a reorder
   * there shows up here as a type error rather than a silent swap.
   */
  public static MainViewModel newInstance(NetworkConfigRepository repository,
      NetworkFallbackManager networkFallbackManager, AdminLockRepository adminLockRepository,
      VideoConfigRepository videoConfigRepository, WebRTCManager webrtcManager,
      M530DeviceController deviceController, Context appContext) {
    return new MainViewModel(repository, networkFallbackManager, adminLockRepository, videoConfigRepository, webrtcManager, deviceController, appContext);
  }
}
