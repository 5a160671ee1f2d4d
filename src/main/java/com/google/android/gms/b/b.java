package com.google.android.gms.b;

import java.util.concurrent.Executor;

public abstract class b {
  // Registers a listener that is run on the given executor once the task completes
  public b a(Executor executor, a listener) {
    throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
  }

  // Exception the task failed with, or null
  public abstract Exception b();

  // True when the task has completed without an exception
  public abstract boolean a();
}
