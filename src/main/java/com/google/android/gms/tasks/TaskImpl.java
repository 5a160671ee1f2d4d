/*
 * Holds a task's outcome under its lock and runs queued listeners once the outcome is set. The
 * completion methods mark the task complete inside the lock and flush only after leaving it, so
 * listeners never run while the lock is held.
 */
package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

final class TaskImpl extends Task {
  private final Object lock;
  private final CompletionListenerQueue listenerQueue;
  private boolean complete;
  private Exception exception;
  private Object result;

  public TaskImpl()
  {
    lock = new Object();
    listenerQueue = new CompletionListenerQueue();
  }

  private final void checkNotComplete()
  {
    Preconditions.checkState(!complete, "Task is already complete");
  }

  // Notifies the queued listeners if the task has already completed
  private final void flushIfComplete() {
    synchronized (lock) {
      if (!complete) {
        return;
      }
    }
    listenerQueue.flush(this);
  }

  @Override
  public final Task addOnCompleteListener(Executor executor, OnCompleteListener listener) {
    listenerQueue.add(new ExecutorCompletionListener(executor, listener));
    flushIfComplete();
    return this;
  }

  public final void setException(Exception exception)
  {
    // The null check runs before the lock, so a null exception throws NullPointerException and
    // leaves the task's state untouched.
    Preconditions.checkNotNull(exception, "Exception must not be null");
    synchronized (lock) {
      checkNotComplete();
      complete = true;
      this.exception = exception;
    }
    listenerQueue.flush(this);
  }

  public final void setResult(Object result) {
    synchronized (lock) {
      checkNotComplete();
      complete = true;
      this.result = result;
    }
    listenerQueue.flush(this);
  }

  @Override
  public final boolean isSuccessful() {
    synchronized (lock) {
      // A task completed with setResult(null) still counts as successful.
      return (complete) && (exception == null);
    }
  }

  @Override
  public final Exception getException() {
    synchronized (lock) {
      return exception;
    }
  }

  public final boolean trySetException(Exception exception) {
    Preconditions.checkNotNull(exception, "Exception must not be null");
    synchronized (lock) {
      if (complete) {
        return false;
      }
      complete = true;
      this.exception = exception;
    }
    listenerQueue.flush(this);
    return true;
  }
}
