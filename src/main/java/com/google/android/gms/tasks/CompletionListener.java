/*
 * Internal callback the listener queue invokes with the finished task; each queued entry is polled
 * and run once.
 */
package com.google.android.gms.tasks;

interface CompletionListener {
  void onComplete(Task task);
}
