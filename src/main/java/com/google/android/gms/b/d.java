package com.google.android.gms.b;

import java.util.concurrent.Executor;

final class d implements f {
  private final Executor a;
  final Object b = new Object();
  a c;

  public d(Executor executor, a listener) {
    this.a = executor;
    c = listener;
  }

  @Override
  public final void a(b task) {
    synchronized (b) {
      if (c == null) {
        return;
      }
    }
    this.a.execute(new e(this, task));
  }
}
