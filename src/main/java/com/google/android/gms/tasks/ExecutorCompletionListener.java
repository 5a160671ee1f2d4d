/*
 * Adapts a public completion listener to the internal queue: on completion it hands an
 * OnCompleteRunnable to the given executor, which calls the listener there instead of on the
 * completing thread.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

final class ExecutorCompletionListener implements CompletionListener {
  private final Executor executor;
  final Object lock = new Object();
  OnCompleteListener listener;

  public ExecutorCompletionListener(Executor executor, OnCompleteListener listener) {
    this.executor = executor;
    this.listener = listener;
  }

  @Override
  public final void onComplete(Task task) {
    synchronized (lock) {
      if (listener == null) {
        return;
      }
    }
    this.executor.execute(new OnCompleteRunnable(this, task));
  }
}
