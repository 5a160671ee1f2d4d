/*
 * Keeps pending completion callbacks and drains them in FIFO order, running each outside the lock;
 * a flush that arrives while another is draining returns at once, and the draining loop also picks
 * up anything added meanwhile.
 */
package com.google.android.gms.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

final class CompletionListenerQueue {
  private final Object lock = new Object();
  private boolean flushing;
  /**
   * Created lazily by add; while it is null, flush has nothing to do.
   */
  private Queue queue;

  // Runs all queued listeners for the given task; only one caller drains the queue at a time
  public final void flush(Task task)
  {
    synchronized (lock)
    {
      if ((queue == null) || (flushing)) {
        return;
      }
      flushing = true;
    }

    CompletionListener listener;
    while (true)
    {
      synchronized (lock)
      {
        listener = (CompletionListener)queue.poll();
        if (listener == null)
        {
          flushing = false;
          return;
        }
      }
      listener.onComplete(task);
    }
  }

  public final void add(CompletionListener listener) {
    synchronized (lock) {
      if (queue == null) {
        queue = new ArrayDeque();
      }
      queue.add(listener);
      return;
    }
  }
}
