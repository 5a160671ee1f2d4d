/*
 * Public callback given the finished task, called through the executor chosen when it was added.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener {
  void onComplete(Task task);
}
