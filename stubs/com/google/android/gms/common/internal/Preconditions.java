// Stand-in for Play services' com.google.android.gms.common.internal.Preconditions
package com.google.android.gms.common.internal;

public final class Preconditions {
  public static void checkState(boolean ok, Object msg) {
    if (!ok) {
      throw new IllegalStateException(String.valueOf(msg));
    }
  }

  public static <T> T checkNotNull(T ref, Object msg) {
    if (ref == null) {
      throw new NullPointerException(String.valueOf(msg));
    }
    return ref;
  }
}
