package com.google.android.gms.b;

import java.util.ArrayDeque;
import java.util.Queue;

final class g {
  private final Object a = new Object();
  private boolean c;
  private Queue b;

  // Runs all queued listeners for the given task; only one caller drains the queue at a time
  public final void a(b task)
  {
    synchronized (a)
    {
      if ((b == null) || (c)) {
        return;
      }
      c = true;
    }

    f listener;
    while (true)
    {
      synchronized (a)
      {
        listener = (f)b.poll();
        if (listener == null)
        {
          c = false;
          return;
        }
      }
      listener.a(task);
    }
  }

  public final void a(f listener) {
    synchronized (a) {
      if (b == null) {
        b = new ArrayDeque();
      }
      b.add(listener);
      return;
    }
  }
}
