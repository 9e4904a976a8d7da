/*
 * Declares the hook through which a component injects a MainActivity's fields.
 */
package com.callania.twentyfoulabs;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
