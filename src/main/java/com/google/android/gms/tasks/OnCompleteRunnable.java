/*
 * Executor task that rechecks the owner's listener under the owner's lock and calls it while
 * holding that lock, so calls for one owner never overlap.
 */
package com.google.android.gms.tasks;

final class OnCompleteRunnable implements Runnable {
  private final ExecutorCompletionListener owner;
  private final Task task;

  OnCompleteRunnable(ExecutorCompletionListener owner, Task task) {
    this.owner = owner;
    this.task = task;
  }

  @Override
  public final void run() {
    synchronized (owner.lock) {
      if (owner.listener != null) {
        owner.listener.onComplete(task);
      }
    }
  }
}
