/*
 * Declares the hook the singleton component uses to inject a MainApplication.
 */
package com.callania.twentyfoulabs;

public interface MainApplication_GeneratedInjector {
  void injectMainApplication(MainApplication mainApplication);
}
