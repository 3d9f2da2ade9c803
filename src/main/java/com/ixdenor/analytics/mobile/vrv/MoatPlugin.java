/*
 * Generic interface whose two no-argument methods each return its type parameter.
 */
package com.ixdenor.analytics.mobile.vrv;

public interface MoatPlugin<T> {
  T a();

  T b();
}
