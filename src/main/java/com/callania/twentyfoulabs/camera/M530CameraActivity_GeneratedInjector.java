/*
 * Declares one method an injector calls to fill the fields of an M530CameraActivity.
 */
package com.callania.twentyfoulabs.camera;

public interface M530CameraActivity_GeneratedInjector {
  void injectM530CameraActivity(M530CameraActivity activity);
}
