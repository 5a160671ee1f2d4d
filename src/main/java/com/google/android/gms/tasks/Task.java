package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * A null getException does not by itself mean success: it is also null before completion.
 */
public abstract class Task {
  // Registers a listener that is run on the given executor once the task completes
  public Task addOnCompleteListener(Executor executor, OnCompleteListener listener) {
    throw new UnsupportedOperationException("addOnCompleteListener is not implemented");
  }

  // Exception the task failed with, or null
  public abstract Exception getException();

  // True when the task has completed without an exception
  public abstract boolean isSuccessful();
}
