/*
 * Producer side of a task: creates one TaskImpl, hands the same instance out through getTask and
 * forwards each completion call to it, keeping its checks and exceptions.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource {
  private final TaskImpl task;

  public TaskCompletionSource() {
    task = new TaskImpl();
  }

  public Task getTask() {
    return task;
  }

  public void setException(Exception exception)
  {
    task.setException(exception);
  }

  public void setResult(Object result)
  {
    task.setResult(result);
  }

  public boolean trySetException(Exception exception) {
    return task.trySetException(exception);
  }
}
