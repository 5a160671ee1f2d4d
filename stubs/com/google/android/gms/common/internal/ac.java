// Stand-in for Play services' com.google.android.gms.common.internal.Preconditions (checkState / checkNotNull)
package com.google.android.gms.common.internal;

public final class ac {
  public static void a(boolean ok, Object msg) {
    if (!ok) {
      throw new IllegalStateException(String.valueOf(msg));
    }
  }

  public static <T> T a(T ref, Object msg) {
    if (ref == null) {
      throw new NullPointerException(String.valueOf(msg));
    }
    return ref;
  }
}
